/*
 * Lets the user pick shared files from a paged list and pass the selection to the save or download
 * screens. onCreate reads a file id and a user id from the intent, and when only a user id is
 * given it requests the first page through sendRequest2. The handler routes replies by page: page
 * 0 goes to handleSuccess, which replaces the list, later pages go to handlePageSuccess, which
 * appends, and failures go to handleFailure. The pull-to-refresh callbacks and these handlers
 * share the page and hasMore fields. The adapter draws filerList directly, so each change to that
 * list is followed by notifyDataSetChanged.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.adapter.FileShareConversationAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑文档共享人员类
 */
public class EditDocumentShareActivity extends DocumentBaseActivity implements PullToRefreshBase.OnRefreshListener2{

    /** listview */
    private PullToRefreshListView listView;
    /** 没有网络或没有数据时候显示的缺省页 */
    private TextView no_document;
    /** 保存按钮*/
    private TextView button_save;
    /** 下载按钮*/
    private TextView button_download;
    /** 上下文 */
    private Context context;
    /** 数据适配器 */
    private FileShareConversationAdapter adapter;

    /** 文档数据集合 */
    private List<FileBean> filerList = new ArrayList<FileBean>();
    /** 页码 */
    private int page = 0;
    /** 是否有更多数据 */
    private boolean hasMore = false;
    /** 存放当前文件或目录的id */
    private String filerId = "";
    /** 存放当前人员Id或名称 */
    private String userId= "";
    /** 全选框 */
    private CheckBox selectAll;
    
    /**
     * Both extras are read without a check, so the launching intent must carry an extras bundle; a
     * missing key only yields null, which TextUtils.isEmpty treats as empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_edit_share);
        context = this;
        /**接受参数*/
        filerId = getIntent().getExtras().getString("filerId");
        userId = getIntent().getExtras().getString("userId");
        NSMeapLogger.i("filerId :: "+filerId+",userId :: "+userId);
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document_edit);
        mTitleView.setLeftText(R.string.title_document_edit_left_cancel);
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectAll = (CheckBox) findViewById(R.id.checkbox_document_select);
        selectAll.setOnClickListener(this);
        no_document = (TextView) findViewById(R.id.no_document);
        listView = (PullToRefreshListView) findViewById(R.id.list_document_edit);
        button_save = (TextView) findViewById(R.id.button_save);
        button_download = (TextView) findViewById(R.id.button_download);
        
        // The adapter is built on filerList itself, so the later clear and addAll calls on that
        // list change what is shown once notifyDataSetChanged runs.
        adapter = new FileShareConversationAdapter(context, filerList);
        listView.setAdapter(adapter);
        // This activity is both the item-click and the refresh listener. Mode.BOTH allows
        // pull-down (reload page 0) and pull-up (next page) until a short or empty page switches
        // the list to PULL_FROM_START.
        listView.setOnItemClickListener(this);
        //设置刷新模式
        listView.setMode(Mode.BOTH);
        //添加接口监听器
        listView.setOnRefreshListener(this);
        
        // These lookups return the same views held in button_save and button_download, whose
        // enabled state onItemClick and the select-all case change.
        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.button_download).setOnClickListener(this);
        
        // Only the by-user listing is fetched here. With a non-empty filerId no request is sent
        // and the list stays empty until a pull-down, which also queries by userId.
        if (TextUtils.isEmpty(filerId) && !TextUtils.isEmpty(userId)) {
            // 显示对话框
            showDialogLoading();
            // 发送网络请求
            sendRequest2(page, userId);
        }
    }
    
    /**
     * The pull-to-refresh list reports positions one higher than the adapter index, hence
     * getItem(position - 1). A bean that is a user entry with a non-empty name and a folder flag
     * acts as a group: its child beans replace the whole list, each flagged as in edit mode like
     * the beans loaded in handleSuccess. Any other row toggles its check box and copies the new
     * state into the bean.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position <= adapter.getCount()) {
            // 获取网络获取数据的项
            FileBean bean = (FileBean) adapter.getItem(position - 1);
            if (bean.getUserName() != null && !bean.getUserName().equals("") && bean.isUser() && bean.isFolder()) {
                // 获取当前项数据的集合
                List<FileBean> fileBeanList = bean.getFileBeanList();
                filerList.clear();
                for (FileBean fileBean : fileBeanList) {
                    fileBean.setIsEdit(true);
                }
                filerList.addAll(fileBeanList);
                adapter.notifyDataSetChanged();
            }else {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
                checkBox.setChecked(checkBox.isChecked() ? false : true);
                bean.setIsSelected(checkBox.isChecked());
                // 选中项中含有目录时保存和下载按钮不能点击
                boolean hasFolder = false;
                // The folder check scans the whole of filerList, not only the tapped row, so a
                // folder selected earlier keeps both buttons disabled after a file is ticked. For
                // example, selections {file, folder} disable them and {file} alone enables them.
                for (FileBean item : filerList) {
                    if (item.isSelected() && item.isFolder()) {
                        hasFolder = true;
                        break;
                    }
                }
                button_save.setEnabled(!hasFolder);
                button_download.setEnabled(!hasFolder);
            }
        }
        
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Select-all copies the box's new checked state to every bean in the current list and
            // swaps the box label between select-all and deselect-all.
            case R.id.checkbox_document_select:
                if (selectAll.isChecked()) {
                    selectAll.setText(R.string.title_document_edit_right_select_all_no);
                    for (FileBean fileBean : filerList) {
                        fileBean.setIsSelected(true);
                    }
                }else {
                    selectAll.setText(R.string.title_document_edit_right_select_all);
                    for (FileBean fileBean : filerList) {
                        fileBean.setIsSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                // 选中项中含有目录时保存和下载按钮不能点击
                // 初始化变量
                List<FileBean> list = new ArrayList<FileBean>();
                for (FileBean bean : filerList) {
                    if (bean.isSelected()) {
                        list.add(bean);
                    }
                }
                // The buttons end up disabled if any selected bean is a folder, because the loop
                // enables them for each file until it meets a folder, then disables them and
                // stops. Trace [file, folder, file]: enabled, then disabled and break. With
                // nothing selected both stay enabled.
                if (list.size() > 0) {
                    for (FileBean bean : list) {
                        if (bean.isFolder()) {
                            button_save.setEnabled(false);
                            button_download.setEnabled(false);
                            break;
                        }else {
                            button_save.setEnabled(true);
                            button_download.setEnabled(true);
                        }
                    }
                }else {
                    button_save.setEnabled(true);
                    button_download.setEnabled(true);
                }
                break;
            // Save collects the selected beans, passes them under FileBeanList to
            // SaveDocumentActivity and closes this screen; with no selection it only shows a
            // toast.
            case R.id.button_save:
                // 初始化变量
                List<FileBean> list2 = new ArrayList<FileBean>();
                for (FileBean bean : filerList) {
                    if (bean.isSelected()) {
                        list2.add(bean);
                    }
                }
                if (list2.size() > 0) {
                    // 启动保存文件界面
                    Intent intent = new Intent(context,
                            SaveDocumentActivity.class);
                    // The Serializable cast depends on the ArrayList and its FileBean elements
                    // being serializable when the intent extras are written.
                    intent.putExtra("FileBeanList", (Serializable) list2);
                    AppManager.getAppManager().startActivity(this, intent, "");
                    // 关闭当前编辑页面
                    finish();
                } else {
                    // 提示用户选择需要保存的文件
                    NSMeapToast.showToast(context, R.string.toast_document_select_save);
                }
                break;
            // Download sends the same kind of list to TransferListActivity with the download
            // transfer type, but unlike save this screen stays open.
            case R.id.button_download:
                List<FileBean> list3 = new ArrayList<FileBean>();
                for (FileBean bean : filerList) {
                    if (bean.isSelected()) {
                        list3.add(bean);
                    }
                }
                if (list3.size() > 0) {
                    // 启动下载文件界面
                    Intent intent = new Intent(context,
                            TransferListActivity.class);
                    intent.putExtra("FileBeanList", (Serializable) list3);
                    intent.putExtra("transfer", TransferListActivity.TRANSFER_DOWNLOAD);
                    AppManager.getAppManager().startActivity(this, intent, "");
                }else {
                    // 提示用户选择需要下载的文件
                    NSMeapToast.showToast(context, R.string.toast_document_select_download);
                }
                break;
        }
    }
    /**
     * 用于显示和隐藏数据为空的缺省图(显示或隐藏listview，同时显示或隐藏缺省图)
     * @param emptyView 缺省图
     * @param isShow 显示或隐藏
     */
    private void showEmptyView (View emptyView, boolean isShow) {
        // A null view is ignored. This method serves both the list and the empty placeholder, so
        // showing one and hiding the other takes two calls.
        if (emptyView != null) {
            emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * 发送网络请求
     * @param page 页码
     * @param resUserId 用户Id或名称
     */
    private void sendRequest2(int page, String resUserId) {
        // 页码等于传递过来的页码
        this.page = page;
        // 用户名等于传递过来的名称
        this.userId = resUserId;
        // The page index and user id are stored first so that the handler and the pull-up callback
        // see the values of the request in flight. The 10 is the page size, and the handlers
        // compare each reply against it to decide whether more pages exist.
        DocumentRequest.getShareFilerRelationByUserId(context, handler, page, 10, resUserId);
    }
    /**
     * 处理服务端返回成功的方法
     * 
     * @param context 上下文
     * @param msg 信息
     */
    private void handleSuccess(Context context, Message msg) {
        // 隐藏对话框
        dismissDialogLoading();
        // 下拉加载完成度
        listView.onRefreshComplete();
        // 清空集合数据
        filerList.clear();
        // The list is emptied and redrawn before parsing, so a reply that carries no data or fails
        // to parse leaves an empty list on screen rather than stale rows.
        adapter.notifyDataSetChanged();
        // Any exception from unpacking or parsing is caught below and only printed; the loading
        // dialog and refresh indicator were already cleared above.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    /** 服务端返回的数据实体对象 */
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    /** 数据实体本身中的数据 */
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {
                        // 初始化变量
                        List<FileBean> list = new ArrayList<FileBean>();
                        // The message code picks the parser: 21 is read as a by-user share list
                        // and 23 as a by-file one. Any other code leaves the list empty.
                        if (msg.what == 21) {
                            list = DocumentListJson.getListOfShareByUserId(context, dataBean);
                        }else if (msg.what == 23) {
                            list = DocumentListJson.getListOfShareByFilerId(context, dataBean);
                        }
                        NSMeapLogger.i("list.size() :: "+list.size());
                        if (list.size() > 0) {
                            // 显示数据
                            showEmptyView(listView, true);
                            // 隐藏缺省图
                            showEmptyView(no_document, false);
                            // Loaded beans are flagged as in edit mode before they are added,
                            // matching the children shown when a user row is opened.
                            for (FileBean bean : list) {
                                bean.setIsEdit(true);
                            }
                            // 将数据存入到集合中
                            filerList.addAll(list);
                            // 刷新数据
                            adapter.notifyDataSetChanged();
                            // A page shorter than the requested 10 is taken as the last one. For
                            // example, 7 rows set hasMore to false and allow only pull-down, while
                            // exactly 10 rows keep pull-up on, even if the next page then comes
                            // back empty.
                            if (list.size() < 10) {
                                hasMore = false;
                                listView.setMode(Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(Mode.BOTH);
                            }
                        } else {
                            // 隐藏数据
                            showEmptyView(listView, false);
                            // 显示缺省图
                            showEmptyView(no_document, true);
                            hasMore = false;
                            listView.setMode(Mode.PULL_FROM_START);
                        }

                    } else {
                        /** 错误信息 */
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }

                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "+msg.obj);
                }

            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 处理服务端返回更多成功的方法
     * 
     * @param context 上下文
     * @param msg 信息
     */
    private void handlePageSuccess(Context context, Message msg) {
        // 隐藏对话框
        dismissDialogLoading();
        // 下拉加载完成度
        listView.onRefreshComplete();
        // Unlike handleSuccess, the current rows are kept and the new page is appended. An empty
        // page is reported with a toast and turns pull-up off, and the empty placeholder is not
        // touched.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    /** 服务端返回的数据实体对象 */
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    /** 数据实体本身中的数据 */
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {
                        // 初始化变量
                        List<FileBean> list = new ArrayList<FileBean>();
                        if (msg.what == 21) {
                            list = DocumentListJson.getListOfShareByUserId(context, dataBean);
                        }else if (msg.what == 23) {
                            list = DocumentListJson.getListOfShareByFilerId(context, dataBean);
                        }
                        NSMeapLogger.i("list.size() :: "+list.size());
                        if (list.size() > 0) {
                            // 将数据存入到集合中
                            filerList.addAll(list);
                            // 刷新数据
                            adapter.notifyDataSetChanged();
                            if (list.size() < 10) {
                                hasMore = false;
                                listView.setMode(Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(Mode.BOTH);
                            }
                        } else {
                            hasMore = false;
                            listView.setMode(Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context, R.string.text_document_no_data_more);
                        }

                    } else {
                        /** 错误信息 */
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }

                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "+msg.obj);
                }

            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 处理服务端返回失败的方法
     * 
     * @param msg 信息
     */
    private void handleFailure(Message msg) {
        // 结束刷新完成度
        listView.onRefreshComplete();
        // A failed request rolls the page counter back so the next pull-up asks for the same page
        // again; page 0 is never taken below zero.
        if (page > 0) {
            page--;
        }
        // 隐藏对话框
        dismissDialogLoading();
        if (msg.obj != null) {
            // A server error is shown as a toast that joins code, message and detail with no
            // separator. Any other failure object goes to the two-argument handleFailure from
            // DocumentBaseActivity.
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = e.serverCode;
                String message = e.message;
                String detail = e.detail;
                NSMeapToast.showToast(context, serverCode + message + detail);
            } else {
                handleFailure(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }
    /**
     * Handler
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Success replies (21, 23) go to handleSuccess when page is 0 and to handlePageSuccess
            // otherwise, so page must already hold the page of the request that answered. Codes 22
            // and 24 are failures. Returning false lets the Handler also run its own
            // handleMessage, which does nothing by default.
            switch (msg.what) {
                case 21:
                    if (page == 0) {
                        handleSuccess(context, msg);
                    } else {
                        handlePageSuccess(context, msg);
                    }
                    break;
                case 23:
                    if (page == 0) {
                        handleSuccess(context, msg);
                    } else {
                        handlePageSuccess(context, msg);
                    }
                    break;
                case 22:
                    handleFailure(msg);
                    break;
                case 24:
                    handleFailure(msg);
                    break;
            }
            return false;
        }
    });
    /**
     * Pull-down restarts from page 0 and turns both directions back on; the reply then replaces
     * the list in handleSuccess and decides hasMore again.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        /**刷新的时候页数重新设为0，获取的数据是最新的数据*/
        page = 0;
        hasMore = true;
        listView.setMode(Mode.BOTH);
        sendRequest2(page, userId);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page counter advances before the hasMore check. When no more pages are expected, no
        // request is sent and the refresh indicator is closed at once, leaving only pull-down
        // enabled.
        page++;
        NSMeapLogger.i("page :: "+page);
        if (hasMore) {
            listView.setMode(Mode.BOTH);
            sendRequest2(page, userId);
        } else {
            listView.onRefreshComplete();
            listView.setMode(Mode.PULL_FROM_START);
        }
    }
}
