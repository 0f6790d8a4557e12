/*
 * Shows one folder's files in an edit mode with checkboxes, loads them ten at a time over
 * pull-to-refresh, and runs batch actions on the selected items: download, share, delete, rename
 * and move. Every network call goes through DocumentRequest with the shared handler. The handler
 * turns each reply code into a list update, a toast, or closing the screen. The selection lives as
 * a flag on each FileBean in filerList, and the adapter, the popup menu and every action handler
 * read that same list. The page and hasMore fields tie the refresh callbacks to the reply
 * handlers, so a page number is only kept once its load succeeds.
 */
package com.alritro.nest.document.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.activity.fragment.ShareDialog;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.view.MorePopupWindow;
import com.alritro.nest.document.view.TextInputDialog;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.share.onekeyshare.OnekeyShare;
import com.alritro.nest.share.onekeyshare.OnekeyShareTheme;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Works both as the click listener for the bottom buttons and the select-all box and as the item
 * click listener, since onCreate passes this to all of them. It also handles the list's pull-down
 * and pull-up refresh callbacks.
 */
public class EditDocumentPersonalActivityBackup extends DocumentBaseActivity  implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Holds the activity itself, set in onCreate, so the anonymous listeners and dialogs can build
     * toasts, intents and requests without qualifying this.
     */
    private Context context;
    private PullToRefreshListView listView;
    private CheckBox selectAll;
    private TextView button_share, button_download, button_delete, no_document;
    private TextView more;
    private FileAdapter adapter;
    /**
     * The same list instance is handed to FileAdapter and MorePopupWindow, so clearing or adding
     * to it and then calling notifyDataSetChanged is how the rows get updated.
     */
    private List<FileBean> filerList = new ArrayList<FileBean>();
    /**
     * Folder whose contents are listed; read from the launching intent and sent with every page
     * request.
     */
    private String filerId = "";

    //加载分页控制
    private int page = 0;
    //判断是否有更多数据
    private boolean hasMore = false;

    /* 分享 Dialog */
    private ShareDialog mDialog;

    /**
     * Receives the results of the DocumentRequest calls made in this screen, keyed by msg.what.
     * Odd codes are successes and the next even code is the failure of the same call: 1 and 2 for
     * listing, 9 and 10 for rename, 13 and 14 for delete, 17 and 18 for sharing to contacts.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Codes with no case are ignored. Returning false lets Handler fall through to its own
            // handleMessage, which this anonymous Handler does not override.
            switch(msg.what) {
                // 获取我的文件成功
                case 1 :
                    // 下拉刷新结束
                    listView.onRefreshComplete();
                    // Closes the loading dialog opened in onCreate. Later refreshes reach this
                    // too, so it must tolerate being called when no dialog is showing.
                    dismissDialogLoading();
                    // page is 0 for the first load and after a pull-down, so the reply replaces
                    // the list. Any higher page is appended to it.
                    if(page == 0) {
                        // 不是分页
                        handleSuccess(context, msg);
                    } else {
                        // 是分页
                        handlePageSuccess(context, msg);
                    }
                    break;
                // 获取我的文件失败
                case 2 :
                    // 下拉刷新结束
                    listView.onRefreshComplete();
                    dismissDialogLoading();
                    // Undoes the increment from onPullUpToRefresh, so the next pull-up asks for
                    // the same page again. For example, page 2 fails, page goes back to 1, and the
                    // next pull-up requests 2 once more.
                    if(page > 0) {
                        page--;
                    }
                    handleFailure(msg);
                    break;
                // 重命名成功
                case 9:
                    NSMeapToast.showToast(context, R.string.toast_document_rename_success);
                    // 修改成功后返回我的文档页面
                    AppManager.getAppManager().finishActivity(EditDocumentPersonalActivityBackup.class);
                    break;
                // 重命名失败
                case 10:
                    handleFailure(msg);
                    break;
                // 删除一个或多个文件夹或文件成功
                case 13:
                    NSMeapToast.showToast(context, R.string.toast_document_delete_success);
                    // 删除成功后返回我的文档页面
                    AppManager.getAppManager().finishActivity(EditDocumentPersonalActivityBackup.class);
                    break;
                // 删除一个或多个文件夹或文件失败
                case 14:
                    handleFailure(msg);
                    break;
                // 分享文件到联系人成功
                case 17:
                    NSMeapToast.showToast(context, R.string.toast_document_share_success);
                    // 分享成功后返回我的文档页面
                    AppManager.getAppManager().finishActivity(EditDocumentPersonalActivityBackup.class);
                    break;
                // 分享文件到联系人失败
                case 18:
                    handleFailure(msg);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_edit_personal);
        context = this;
        // 获取文件夹ID
        filerId = this.getIntent().getExtras().getString("filerId");
        NSMeapLogger.i("filerId :: " + filerId);

        TitleView mTitleView = (TitleView) this.findViewById(R.id.title);
        mTitleView.setTitle(R.string.title_document_edit);
        mTitleView.setLeftText(R.string.title_document_edit_left_cancel);
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        selectAll = (CheckBox) this.findViewById(R.id.checkbox_document_select);
        selectAll.setOnClickListener(this);
        // 为空白，没有文件
        no_document = (TextView)this.findViewById(R.id.no_document);
        // 获取文档列表
        listView = (PullToRefreshListView) this.findViewById(R.id.list_document_edit);
        adapter = new FileAdapter(context, filerList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // PullToRefreshListView可以实现下拉刷新
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(this);

        button_share = (TextView)this.findViewById(R.id.button_share);
        button_share.setOnClickListener(this);
        button_download = (TextView)this.findViewById(R.id.button_download);
        button_download.setOnClickListener(this);
        button_delete = (TextView)this.findViewById(R.id.button_delete);
        button_delete.setOnClickListener(this);
        more = (TextView)this.findViewById(R.id.button_more);
        more.setOnClickListener(this);

        // The first load is for page 0, so its reply goes to handleSuccess. The loading dialog
        // shown here is closed by handler codes 1 and 2.
        showDialogLoading();
        sendRequest(page, filerId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before the adapter lookup, so position 1 maps to
        // adapter item 0. The bound therefore allows positions up to getCount().
        if(position <= adapter.getCount()) {
            FileBean fileBean = adapter.getItem(position - 1);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
            // Flips the row's checkbox directly and copies the new state into the bean. The bean's
            // flag is what every action reads later.
            checkBox.setChecked(!checkBox.isChecked());
            fileBean.setIsSelected(checkBox.isChecked());
        }
        // 控制底部部件可点击性
        List<FileBean> list = new ArrayList<FileBean>();
        for(FileBean mBean : filerList) {
            if(mBean.isSelected()) {
                list.add(mBean);
            }
        }
        // Share and download turn off as soon as any selected item is a folder. The early return
        // leaves them off without checking the rest. With no selection both stay on, and the
        // action handlers then show a "select something" toast.
        if(list.size() > 0) {
            for(FileBean mBean : list) {
                if(mBean.isFolder()) {
                    button_share.setEnabled(false);
                    button_download.setEnabled(false);
                    return;
                } else {
                    button_share.setEnabled(true);
                    button_download.setEnabled(true);
                }
            }
        } else {
            button_share.setEnabled(true);
            button_download.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // 全选、全不选控制
            case R.id.checkbox_document_select:
                // The box's checked state has already changed when the click arrives, so checked
                // means the user just asked to select everything. The label then switches to the
                // "select none" text.
                if(selectAll.isChecked()) {
                    selectAll.setText(R.string.title_document_edit_right_select_all_no);
                    for(FileBean mFileBean : filerList) {
                        mFileBean.setIsSelected(true);
                    }
                } else {
                    selectAll.setText(R.string.title_document_edit_right_select_all);
                    for(FileBean mFileBean : filerList) {
                        mFileBean.setIsSelected(false);
                    }
                }
                // 刷新ListView
                adapter.notifyDataSetChanged();
                // 控制底部部件可点击性
                List<FileBean> list = new ArrayList<FileBean>();
                for(FileBean mBean : filerList) {
                    if(mBean.isSelected()) {
                        list.add(mBean);
                    }
                }
                if(list.size() > 0) {
                    for(FileBean mBean : list) {
                        if(mBean.isFolder()) {
                            button_share.setEnabled(false);
                            button_download.setEnabled(false);
                            // This return exits onClick itself, which is harmless because nothing
                            // follows the switch.
                            return;
                        } else {
                            button_share.setEnabled(true);
                            button_download.setEnabled(true);
                        }
                    }
                } else {
                    button_share.setEnabled(true);
                    button_download.setEnabled(true);
                }
                break;
            // 列表底部操作
            // 下载
            case R.id.button_download:
                // 挑选出要下载的文件列表
                List<FileBean> list2 = new ArrayList<FileBean>();
                for(FileBean fileBean : filerList) {
                    // Folders are skipped even if selected, so only plain files are sent to the
                    // transfer screen. If the selection contains only folders, the toast is shown
                    // instead.
                    if(fileBean.isSelected() && !fileBean.isFolder()) {
                        list2.add(fileBean);
                    }
                }
                if(list2.size() > 0) {
                    Intent intent = new Intent(context, TransferListActivity.class);
                    // The selected beans travel to TransferListActivity as a Serializable extra,
                    // together with the download transfer mode.
                    intent.putExtra("FileBeanList", (Serializable)list2);
                    intent.putExtra("transfer", TransferListActivity.TRANSFER_DOWNLOAD);
                    AppManager.getAppManager().startActivity(this, intent, "");
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_download);
                }

                break;
            // 分享
            case R.id.button_share:
                // 显示分享Dialog
                initShareDialog();
                mDialog.show();
                break;
            // 删除
            case R.id.button_delete:
                List<FileBean> list3 = new ArrayList<FileBean>();
                for(FileBean fileBean : filerList) {
                    // Unlike download, delete keeps folders, so files and folders can be removed
                    // together. The confirmation dialog runs before any request is sent.
                    if(fileBean.isSelected()) {
                        list3.add(fileBean);
                    }
                }
                if(list3.size() > 0) {
                    showDialogDelete(context, list3);
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_delete);
                }
                break;
            // 更多
            case R.id.button_more:
                // The popup gets the whole list, not only the selection, and the chosen action is
                // reported back through the listener set below.
                MorePopupWindow morePopupWindow = new MorePopupWindow(context, filerList);
                morePopupWindow.show(context, more);
                morePopupWindow.setPopupListener(new MorePopupWindow.PopupListener() {

                    @Override
                    public void rename(TextView name) {
                        // 遍历出要修改的文件
                        for(final FileBean bean : filerList) {
                            if(bean.isSelected()) {
                                String fileName = bean.getName();
                                final String extension = DocumentUtils.getExtensionName(fileName);
                                // 传递过去的文件名称不带扩展名
                                String originalName = DocumentUtils.getFileNameNoExtension(fileName);
                                // 当前修改的是文件夹，显示完整名称
                                if(bean.isFolder()) {
                                    originalName = fileName;
                                }
                                // The dialog title and message both use the folder strings, for
                                // files as well as folders.
                                TextInputDialog mDialog = new TextInputDialog(context, context.getString(R.string.dialog_rename_folder_title), context.getString(R.string.dialog_new_folder_message), originalName, new TextInputDialog.OnFinishListener() {
                                    @Override
                                    public boolean onFinish(String result) {
                                        // 返回值，false不关闭Dialog，true关闭Dialog
                                        // 判断是否为空
                                        if(TextUtils.isEmpty(result)) {
                                            NSMeapToast.showToast(context, R.string.toast_document_rename_null);
                                            return false;
                                        }
                                        // 判断修改的是文件还是文件夹
                                        if(bean.isFolder()) {
                                            DocumentRequest.renameFiler(context, handler, bean.getId(), result);
                                        } else {
                                            // The extension taken from the old name is added back
                                            // to what the user typed. With extension "pdf" and
                                            // input "summary", the request sends "summary.pdf".
                                            // Folders are renamed with the raw input through a
                                            // different request.
                                            String newFileName = result + "." + extension;
                                            DocumentRequest.renameFilerRelation(context, handler, bean.getId(), newFileName);
                                        }

                                        // Returning true closes the dialog right away. The outcome
                                        // arrives later as handler code 9 or 10.
                                        return true;
                                    }
                                });
                                mDialog.show();
                                break;
                            }
                        }
                    }
                    @Override
                    public void move() {
                        List<FileBean> fileBeanList = new ArrayList<FileBean>();
                        // 遍历出要移动的文件列表
                        for(FileBean bean : filerList) {
                            if(bean.isSelected()) {
                                fileBeanList.add(bean);
                            }
                        }
                        if(fileBeanList.size() > 0) {
                            // 开启新页面，选择需要移动到的文件夹
                            Intent intent = new Intent(context, MoveDocumentActivity.class);
                            intent.putExtra("FileBeanList", (Serializable)fileBeanList);
                            AppManager.getAppManager().startActivity(EditDocumentPersonalActivityBackup.this, intent, "");
                            // This edit screen closes right after the move screen opens, so it is
                            // not left showing the old contents.
                            finish();
                        } else {
                            // 提示选择要移动的文件
                            NSMeapToast.showToast(context, R.string.toast_document_select_move);
                        }
                    }
                });

                break;
        }
    }

    /**
     * A null view is ignored. flag true shows the view and false removes it from layout (GONE).
     */
    private void showEmptyView(View v, boolean flag) {
        if(v != null) {
            v.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param context
     * @param list
     * 弹出删除文件对话框
     */
    private void showDialogDelete(Context context, final List<FileBean> list) {
        // The selection is captured when the dialog opens. Confirming sends a single delete
        // request for all of it, and the result comes back as code 13 or 14.
        new AlertDialog.Builder(context)
        .setTitle(R.string.dialog_delete_title)
        .setMessage(R.string.dialog_delete_message)
        .setPositiveButton(R.string.dialog_delete_button_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if(list.size() > 0) {
                            // 调用删除接口
                            DocumentRequest.delFilerRelation(context, handler, list);
                        }
                    }
                })
        .setNegativeButton(R.string.dialog_delete_button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void sendRequest(int page, String filerId) {
        // Asks for page size 10. The reply handlers treat any page shorter than 10 as the last
        // one.
        DocumentRequest.findFilerRelation(context, handler, page, 10, filerId, "1");
    }

    /**
     * 初始化分享Dialog
     */
    private void initShareDialog() {
        // The selection is copied once here. The contact and more callbacks use this snapshot even
        // if checkboxes change while the dialog is open.
        final List<FileBean> list = new ArrayList<FileBean>();
        for(FileBean bean : filerList) {
            if(bean.isSelected()) {
                list.add(bean);
            }
        }
        // Only wechat, contact and more have bodies. Tapping qq, email, copy or cancel runs
        // nothing here.
        mDialog = new ShareDialog(this.getActivity());
        mDialog.setMulClick(new ShareDialog.MulClick() {

            @Override
            public void wechat() {
                shareWeChat();
            }

            @Override
            public void qq() {
            }

            @Override
            public void email() {
            }

            @Override
            public void copy() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public void contact() {
                if(list.size() > 0) {
                    // The callback is stored in a static field on RmadApplication before
                    // SelectUserActivity starts, which is how the chosen users get back to this
                    // screen. It must be set before the intent is launched.
                    RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {

                        @Override
                        public void doNext(List<User> selectList) {
                            if(selectList.size() > 0) {
                                // 分享到联系人请求
                                DocumentRequest.createShareFiler(context, handler, list, selectList);
                            } else {
                                NSMeapToast.showToast(context, R.string.toast_document_select_share_to_somebody);
                            }
                        }
                    };
                    // 开启联系人列表页面
                    Intent intent = new Intent(context, SelectUserActivity.class);
                    AppManager.getAppManager().startActivity(EditDocumentPersonalActivityBackup.this, intent, "");
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_share);
                }
            }

            @Override
            public void more() {
                if(list.size() > 0) {
                    String downloadUrl = "";
                    // Builds one text with a download URL per selected item, separated by a blank
                    // line. Two items give "url1\n\nurl2".
                    for(FileBean bean : list) {
                        if(downloadUrl.equals("")) {
                            // 获取文件下载地址
                            downloadUrl = getFileDownloadUrl(context, bean.getFileToken(), "");
                        } else {
                            downloadUrl = downloadUrl + "\n\n" + getFileDownloadUrl(context, bean.getFileToken(), "");
                        }
                    }
                    shareMore(downloadUrl);
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_share);
                }
            }
        });
    }

    /**
     * 更多分享
     */
    private void shareMore(String downloadUrl) {
        // Sends the URLs as plain text through the system chooser, so the user picks any app that
        // accepts ACTION_SEND.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        // 来自文档分享
        email.putExtra(Intent.EXTRA_SUBJECT, "来自文档分享");
        // 分享地址
        email.putExtra(Intent.EXTRA_TEXT, downloadUrl);
        startActivity(Intent.createChooser(email, "请选择要分享到的软件"));
    }

    /**
     * 微信分享
     */
    private void shareWeChat() {
        // Passing false for showContentEdit makes showShare run silently with the WeChat platform
        // preset.
        showShare(context, Wechat.NAME, false);
    }

    /**
     * 一键分享
     */
    public static void showShare(Context context, String platform, boolean showContentEdit) {
        // Silent mode is the opposite of showContentEdit. A null platform leaves the platform
        // unset, so the share UI picks one.
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 令编辑页面显示为Dialog模式
         oks.setTheme(OnekeyShareTheme.CLASSIC);
         oks.setDialogMode();
        oks.show(context);
    }

    /**
     * Handles a page-0 reply: the list is cleared and redrawn before parsing starts. If parsing
     * fails or the body has no response bean, the screen is left with an empty list.
     */
    private void handleSuccess(Context context, Message msg) {
        // 清空列表
        filerList.clear();
        adapter.notifyDataSetChanged();
        try {
            if(msg.obj != null) {
                if(msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean bean = response.getBody().getResponseBean();
                    if(bean != null) {
                        // 解析出要显示的列表
                        List<FileBean> list = DocumentListJson.getList(context, bean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if(list.size() > 0) {
                            showEmptyView(no_document, false);
                            for(FileBean myBean : list){
                                // Sets the edit flag on every bean before the beans are added to
                                // the list.
                                myBean.setIsEdit(true);
                            }
                            // 改变数据并提醒Adapter
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // A full page of 10 keeps pull-up enabled. Fewer, for example 7, means
                            // the folder is exhausted, so only pull-down stays available.
                            if(list.size() < 10){
                                hasMore = false;
                                listView.setMode(Mode.PULL_FROM_START);
                            }else{
                                hasMore = true;
                                listView.setMode(Mode.BOTH);
                            }
                        } else {
                            // 显示外部空布局
                            showEmptyView(no_document, true);
                            // An empty first page shows the empty-folder view and stops further
                            // paging, but leaves the refresh mode as it was.
                            hasMore = false;
                        }
                    } else {
                        // A body without a response bean is treated as an error reply, and its
                        // error bean is only logged.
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

    /**
     * Handles replies for page 1 and later: new beans are appended and the existing list is not
     * cleared. An empty page toasts that there is no more data and stops paging.
     */
    private void handlePageSuccess(Context context, Message msg) {
        try {
            if(msg.obj != null) {
                if(msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean bean = response.getBody().getResponseBean();
                    if(bean != null) {
                        // 解析出要显示的列表
                        List<FileBean> list = DocumentListJson.getList(context, bean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if(list.size() > 0){
                            for(FileBean myBean : list){
                                myBean.setIsEdit(true);
                            }
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            if(list.size() < 10){
                                hasMore = false;
                                listView.setMode(Mode.PULL_FROM_START);
                            }else{
                                hasMore = true;
                                listView.setMode(Mode.BOTH);
                            }
                        } else {
                            hasMore = false;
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

    /**
     * Failure path shared by listing, rename, delete and share. Server error exceptions become
     * toasts chosen by server code.
     */
    private void handleFailure(Message msg) {
        if(msg.obj != null){
            if(msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException ex = (NSMeapHttpServerErrorException)msg.obj;

                int serverCode = ex.serverCode;
                String serverMessage = ex.message;
                String detail = ex.detail;
                // 已经有名称相同的文件夹
                if (serverCode == 1203) {
                    NSMeapToast.showToast(context, R.string.toast_same_name_1203);
                }
                // 已经有相同名称的文件
                else if (serverCode == 1204) {
                    NSMeapToast.showToast(context, R.string.toast_same_name_1204);
                }
                else if (serverCode == 1205) {
                    // Code 1205 shows the server's own message. Any other code shows code, message
                    // and detail joined together with no separators.
                    NSMeapToast.showToast(context, serverMessage);
                }
                else {
                    NSMeapToast.showToast(context, serverCode + serverMessage + detail);
                }
            } else {
                // Failure objects of any other type go to the two-argument handleFailure overload
                // inherited from DocumentBaseActivity.
                handleFailure(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always restarts at page 0 and re-enables both directions. The reply then
        // replaces the whole list through handleSuccess.
        page = 0;
        hasMore = true;
        listView.setMode(Mode.BOTH);
        sendRequest(page, filerId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number is raised before the request is sent. A failed reply lowers it again
        // through handler code 2.
        page++;
        NSMeapLogger.i("page :: " + page);
        if(hasMore){
            listView.setMode(Mode.BOTH);
            sendRequest(page, filerId);
        }else{
            // No request is sent here, so onRefreshComplete must be called directly to end the
            // refresh the user started, and the list is limited to pull-down only.
            hasMore = false;
            listView.onRefreshComplete();
            listView.setMode(Mode.PULL_FROM_START);
        }
    }

}
