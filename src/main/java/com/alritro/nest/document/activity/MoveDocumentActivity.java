/*
 * Lets the user browse folders ten items per page, create a folder in the one that is open, and
 * confirm to move the files passed in the FileBeanList extra into that open folder. The state is
 * shared by navigation, paging and confirm: filerId is the folder being shown and the move target,
 * page is the current page index, and hasMore says whether pull-up may ask for another page. Every
 * request answers on the handler, and page decides whether a list reply replaces or extends
 * filerList. Opening a folder appends a breadcrumb label, and the personal button clears the
 * labels and returns to the top-level list.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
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

/**
 * 文档-移动到--选择文件夹
 */
public class MoveDocumentActivity extends DocumentBaseActivity implements
        PullToRefreshBase.OnRefreshListener2 {
    /** 上下文 */
    private Context context;
    /** 标题栏 */
    private TitleView mTitleView;

    /** 目录线性布局 */
    private LinearLayout layout_document_navigate2;
    /** 目录线性布局点击 */
    private LinearLayout layout_document_navigate3;
    /** 文档列表控件 */
    private PullToRefreshListView listView;
    /** 文档列表无数据 */
    private TextView no_document;
    /** 文档列表适配器 */
    private FileAdapter adapter;
    /** 文档列表数据 */
    private List<FileBean> filerList = new ArrayList<FileBean>();
    /**
     * Set true after any non-empty page and false once a page is empty or out of range.
     * onPullUpToRefresh reads it before asking for another page.
     */
    private boolean hasMore = false;

    /** 当前文件夹id（移动的目标文件夹） */
    private String filerId = "";

    /** 待移动的文件列表 */
    private List<FileBean> filerList2 = new ArrayList<FileBean>();

    /** 分页--请求第几页的数据 */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_move_and_save);
        context = this;
        // The list of files to move arrives as a serialized extra. Without it filerList2 stays
        // empty.
        if (getIntent().getExtras().getSerializable("FileBeanList") != null) {
            filerList2 = (List<FileBean>) getIntent().getExtras()
                    .getSerializable("FileBeanList");
        }
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mTitleView.setRightText(R.string.title_button_right_confirm);
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reply 11 ends this screen after the move, and 12 keeps it open with an error
                // toast.
                showDialogLoading();
                DocumentRequest.moveFilerRelation(context, handler, filerList2,
                        filerId);
            }
        });

        findViewById(R.id.button_navigate_personal).setOnClickListener(this);
        layout_document_navigate3 = (LinearLayout) findViewById(R.id.layout_document_navigate3);
        layout_document_navigate2 = (LinearLayout) findViewById(R.id.layout_document_navigate2);
        no_document = (TextView) findViewById(R.id.no_document);
        listView = (PullToRefreshListView) findViewById(R.id.list_document);
        listView.setOnItemClickListener(this);

        // 该ListView同时具有下拉刷新和上拉加载功能
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        findViewById(R.id.button_create_new_folder).setOnClickListener(this);

        adapter = new FileAdapter(context, filerList);
        listView.setAdapter(adapter);

        showDialogLoading();
        sendRequest(page, filerId);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is position - 1 because the pull-to-refresh list puts a header row at
        // position 0. For example, a tap on position 1 opens adapter item 0.
        if (position <= adapter.getCount()) {
            FileBean fileBean = adapter.getItem(position - 1);
            // Items with an empty id are ignored. Only folders navigate, which resets paging to
            // the first page of that folder and adds its name to the breadcrumb row.
            if (!fileBean.getId().equals("")) {
                if (fileBean.isFolder()) {
                    page = 0;
                    filerId = fileBean.getId();
                    showDialogLoading();
                    sendRequest(page, filerId);
                    // Once shown, the breadcrumb container stays visible; only its labels in
                    // layout_document_navigate2 are cleared by the personal button.
                    layout_document_navigate3.setVisibility(View.VISIBLE);
                    String parentId = filerId;
                    TextView textView1 = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.item_document_navigate, null);
                    textView1.setText(fileBean.getName());
                    layout_document_navigate2.addView(textView1);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_navigate_personal:
                layout_document_navigate2.removeAllViews();
                filerId = "";
                page = 0;
                showDialogLoading();
                sendRequest(page, filerId);
                break;
            case R.id.button_create_new_folder:
                // The loading dialog is shown once a name is submitted and is dismissed only by
                // reply 5 or 6.
                onOperationCreateFolder(context, filerId);
                break;
            default:
                break;
        }
    }

    /**
     * 向服务端发送请求
     *
     * @param page 分页--请求第几页的数据
     * @param filerId 文件夹id
     */
    private void sendRequest(int page, String filerId) {
        // The page size of 10 matches the upper bound handleSuccessPage accepts for a page.
        DocumentRequest
                .findFilerRelation(context, handler, page, 10, filerId, "1");
    }

    /**
     * 新建文件夹
     */
    private void onOperationCreateFolder(final Context context,
            final String currentPath) {
        // The typed name goes to doCreateFolder, and its boolean answer is returned to the dialog
        // through onFinish.
        final TextInputDialog dialog = new TextInputDialog(context,
                context.getString(R.string.dialog_new_folder_title),
                context.getString(R.string.dialog_new_folder_message),
                context.getString(R.string.dialog_new_folder_name),
                new TextInputDialog.OnFinishListener() {

                    @Override
                    public boolean onFinish(String text) {
                        return doCreateFolder(context, text, currentPath);
                    }
                });
        dialog.show();
    }

    /** 新建文件夹--dialog监听事件 */
    private boolean doCreateFolder(Context context, String folderName,
            String currentPath) {
        // An empty name sends no request and returns false. A non-empty name shows the loading
        // dialog and returns true.
        boolean isOk = false;
        if (!TextUtils.isEmpty(folderName)) {
            isOk = true;
            showDialogLoading();
            DocumentRequest.createNewFolder(context, handler, folderName,
                    currentPath);
        }
        return isOk;
    }

    /** 文档列表无数据隐藏、显示通用方法 */
    private void showEmptyView(View view, boolean isShow) {
        if (view != null) {
            view.setVisibility((isShow) ? View.VISIBLE : View.GONE);
        }
    }

    /** handler处理 */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Codes: 5/6 create folder, 1/2 list, 11/12 move. After a new folder is created,
                // the list is requested again from page 0.
                case 5: {
                    /*
                     * @description:创建文件夹成功，重新请求第一页数据
                     */
                    dismissDialogLoading();
                    page = 0;
                    sendRequest(page, filerId);
                }
                    break;
                case 6: {
                    /*
                     * @description:创建文件夹失败
                     */
                    dismissDialogLoading();
                    handleFailure(msg);
                }
                    break;
                case 1: {
                    /*
                     * @description:文档列表请求成功
                     */
                    listView.onRefreshComplete();//动画效果
                    dismissDialogLoading();
                    // Page 0 replaces the list, for example after navigation or pull-down, and any
                    // later page is appended.
                    if (page == 0) {
                        handleSuccess(msg);
                    } else {
                        handleSuccessPage(context, msg);
                    }
                }
                    break;
                case 2: {
                    /*
                     * @description:文档列表请求失败
                     */
                    listView.onRefreshComplete();
                    // Stepping back means the next pull-up asks for the same page again. For
                    // example, if page 2 fails, page becomes 1, and the next pull-up requests 2.
                    if (page > 0) {
                        page--;
                    }
                    dismissDialogLoading();
                    handleFailure(msg);
                }
                    break;
                case 11: {
                    /*
                     * @description:移动文件成功
                     */
                    dismissDialogLoading();
                    // The screen closes straight after the success toast, so the caller sees the
                    // files in their new folder on its own next load.
                    NSMeapToast.showToast(context, R.string.toast_document_move_success);
                    finish();
                }
                    break;
                case 12: {
                    /*
                     * @description:移动文件失败
                     */
                    dismissDialogLoading();
                    handleFailure(msg);
                }
                    break;
            }
            return false;
        }
    });

    /** handleSuccess */
    private void handleSuccess(Message msg) {
        // The old rows are cleared before parsing, so an error reply or exception leaves an empty
        // list rather than the previous folder's items.
        filerList.clear();
        adapter.notifyDataSetChanged();
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean bean = response.getBody().getResponseBean();
                    if (bean != null) {// 200
                        List<FileBean> list = DocumentListJson.getList(context,
                                bean);
                        // A non-empty first page hides the empty-state text and allows pull-up. An
                        // empty one shows that text and blocks further pages.
                        if (list.size() > 0) {
                            NSMeapLogger.i("list.size() :: " + list.size());
                            showEmptyView(no_document, false);
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            hasMore = true;
                        } else {
                            hasMore = false;
                            adapter.notifyDataSetChanged();
                            showEmptyView(no_document, true);
                        }
                    } else {
                        DataBean errorBean = response.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            // A parse failure is treated like an empty folder: the empty-state text shows and
            // paging stops.
            e.printStackTrace();
            hasMore = false;
            showEmptyView(no_document, true);
        }
    }

    /** handleSuccessPage */
    private void handleSuccessPage(Context context, Message msg) {
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean bean = response.getBody().getResponseBean();
                    if (bean != null) {// 200
                        List<FileBean> list = DocumentListJson.getList(context, bean);
                        // One to ten items are appended and pull-up stays allowed even for a short
                        // page. Zero, or more than ten, ends paging. For example, 7 items on page
                        // 1 are appended, and if page 2 then returns 0, pull-up is switched off
                        // with the "no more data" toast.
                        if (list.size() > 0 && list.size() <= 10) {
                            NSMeapLogger.i("list.size() :: " + list.size());
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            hasMore = true;
                        } else {
                            hasMore = false;
                            // PULL_FROM_START removes pull-up until onPullDownToRefresh restores
                            // BOTH.
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context, R.string.text_document_no_data_more);
                        }
                    } else {
                        DataBean errorBean = response.getBody().getErrorBean();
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

    /** handleFailure */
    private void handleFailure(Message msg) {
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = exception.serverCode;
                String message = exception.message;
                String detail = exception.detail;
                // Server codes 1203 and 1204 map to fixed toasts and 1205 shows the server's own
                // message. Any other code shows code, message and detail joined together, for
                // example code 1300 with message "x" and detail "y" shows "1300xy". Non-server
                // errors go to the inherited two-argument handler.
                if (serverCode == 1203) {
                    NSMeapToast.showToast(context, R.string.toast_same_name_1203);
                } else if (serverCode == 1204) {
                    NSMeapToast.showToast(context, R.string.toast_same_name_1204);
                } else if (serverCode == 1205) {
                    NSMeapToast.showToast(context, message);
                } else {
                    NSMeapToast.showToast(context, serverCode + message + detail);
                }
            } else {
                handleFailure(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    /*
     * @description:下拉刷新，从第一页重新请求数据
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        NSMeapLogger.i("");
        // Restoring BOTH re-enables pull-up after an earlier end-of-data reply turned it off.
        page = 0;
        hasMore = true;
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        sendRequest(page, filerId);
    }

    /*
     * @description:上拉加载下一页，hasMore用来判断服务器是否还有数据
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the check. In the no-more branch it stays advanced until a
        // pull-down or navigation resets it to 0.
        page++;
        NSMeapLogger.i("page :: " + page);
        if (hasMore) {//判断服务器有没有数据
            // 有
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, filerId);
        } else {
            // 没有
            hasMore = false;
            // No request is sent here, so the pull animation has to be stopped directly, since no
            // reply will stop it.
            listView.onRefreshComplete();//动画效果
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
