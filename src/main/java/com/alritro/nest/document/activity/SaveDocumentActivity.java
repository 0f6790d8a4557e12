/*
 * Lets the user pick a destination folder for the files handed over in the "FileBeanList" extra,
 * and then save them there. Folder listings are requested ten at a time through DocumentRequest.
 * Every reply reaches one Handler that dispatches by message code: a reply while page is 0
 * replaces the rows, and a later page appends to them. The fields filerId, page and hasMore are
 * shared by the click handlers, the pull-to-refresh callbacks and the handler. Each navigation
 * sets page and filerId before sending its request. The confirm button sends filerList2 with the
 * current filerId, and a success reply shows a toast and closes the screen.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.view.TextInputDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class SaveDocumentActivity extends DocumentBaseActivity implements OnRefreshListener2 {

    private Context context;

    // --------------------- 自定义控件 ------------------------
    private LinearLayout layout_document_navigate2,layout_document_navigate3;
    private PullToRefreshListView listView;
    private FileAdapter adapter;
    private TextView no_document;
    /**
     * Passed to FileAdapter at creation. The handlers only clear and append to it in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private  List<FileBean> filerList = new ArrayList<FileBean>();
    /**
     * Set true after a reply that has rows and false after an empty one; onPullUpToRefresh sends a
     * request only while it is true.
     */
    private boolean hasMore = false;
    /**
     * Folder currently shown; the empty string means the top level, reached again through
     * button_navigate_personal. It is both the listing target and the folder the files are saved
     * into on confirm.
     */
    private String filerId = "";
    /**
     * Files to be saved; it stays an empty list when the intent carries no "FileBeanList" extra.
     */
    private  List<FileBean> filerList2 = new ArrayList<FileBean>();
    /**
     * Zero-based page index. The handler reads it when a reply arrives to choose between replacing
     * and appending, so it must be set before sendRequest.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_move_and_save);
        context = SaveDocumentActivity.this;
        // getExtras() is used directly, so this screen must be started with an extras bundle.
        if(getIntent().getExtras()
                .getSerializable("FileBeanList") != null){
            // Unchecked cast of the serializable extra to a FileBean list.
            filerList2 = (List<FileBean>) getIntent().getExtras().getSerializable("FileBeanList");
        }

        // --------------------- 自定义标题栏 --------------------
        TitleView mTitleView  = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);
        mTitleView.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView.setRightText(R.string.title_button_right_confirm);
        mTitleView.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogLoading();
                // The handler closes the loading dialog opened here on code 15 (toast and finish)
                // or code 16 (failure handling).
                DocumentRequest.saveMyFiler(context,
                        handler, filerList2, filerId);
            }
        });

        findViewById(R.id.button_navigate_personal).setOnClickListener(
                this);
        layout_document_navigate3 = (LinearLayout) findViewById(R.id.layout_document_navigate3);
        layout_document_navigate2 = (LinearLayout) findViewById(R.id.layout_document_navigate2);

        // --------------------- 自定义控件 ------------------------
        no_document = (TextView) findViewById(R.id.no_document);
        listView = (PullToRefreshListView) findViewById(R.id.list_document);
        listView.setOnItemClickListener(this);
        // BOTH allows pull-down, which reloads page 0, and pull-up, which loads the next page;
        // paging switches this to PULL_FROM_START once no further rows come back.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(this);

        findViewById(R.id.button_create_new_folder).setOnClickListener(this);

        adapter = new FileAdapter(context,filerList);
        listView.setAdapter(adapter);

        // --------------------- 发送请求列表数据 ------------------------
        showDialogLoading();
        // page is still 0 here, so the reply goes through handleSuccess and fills the list from
        // scratch.
        sendRequest(page, filerId);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code treats list positions as one ahead of adapter indexes, so position 1 reads
        // adapter item 0.
        if(position <= adapter.getCount()){
            FileBean item = adapter.getItem(position - 1);
            // Rows with an empty id, and rows that are not folders, are ignored; only folders can
            // be opened.
            if(item.getId().equals("") || !item.isFolder()){
                return;
            }else{
                // --------------------- 发送固定存放文件夹列表 ------------------------
                page = 0;
                filerId = item.getId();
                showDialogLoading();
                sendRequest(page, filerId);
                layout_document_navigate3.setVisibility(View.VISIBLE);
                String fileId = filerId;

                TextView filer;
                // Each folder the user opens adds one breadcrumb label, and returning to the top
                // level removes them all.
                filer = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate, null);
                filer.setText(item.getName());
                layout_document_navigate2.addView(filer);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_navigate_personal:
                // --------------------- 发送固定存放文件夹列表 ------------------------
                layout_document_navigate2.removeAllViews();
                filerId = "";
                page = 0;
                showDialogLoading();
                sendRequest(page, filerId);
                break;
            case R.id.button_create_new_folder:
                // --------------------- 新建文件夹操作 ------------------------
                onOperationCreateFolder(context, filerId);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for 10 entries of the given page, the same size that handleSuccessPage uses as its
     * upper bound. The last argument is passed unchanged.
     */
    private void sendRequest(int page, String filerId) {
        // --------------------- 发送固定存放文件夹列表 ------------------------
        DocumentRequest.findFilerRelation(context, handler, page, 10, filerId,"1");
    }

    /**
     * 新建文件夹操作
     *
     * @param context 上下文Context
     * @param currentPath 当前文件夹路径
     */
    private void onOperationCreateFolder(final Context context, final String currentPath) {

        // The dialog calls doCreateFolder with the typed name and gets its boolean back as the
        // result of onFinish.
        TextInputDialog textInputDialog = new TextInputDialog(context,
                context.getString(R.string.dialog_new_folder_title),
                context.getString(R.string.dialog_new_folder_message),
                context.getString(R.string.dialog_new_folder_name),
                new TextInputDialog.OnFinishListener() {
                    @Override
                    public boolean onFinish(String text) {
                        return doCreateFolder(context, text, currentPath);
                    }
                });
        textInputDialog.show();
    }

    /**
     * 具体创建文件夹操作
     *
     * @param fileName 要创建的文件名
     * @param currentPath 当前文件夹路径
     * @return 判断是否成功创建文件夹
     */
    private boolean doCreateFolder(final Context context, final String fileName, final String currentPath) {

        boolean result;
        // A null or empty name returns false and sends nothing. Otherwise true is returned as soon
        // as the request is sent, before the server answers; the outcome arrives later as handler
        // code 5 or 6.
        if (TextUtils.isEmpty(fileName)) {
            result = false;
        } else {
            DocumentRequest.createNewFolder(context, handler, fileName, currentPath);
            result = true;
        }
        return result;
    }

    /**
     * 把数据列表为空的时候显示的图片View显示出来
     */
    private void showEmptyView(View view, boolean show) {
        if(view != null){
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every request in this class reports back here, dispatched on msg.what. Each handled branch
     * closes the loading dialog, and all branches return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Codes 1 and 2 answer listing requests, which may come from a pull gesture,
                    // so the refresh indicator is stopped as well as the dialog.
                    listView.onRefreshComplete();
                    dismissDialogLoading();
                    // page is still the value used when the request was sent. For example, after a
                    // pull-up has moved page to 2, the reply is appended.
                    if(page == 0){
                        handleSuccess(msg);
                    }else{
                        handleSuccessPage(context, msg);
                    }
                    break;
                case 2:
                    listView.onRefreshComplete();
                    dismissDialogLoading();
                    handleFailure(context, msg);
                    break;
                case 5:
                    //新建文件（夹）成功
                    dismissDialogLoading();
                    // After a successful create, the current folder is reloaded from page 0 so
                    // that the new entry appears.
                    page = 0;
                    sendRequest(page, filerId);
                    break;

                case 6:
                    //新建文件（夹）失败
                    dismissDialogLoading();
                    handleFailure(context, msg);
                    break;
                case 15:
                    // --------------------- 保存文件到自己文件夹 ------------------------
                    dismissDialogLoading();
                    NSMeapToast.showToast(context, R.string.toast_document_save_success);
                    finish();
                    break;
                case 16:
                    dismissDialogLoading();
                    handleFailure(context, msg);
                    break;
                default:
                    return false;
            }

            return false;
        }
    });

    /**
     * 处理刚进入该界面时接收到数据
     */
    private void handleSuccess(Message msg) {
        // Rows are cleared before the reply is parsed, so an error reply leaves the list empty
        // rather than showing the previous folder's rows.
        filerList.clear();
        adapter.notifyDataSetChanged();
        // Any exception while reading or parsing the body is caught and printed, and the list
        // keeps whatever it held at that point.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {

                    NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;

                    DataBean databean = nsMeapHttpResponse.getBody().getResponseBean();
                    if (databean != null) {
                        List<FileBean> list = DocumentListJson.getList(context, databean);
                        // An empty first page shows the no_document view and sets hasMore false,
                        // which stops later pull-ups from sending requests.
                        if (list.size() > 0) {
                            NSMeapLogger.i("list.size() :: " + list.size());
                            showEmptyView(no_document, false);
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            hasMore = true;
                        } else {
                            hasMore = false;
                            showEmptyView(no_document, true);
                        }
                    } else {
                        DataBean errorBean = nsMeapHttpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对listView进行滚动操作之后接收数据
     */
    private void handleSuccessPage(Context context, Message msg) {
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {

                    NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;

                    DataBean databean = nsMeapHttpResponse.getBody().getResponseBean();
                    if (databean != null) {
                        List<FileBean> list = DocumentListJson.getList(context, databean);
                        // A page with 1 to 10 rows is appended. An empty page, or one larger than
                        // the requested 10, ends paging by switching to pull-down only and showing
                        // a toast. For example, page 2 returning 4 rows appends them; page 3
                        // returning 0 rows disables pull-up.
                        if (list.size() > 0 && list.size() <= 10) {
                            NSMeapLogger.i("list.size() :: " + list.size());
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            hasMore = true;
                        } else {
                            hasMore = false;
                            listView.setMode(Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context, R.string.text_document_no_data_more);
                        }
                    } else {
                        DataBean errorBean = nsMeapHttpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        NSMeapLogger.i("");
        // Pull-down restarts from page 0 and restores BOTH, which undoes the PULL_FROM_START set
        // after the last page.
        page = 0;
        hasMore = true;
        listView.setMode(Mode.BOTH);
        sendRequest(page, filerId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The index is advanced before the request, so with page 0 loaded the first pull-up asks
        // for page 1.
        page ++;
        NSMeapLogger.i("page :: " + page);

        if (hasMore) {
            listView.setMode(Mode.BOTH);
            sendRequest(page, filerId);
        } else {
            hasMore = false;
            // With no request sent, the refresh indicator has to be stopped here, and pull-up
            // stays disabled.
            listView.onRefreshComplete();
            listView.setMode(Mode.PULL_FROM_START);
        }
    }
}
