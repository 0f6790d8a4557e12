/*
 * Lists the user's backups stored on the server. A tap restores one after confirmation, a swipe
 * deletes one, and a button starts a new backup. Every onResume calls initData, which shows a
 * progress dialog and requests findBackupFileList. Its callback parses each UserBackupFile into a
 * Backup in the staging list data and posts message 100. deleteBackup posts deleteBackupFile for
 * one id and reports back with message 300 or 400. The handler dismisses the progress dialog on
 * every message before acting on it.
 */
package com.alritro.nest.setting.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.setting.activity.adapter.BackupAdapter;
import com.alritro.nest.setting.bean.Backup;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.SwipMenuUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * <pre>
 * 备份与恢复activity
 * </pre>
 */
public class BackupRecoverActivity extends BasicActivity {

    /** 标题栏 */
    private TitleView mTitleView;
    /** 暂无备份时显示的布局 */
    private LinearLayout mNoBackupLayout;
    /** 新建备份按钮 */
    private Button mNewBackup;
    /** 备份与恢复的数据 */
    private List<Backup> mData = new ArrayList<Backup>();
    /** 滑动列表 */
    private SwipeMenuListView menuListView;
    /** 适配器 */
    private BackupAdapter mAdapter;
    /** 传递给handler的数组 */
    private List<Backup> data = new ArrayList<Backup>();
    /**
     * Set in onCreate with the pattern yyyy/MM/dd HH:mm. It turns each backup's millisecond
     * backupTime into text of the form year/month/day hour:minute, in the device's default time
     * zone.
     */
    private SimpleDateFormat formatter;
    /**
     * Created on the first initData call and reused on later resumes. It is null until then, which
     * is why the handler checks it before dismissing.
     */
    private ProgressDialog nsMeapProgressDialog;

    /**
     * Message codes: 100 means the list was loaded (possibly empty), 200 means the load failed,
     * 300 means a delete succeeded with msg.obj holding the swiped Backup, and 400 means a delete
     * failed. All list and view changes go through here rather than the network callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //关闭进度框
            if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                // This also runs for delete results, which never show the dialog; the isShowing
                // check makes it do nothing in that case.
                nsMeapProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 100:
                    // The callback fills data, and it is copied into mData, the list the adapter
                    // holds. An empty result empties the list and shows the placeholder layout.
                    if (data != null && data.size() > 0) {
                        // Clearing first makes the reply replace the whole list, so rows removed
                        // elsewhere disappear and no row appears twice.
                        mData.clear();
                        mData.addAll(data);
                        mAdapter.notifyDataSetChanged();
                        mNoBackupLayout.setVisibility(LinearLayout.GONE);
                    } else {
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                        mNoBackupLayout.setVisibility(LinearLayout.VISIBLE);
                    }
                    break;
                case 200:
                    // On a failed load only a toast is shown; the rows already listed stay as they
                    // were.
                    NSMeapToast.showToast(BackupRecoverActivity.this, R.string.get_backup_failed);
                    break;
                case 300:
                    // msg.obj is the Backup that was swiped; its row is found by id, so a reload or
                    // another delete in between does not change which row is removed.
                    for (int i = mData.size() - 1; i >= 0; i--) {
                        // Walking backwards keeps the indexes of rows not yet checked valid as
                        // rows are removed. Every row with a matching id is removed, not only the
                        // first.
                        if (mData.get(i).getId().equals(((Backup) msg.obj).getId())) {
                            mData.remove(i);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 400:
                    // A failed delete removes nothing; the list is only redrawn with every row in
                    // place.
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_recover);
        formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means a backup created from the new-backup flow appears when
        // the user comes back here.
        initData();
    }

    /**
     * <pre>
     * 直接设置控件属性
     * </pre>
     */
    private void initView() {
        // 设置标题栏
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.backup_recover);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        // 初始化暂无备份界面
        mNoBackupLayout = (LinearLayout) findViewById(R.id.backup_recover_no_backup);

        // 初始化列表数据
        menuListView = (SwipeMenuListView) findViewById(R.id.backup_recover_listview);
        // 显示列表数据
        mAdapter = new BackupAdapter(BackupRecoverActivity.this, mData);
        // The adapter holds this same mData instance, so the handler's clear and addAll change
        // what it shows. Replacing mData with a new list would detach it from the adapter.
        menuListView.setAdapter(mAdapter);
        // 点击列表中的每一项 恢复备份数据
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped row's Backup is taken now, so a reload or delete before the user
                // confirms does not change which backup is restored.
                final Backup backup = mData.get(position);
                // Nothing is restored here. Confirming only opens RecoverActivity, and cancelling
                // just dismisses the dialog.
                new AlertDialog.Builder(BackupRecoverActivity.this)
                        .setTitle(R.string.clean_cache_prompt_title).setMessage(R.string.recover_confirm)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(BackupRecoverActivity.this, RecoverActivity.class);
                                // The Backup is cast to Serializable to go in the extra under the
                                // key "Backup".
                                intent.putExtra("Backup", (Serializable) backup);
                                AppManager.getAppManager().startActivity(BackupRecoverActivity.this, intent,
                                        mTitleView.getTitle());
                            }
                        }).setNegativeButton(R.string.cancel, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 删除
                SwipMenuUtils.addDeleteMenu(BackupRecoverActivity.this, menu);
            }
        };
        menuListView.setMenuCreator(creator);
        // 滑动列表点击进行操作
        menuListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                        // 删除该条备份
                        deleteBackup(mData.get(position).getId(), position);
                        return true;
                    }
                });
        // 新建备份按钮
        mNewBackup = (Button) findViewById(R.id.backup_recover_new);
        mNewBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New backups start at BackupActivity, where the user picks what to include. When
                // the user returns, onResume reloads this list.
                Intent intent = new Intent(BackupRecoverActivity.this,
                        BackupActivity.class);
                AppManager.getAppManager().startActivity(BackupRecoverActivity.this, intent,
                        mTitleView.getTitle());
            }
        });
    }

    /**
     * <pre>
     * 初始化数据
     * </pre>
     */
    private void initData() {
        // The same dialog is reused across resumes. Its message and cancelable flag are set again
        // before each show.
        if (nsMeapProgressDialog == null) {
            nsMeapProgressDialog = new ProgressDialog(this);
        }
        nsMeapProgressDialog.setMessage(getString(R.string.loading));
        // Being cancelable, the dialog can be hidden with the back key while the request
        // continues. The reply still reaches the handler.
        nsMeapProgressDialog.setCancelable(true);
        nsMeapProgressDialog.show();
        // 获取备份
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest
                .setUrl(UcManager.getInstance(BackupRecoverActivity.this).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        // The list request carries the service from UcManager.INTERFACE, the method name and the
        // device id in the head. The body carries the company id and SSO ticket.
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("findBackupFileList"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(this)));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(NSIMService.getInstance(this).getCompanyId()));
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(this).getSSoTicket()));
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead responsehead = response.getHead();
                    int code = responsehead.getCode().getValue();
                    // Message 100 is posted only for code 0 with a body and a response bean. Other
                    // replies post nothing and leave the list unchanged.
                    if (code == 0) {
                        Log.e("get_backup", "success");
                        if (response.getBody() != null
                                && response.getBody().getResponseBean() != null) {
                            // data is emptied here and refilled from the server's list, if it
                            // sends one, before message 100 hands it to the handler.
                            data.clear();
                            DataBean userBackupFiles = response.getBody()
                                    .getResponseBean()
                                    .getDataBean("userBackupFiles");
                            if (userBackupFiles != null) {
                                List<DataBean> datas = userBackupFiles
                                        .getListDataBean("UserBackupFile");
                                if (datas != null) {
                                    for (DataBean bean : datas) {
                                        // Each server entry becomes one Backup, with its id, total
                                        // size, formatted backup time, and fileInfo as the
                                        // description.
                                        Backup backup = new Backup();
                                        backup.setId((String) bean
                                                .getEndpointValue("id"));
                                        // fileTotalSize and backupTime are cast to Long, so both
                                        // must arrive as long values. backupTime is taken as
                                        // milliseconds when formatted.
                                        backup.setSize((Long) bean
                                                .getEndpointValue("fileTotalSize"));
                                        backup.setTime(formatter.format((Long) bean
                                                .getEndpointValue("backupTime")));
                                        backup.setDescrib((String) bean
                                                .getEndpointValue("fileInfo"));
                                        data.add(backup);
                                    }
                                    handler.sendEmptyMessage(100);
                                } else {
                                    // When the server sends no file list, there are no backups:
                                    // data stays empty, and the handler shows the placeholder.
                                    handler.sendEmptyMessage(100);
                                }
                            } else {
                                // A reply with no userBackupFiles bean also counts as an empty
                                // list, so the placeholder is shown.
                                handler.sendEmptyMessage(100);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                    // Message 200 still reaches the handler, which dismisses the progress dialog
                    // and shows a toast.
                    handler.sendEmptyMessage(200);
                    Log.e("get_backup", "false");
                }
            });
        } catch (Exception e) {
            // An exception while posting the request is only printed, and no message is sent.
            e.printStackTrace();
        }

    }

    /**
     * <pre>
     * 删除备份
     * </pre>
     *
     * @param backId   备份id
     * @param position 备份所在list中的下标
     */
    private void deleteBackup(String backId, final int position) {
        // The row's Backup is captured before the request is sent, and position is not used after
        // this line.
        final Backup backup = mData.get(position);
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest
                .setUrl(UcManager.getInstance(BackupRecoverActivity.this).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("deleteBackupFile"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(this)));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(NSIMService.getInstance(this).getCompanyId()));
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(this).getSSoTicket()));
        // The file to delete is named by backupFileId. The request also carries the same company
        // id, SSO ticket and device id as the list request.
        body.putParameter("backupFileId", StringEndpoint.get(backId));
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    // A reply with a nonzero code sends no message, so the row stays in the list.
                    if (code == 0) {
                        Log.e("delete_backup", "success");
                        Message msg = handler.obtainMessage();
                        msg.what = 300;
                        // The Backup at the index captured when the row was swiped travels to the
                        // handler in msg.obj.
                        msg.obj = backup;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
                    Log.e("delete_backup", "false");
                    // Message 400 removes nothing, so the swiped row stays listed.
                    handler.sendEmptyMessage(400);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
