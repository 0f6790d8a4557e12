/*
 * Shows the download list in edit mode. It loads every download record from the download helper's
 * table, runs the records through FileBeanStatusClassifier and shows them in a
 * DocumentDownloadAdapter. Row taps, onEdit and the share and delete buttons all read or write one
 * selection map keyed by download URL. Delete asks for confirmation in a dialog, removes the
 * selected records and reloads the list. Share turns the selected records into FileBeans and
 * offers WeChat, sharing to chosen contacts through DocumentRequest, or a plain-text chooser of
 * download links. Share-request results come back through the Handler field.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.alritro.UcManager;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.document.activity.EditTransferListActivity;
import com.alritro.nest.document.activity.adapter.DocumentDownloadAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.bean.ShareBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.utils.FileBeanStatusClassifier;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.share.onekeyshare.OnekeyShare;
import com.alritro.nest.share.onekeyshare.OnekeyShareTheme;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself is the click and item-click listener for its buttons and list, so onClick
 * and onItemClick below receive those events.
 */
public class EditTransferDownloadListFragment extends DocumentFragment {

    private Context context;

    private ListView list_document_download;

    private TextView button_share;

    private TextView button_delete;

    /**
     * Rebuilt on every share-button click by initShareDialog, so it always holds a snapshot of the
     * selection at that click.
     */
    private ShareDialog mDialog;

    private DocumentDownloadAdapter adapter;

    /**
     * 缓存表的管理类
     */
    private NSMeapDownloadHelper downloadHelper;

    /**
     * 数据表的集合
     */
    private List<NSMeapDownloadBean> downloadBeanList = new ArrayList<>();

    /**
     * Selection state keyed by download URL, where true means checked. Entries set to false stay
     * in the map, and the map is emptied only after a confirmed delete. Delete and share use only
     * the true entries.
     */
    private Map<String, Boolean> mapFileBean = new HashMap<>();

    private Map<String, ShareBean> mapPage = new HashMap<>();

    /**
     * Per-user directory built in onCreate as the app path + "/document/" + user id + "/".
     */
    protected String savePath = "";

    /**
     * Receives messages from DocumentRequest.createShareFiler, which is given this handler in the
     * contact-share callback; returning false leaves the message to the Handler's own
     * handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // what 17 shows the share-success toast.
            case 17:
                NSMeapToast.showToast(context, R.string.toast_document_share_success);
                break;
            // what 18 hands the message to handleFailure; any other value is ignored.
            case 18:
                handleFailure(context, msg);
                break;
            default:
                break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context for toasts, dialogs, adapters and the classifier, so
        // these calls need the fragment to be attached.
        context = getActivity();
        String userId = NSIMService.getInstance(context).getNid();
        savePath = FilePathUtil.getAppPath(context) + "/document/" + userId + "/";
        // 创建目录
        File file = new File(savePath);
        // mkdirs also creates any missing parent directories of the per-user path.
        if (!file.exists()) {
            file.mkdirs();
        }
        // The helper is bound to the database path from UcManager; every list, lookup and delete
        // in this class goes through it.
        downloadHelper = NSMeapDownloadHelper.getInstance(context, UcManager.getInstance(context).getDatabasePath());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_download_list_edit, container, false);
        list_document_download = (ListView) view.findViewById(R.id.list_document_download);
        // 分享
        button_share = (TextView) view.findViewById(R.id.button_share);
        // 删除
        button_delete = (TextView) view.findViewById(R.id.button_delete);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        button_share.setOnClickListener(this);
        button_delete.setOnClickListener(this);
        // Loads the raw records and replaces them with the classifier's output, so the adapter
        // only ever sees the classified list.
        List<NSMeapDownloadBean> beanList = downloadHelper.getAllDownloadBean();
        downloadBeanList = FileBeanStatusClassifier.getClassifiedDownloadList(context, beanList);
        adapter = new DocumentDownloadAdapter(context, downloadBeanList);
        list_document_download.setAdapter(adapter);
        list_document_download.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NSMeapLogger.i("onResume");
        // Reloads from the table on every resume so records changed while the fragment was hidden
        // show up. mapFileBean is not reset here, so earlier selections keep their map entries.
        List<NSMeapDownloadBean> beanList = downloadHelper.getAllDownloadBean();
        downloadBeanList = FileBeanStatusClassifier.getClassifiedDownloadList(context, beanList);
        adapter = new DocumentDownloadAdapter(context, downloadBeanList);
        list_document_download.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static flag on TransferDownloadListDocumentFragment when this editor is
        // destroyed.
        TransferDownloadListDocumentFragment.isCurrentFragment = false;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = adapter.getItemViewType(position);
        NSMeapLogger.i("type= " + type);
        NSMeapDownloadBean downloadBean = adapter.getItem(position);
        // Rows whose total size is -1 ignore taps completely: their checkbox is not toggled and no
        // map entry is written.
        if (-1 != downloadBean.getAllSize()) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_download_checkbox);
            checkBox.setChecked(!checkBox.isChecked());
            // The checkbox on the tapped row view is flipped first, and its new state is then
            // stored under the record's URL.
            mapFileBean.put(downloadBean.getUrl(), checkBox.isChecked());
            List<NSMeapDownloadBean> list = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : mapFileBean.entrySet()) {
                NSMeapLogger.i("key= " + entry.getKey() + " , value= " + String.valueOf(entry.getValue()));
                if (mapFileBean.get(entry.getKey())) {
                    NSMeapDownloadBean downloadBean2 = downloadHelper.getDownLoadBeanByUrl(entry.getKey());
                    list.add(downloadBean2);
                }
            }
            NSMeapLogger.i("list.size() :: " + list.size());
            // Counts only the displayed rows with a known size, since those are the only rows a
            // tap can select. For example, with 3 rows where one has size -1 and the other 2 are
            // checked, the counts are 2 of 2, so the title switches to the deselect text.
            int selectableCount = 0;
            int checkedCount = 0;
            for (NSMeapDownloadBean item : downloadBeanList) {
                if (-1 != item.getAllSize()) {
                    selectableCount++;
                    if (Boolean.TRUE.equals(mapFileBean.get(item.getUrl()))) {
                        checkedCount++;
                    }
                }
            }
            // The title toggle offers "select all" unless every selectable displayed row is
            // checked.
            if (checkedCount != selectableCount) {
                EditTransferListActivity.mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
            } else {
                EditTransferListActivity.mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_share:
            // The dialog is rebuilt before showing so its file list matches the current selection.
            initShareDialog();
            mDialog.show();
            break;
        case R.id.button_delete:
            List<NSMeapDownloadBean> list = new ArrayList<NSMeapDownloadBean>();
            for (Map.Entry<String, Boolean> entry : mapFileBean.entrySet()) {
                NSMeapLogger.i("key= " + entry.getKey() + " , value= " + String.valueOf(entry.getValue()));
                // Each checked URL is looked up again in the table. A URL with no record yields
                // null, which still counts toward the size check but is skipped at deletion.
                if (mapFileBean.get(entry.getKey())) {
                    NSMeapDownloadBean downloadBean2 = downloadHelper.getDownLoadBeanByUrl(entry.getKey());
                    list.add(downloadBean2);
                }
            }
            NSMeapLogger.i("list.size() :: " + list.size());
            if (list.size() > 0) {
                showDialogDelete(context, list);
            } else {
                NSMeapToast.showToast(context, R.string.toast_document_select_delete);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 删除文件弹出框显示的方法
     * @param context 上下文
     * @param list 列表
     */
    private void showDialogDelete(Context context, final List<NSMeapDownloadBean> list) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_delete_title)
                .setMessage(R.string.dialog_delete_message)
                .setPositiveButton(R.string.dialog_delete_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the table record for each URL is removed through the helper; null
                        // lookups are skipped.
                        for (NSMeapDownloadBean bean : list) {
                            if (bean != null) {
                                // 删除缓存
                                downloadHelper.deleteDownLoadBeanByUrl(bean.getUrl());
                            }
                        }
                        // All selections are dropped after deletion, including any still pointing
                        // at the removed URLs.
                        mapFileBean.clear();
                        // Reloads, classifies and sets a new adapter, so the list shows the table
                        // as it is after the deletes.
                        downloadBeanList = downloadHelper.getAllDownloadBean();
                        downloadBeanList = FileBeanStatusClassifier.getClassifiedDownloadList(context, downloadBeanList);
                        adapter = new DocumentDownloadAdapter(context, downloadBeanList);
                        list_document_download.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_delete_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 初始化分享对话框的方法
     */
    private void initShareDialog() {
        // Final so the dialog callbacks below can share this list. It holds one FileBean per
        // checked URL that still has a record.
        final List<FileBean> fileBeanList = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : mapFileBean.entrySet()) {
            if (mapFileBean.get(entry.getKey())) {
                NSMeapDownloadBean downloadBean2 = downloadHelper.getDownLoadBeanByUrl(entry.getKey());
                if (downloadBean2 == null) {
                    continue;
                }
                FileBean bean = new FileBean();
                // This local savePath is the record's own file path and hides the field of the
                // same name.
                String savePath = downloadBean2.getSavePath();
                String fileName;
                // The file name is the text after the last "//" if one is present, otherwise after
                // the last "/". For example, "/sd/doc//report.pdf" gives start 9 and "report.pdf".
                // With no path at all, the record's stored file name is used.
                if (savePath != null) {
                    int start = 0;
                    if (savePath.contains("//")) {
                        start = savePath.lastIndexOf("//") + 2;
                    } else if (savePath.contains("/")) {
                        start = savePath.lastIndexOf("/") + 1;
                    }
                    fileName = savePath.substring(start, savePath.length());
                } else {
                    fileName = downloadBean2.getFileName();
                }
                bean.setName(fileName);
                bean.setSize(downloadBean2.getAllSize());
                // The URL must contain "token="; the token is the text after its first occurrence,
                // up to any second occurrence.
                bean.setFileToken(entry.getKey().split("token=")[1]);
                fileBeanList.add(bean);
            }
        }

        mDialog = new ShareDialog(getActivity());
        mDialog.setMulClick(new ShareDialog.MulClick() {
            @Override
            public void wechat() {
                // WeChat sharing goes through showShare and does not use fileBeanList.
                shareWeChat();
            }

            @Override
            public void qq() {

            }

            @Override
            public void email() {

            }

            @Override
            public void contact() {
                // The callback is stored in the static RmadApplication.selectSuccess before
                // SelectUserActivity starts. For a non-empty user list it passes the files, the
                // users and this fragment's handler to DocumentRequest.createShareFiler; an empty
                // list gives a toast instead.
                if (fileBeanList.size() > 0) {
                    // 选择联系人后创建分享
                    RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {
                        @Override
                        public void doNext(List<User> users) {
                            if (users.size() > 0) {
                                DocumentRequest.createShareFiler(context, handler, fileBeanList, users);
                            } else {
                                NSMeapToast.showToast(context, R.string.toast_document_select_share_to_somebody);
                            }
                        }
                    };
                    Intent intent = new Intent(context, SelectUserActivity.class);
                    AppManager.getAppManager().startActivity(getActivity(), intent, "");
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_share);
                }
            }

            @Override
            public void more() {
                if (fileBeanList.size() > 0) {
                    String url = "";
                    // Builds one download link per file and joins them with a blank line. Two
                    // files give "link1\n\nlink2"; the first link is not prefixed because url is
                    // still empty.
                    for (FileBean fileBean : fileBeanList) {
                        if (url.equals("")) {
                            url = DocumentBaseActivity.getFileDownloadUrl(context, fileBean.getFileToken(), "");
                        } else {
                            url = url + "\n\n"
                                    + DocumentBaseActivity.getFileDownloadUrl(context, fileBean.getFileToken(), "");
                        }
                    }
                    shareMore(url);
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_share);
                }
            }

            @Override
            public void copy() {

            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 微信分享
     */
    private void shareWeChat() {
        showShare(context, Wechat.NAME, false);
    }

    /**
     * 一键分享
     * @param context 上下文
     * @param platformToShare 分享平台
     * @param showContentEdit 是否显示内容编辑
     */
    public void showShare(Context context, String platformToShare, boolean showContentEdit) {
        final OnekeyShare oks = new OnekeyShare();
        // Silent mode is the inverse of showContentEdit. shareWeChat passes false, so that share
        // runs silently.
        oks.setSilent(!showContentEdit);
        // With a null platform no platform is preset on the share.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.show(context);
    }

    /**
     * Sends the text as a text/plain ACTION_SEND through the system chooser, so the user picks the
     * receiving app.
     */
    private void shareMore(String shareContent) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // 添加分享内容标题
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "来自文档分享");
        // 添加分享内容
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        startActivity(Intent.createChooser(shareIntent, "请选择要分享到的软件"));
    }

    /**
     * Marks every record in the table as selected (true) or unselected (false) and writes that
     * value into mapFileBean under each URL. Unlike a tap, this also covers records whose size is
     * -1. The same beans, with their edit flag set, are then classified and given to a new
     * adapter.
     */
    public void onEdit(boolean isAll) {
        if (isAll) {
            List<NSMeapDownloadBean> beanList = downloadHelper.getAllDownloadBean();
            for (NSMeapDownloadBean downloadBean : beanList) {
                downloadBean.setEdit(true);
                mapFileBean.put(downloadBean.getUrl(), downloadBean.isEdit());
            }
            downloadBeanList = FileBeanStatusClassifier.getClassifiedDownloadList(context, beanList);
            adapter = new DocumentDownloadAdapter(context, downloadBeanList);
            list_document_download.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            NSMeapLogger.i("全选");
        } else {
            List<NSMeapDownloadBean> beanList = downloadHelper.getAllDownloadBean();
            for (NSMeapDownloadBean downloadBean : beanList) {
                downloadBean.setEdit(false);
                mapFileBean.put(downloadBean.getUrl(), downloadBean.isEdit());
            }
            downloadBeanList = FileBeanStatusClassifier.getClassifiedDownloadList(context, beanList);
            adapter = new DocumentDownloadAdapter(context, downloadBeanList);
            list_document_download.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            NSMeapLogger.i("全不选");
        }
    }
}
