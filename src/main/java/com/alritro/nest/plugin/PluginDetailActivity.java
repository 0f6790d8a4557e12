/*
 * Shows one plugin's details and drives a single progress button through download, pause and
 * resume, install, update and uninstall. The plugin bean comes from the launching intent, and
 * download progress lives in downloadBean. initDownState seeds it from the download database, then
 * mChangeListener callbacks from the bound download service keep it current. updateView works out
 * the button status from the installed flag, isUpdate and the download state. It runs again when
 * the plugin manager's service connects, when a download succeeds, and when a package-added or
 * package-removed broadcast matches this plugin's appkey.
 */
package com.alritro.nest.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.morgoo.droidplugin.pm.PluginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.nest.plugin.dao.PluginDao;
import com.alritro.nest.plugin.service.NSMeapDownLoadService;
import com.alritro.nest.view.MobileDataAlertDialogHelper;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.plugin.bridge.bean.BridgePluginBean;
import com.alritro.rmad.R;

import java.io.File;
import java.util.List;

/**
 * 插件详情
 */
public class PluginDetailActivity extends BasicActivity implements ServiceConnection {
    /**
     * Plugin being shown, read from the "key_plugin" extra; when null, updateView, initDownState
     * and button clicks do nothing. Its intalling and isUpdate flags are changed here and saved by
     * the broadcast receiver.
     */
    private BridgePluginBean pluginBean;
    private DisplayImageOptions options;
    private ImageView app_image;
    private TextView app_name;
    private TextView app_is_installed;
    private TextView app_des;
    /**
     * Same object as this, assigned in onCreate and used as the Context for database paths and
     * dialogs.
     */
    private Activity content;

    private Intent serviceIntent;
    /**
     * Stays null until DownLoadServiceConnection connects; the button click handler only logs
     * while it is null.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * State codes used in this class: 1 initial, 2 downloading or waiting, 4 finished, 5 paused.
     * initDownState replaces this object with the database record when one exists.
     */
    private NSMeapDownloadBean downloadBean = new NSMeapDownloadBean();
    private DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();
    /**
     * Created with the activity on the main thread; the download callbacks post their view changes
     * through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Read from the "plugin_is_local" extra, defaulting to false.
     */
    private boolean isLocal;
    private RoundProgressBar round_progress_bar;
    private TitleView mTitleView;
    private MyBroadcastReceiver mMyBroadcastReceiver = new MyBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_detail);
        // Registers the activity itself, so its onServiceConnected reruns updateView once
        // PluginManager's service connects.
        PluginManager.getInstance().addServiceConnection(this);
        mMyBroadcastReceiver.registerReceiver(this);
        content = this;
        initView();
        pluginBean = (BridgePluginBean) getIntent().getSerializableExtra("key_plugin");
        isLocal = getIntent().getBooleanExtra("plugin_is_local", false);
        serviceIntent = new Intent(this, NSMeapDownLoadService.class);
        // The service is started before binding, so it keeps running after onDestroy unbinds.
        content.startService(serviceIntent);
        content.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        // Binding completes later, so downloadBinder is still null here and initDownState skips
        // listener registration; DownLoadServiceConnection adds the listener once bound.
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.getInstance().removeServiceConnection(this);
        mMyBroadcastReceiver.unregisterReceiver(this);
        unbindService(serviceConnection);
    }

    private void updateView() {
        // Must run first because every status choice below reads downloadBean's state.
        initDownState();
        if (pluginBean != null) {
            // Installed status is queried again from PluginManager on each refresh instead of
            // being taken from the intent's bean.
            pluginBean.intalling = checkInstalled(pluginBean.appkey);
            // 判断是否是本地插件
            if (isLocal) {
                app_name.setText(pluginBean.pluginName);
                app_des.setText("插件简介：" + pluginBean.getDesc());
                ImageLoader.getInstance().displayImage(pluginBean.getIcon(), app_image, options);
            } else {
                app_name.setText(pluginBean.pluginName);
                app_des.setText("插件简介：" + pluginBean.getDesc());
                ImageLoader.getInstance().displayImage(pluginBean.getIcon(), app_image, options);
            }

            // 判断该插件是否安装
            if (pluginBean.intalling) {
                // 判断该插件是否有最新版本
                if (pluginBean.isUpdate) {
                    // Installed with an update available: a paused download (5) shows
                    // DOWN_CONTINUE, and any other state shows UPDATE.
                    if (downloadBean.getState() == 5) {
                        setButtonBackgroundAndTextColor(round_progress_bar, ProgressStatus.DOWN_CONTINUE);
                    } else {
                        setButtonBackgroundAndTextColor(round_progress_bar, ProgressStatus.UPDATE);
                    }
                } else {
                    // Set directly, without copying progress values from downloadBean.
                    round_progress_bar.setStatus(ProgressStatus.UNINSTALL);
                }
                app_is_installed.setText("已安裝");

            } else {
                app_is_installed.setText("未安裝");
                // Not installed: state 4 offers INSTALL, 5 offers DOWN_CONTINUE, and 1 or 2 fall
                // to DOWN.
                if (downloadBean.getState() == 4) {// 下载完毕
                    setButtonBackgroundAndTextColor(round_progress_bar, ProgressStatus.INSTALL);
                } else if (downloadBean.getState() == 5) { // 下载暂停
                    setButtonBackgroundAndTextColor(round_progress_bar, ProgressStatus.DOWN_CONTINUE);
                } else {
                    setButtonBackgroundAndTextColor(round_progress_bar, ProgressStatus.DOWN);
                }
            }
        }
    }

    private void initView() {
        app_image = (ImageView) findViewById(R.id.app_image);
        app_name = (TextView) findViewById(R.id.app_name);
        app_is_installed = (TextView) findViewById(R.id.app_is_installed);
        app_des = (TextView) findViewById(R.id.app_des);
        round_progress_bar = (com.alritro.nest.market.view.RoundProgressBar) findViewById(R.id.round_progress_bar);
        round_progress_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installed with an update goes to downloadApk, installed without one asks to
                // uninstall, and not installed goes to downloadApk.
                if (downloadBinder != null && pluginBean != null) {
                    if (checkInstalled(pluginBean.appkey)) {
                        if(pluginBean.isUpdate){
                            downloadApk();
                        }else{
                            doUninstall(pluginBean.getPluginName(), pluginBean.appkey);
                        }

                    } else {
                        downloadApk();
                    }
                } else {
                    NSMeapLogger.e("downloadBinder is null.");
                }
            }
        });
        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setTitle("扩展件详情");
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // The same placeholder icon is used for an empty URI, a failed load and a pending load;
        // the loaded icon gets corner radius 20.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_expend)
                .showImageOnFail(R.drawable.icon_expend).showImageOnLoading(R.drawable.icon_expend)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
    }

    private void downloadApk() {
        if (pluginBean == null) {
            return;
        }
        String url = pluginBean.getApk();
        // An empty APK URL, or a tap that FastClick.isFast judges too quick, is ignored.
        if (TextUtils.isEmpty(url) || FastClick.isFast()) {
            return;
        }
        // State 1 or 5 checks the network and then starts or resumes, state 2 stops (onStop then
        // sets 5), and state 4 installs the saved file. Any other state does nothing.
        switch (Integer.valueOf(downloadBean.getState())) {
            case 1:
            case 5:
                isContinue(content, url);
                break;
            case 2:
                downloadBinder.stopDownLoad(url);
                break;
            case 4:
                try {
                    // Installs from the file path recorded in downloadBean. Result -100001 shows
                    // the too-many-permissions message, INSTALL_SUCCEEDED shows completion, and
                    // any other value shows failure.
                    int re = PluginManager.getInstance().installPackage(downloadBean.getSavePath(), 0);
                    String resu = re == -100001 ? "安装失败，文件请求的权限太多"
                            : (re == PluginManager.INSTALL_SUCCEEDED ? "安装完成" : "安装失败");
                    Toast.makeText(getActivity(), resu, Toast.LENGTH_SHORT).show();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 初始化下载的状态
     */
    private void initDownState() {
        if (pluginBean != null) {

            // Looks up the download record by the plugin's APK URL in the database at the default
            // database path.
            NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(content,
                    FilePathUtil.getDefaultDataBasePath(content)).getDownLoadBeanByUrl(pluginBean.getApk());
            if (dbBean != null) {
                // 存在表里面
                downloadBean = dbBean;
                NSMeapLogger.i("downloadBean.getState():::::" + downloadBean.getState());
            } else {
                // With no record, the current object is kept and reset to the initial state 1.
                downloadBean.setState(1);
            }
            // Name and URL are always overwritten from the plugin, even on a loaded record.
            downloadBean.setFileName(pluginBean.getPluginName());
            downloadBean.setUrl(pluginBean.getApk());
            if (downloadBinder != null) {
                downloadBinder.addNSMeapOnStateChangeListener(pluginBean.getApk(), mChangeListener);

            }
        }
    }

    private void startDownload(String url) {
        if (pluginBean != null) {
            // Expects downloadBinder to be bound; the click handler checked this before reaching
            // downloadApk.
            downloadBinder.addNSMeapOnStateChangeListener(url, mChangeListener);
            // Target path is the default download directory plus a separator plus the plugin name;
            // false and the bean are passed through to the binder.
            downloadBinder.startDownLoadByUrl(url, FilePathUtil.getDefaultDownLoadPath(content) + File.separator
                    + pluginBean.getPluginName(), false, pluginBean);
        }
    }

    /**
     * Returns true only when appkey equals the packageName of a package from PluginManager; an
     * empty or null appkey, or a RemoteException, gives false.
     */
    private boolean checkInstalled(String appkey) {
        boolean installed = false;
        if (!TextUtils.isEmpty(appkey)) {
            try {
                List<PackageInfo> infos = PluginManager.getInstance().getInstalledPackages(0);
                for (PackageInfo info : infos) {
                    if (appkey.equals(info.packageName)) {
                        installed = true;
                        break;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return installed;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        updateView();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    private class DownLoadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("download service ------" + service);
            // Cast is assumed to match NSMeapDownLoadService's binder type.
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;

            if (downloadBinder != null && pluginBean != null) {
                // Without an APK URL no listener is registered.
                if (TextUtils.isEmpty(pluginBean.getApk())) {
                    return;
                }
                String url = pluginBean.getApk();
                downloadBinder.addNSMeapOnStateChangeListener(url, mChangeListener);

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");

            // On an unexpected disconnect, asks the last binder to stop every download.
            if (downloadBinder != null) {
                downloadBinder.stopAllDownLoad();
            }
        }

    }

    private void setButtonBackgroundAndTextColor(RoundProgressBar curView, ProgressStatus status) {
        // Progress is copied only when the state is not the initial 1. Every caller passes
        // round_progress_bar as curView, so both names refer to the same view.
        if (downloadBean.getState() != 1) {// 不是初始装态
            round_progress_bar.setMax(downloadBean.getAllSize());
            round_progress_bar.setProgress(downloadBean.getProgress());
        }
        curView.setStatus(status);
    }

    /**
     * Asks for confirmation; the destructive action sits on the negative button, and the neutral
     * button has no listener, so it only dismisses. The view is not refreshed here; the receiver
     * refreshes it when a matching PACKAGE_REMOVED broadcast arrives.
     */
    private void doUninstall(String title, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PluginDetailActivity.this.getActivity());
        builder.setTitle("警告，你确定要删除么？");
        builder.setMessage("警告，你确定要删除" + title + "么？");
        builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion is attempted only while PluginManager is connected; otherwise the user
                // sees a not-connected toast.
                if (!PluginManager.getInstance().isConnected()) {
                    Toast.makeText(PluginDetailActivity.this.getActivity(), "服务未连接", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        PluginManager.getInstance().deletePackage(packageName, 0);
                        Toast.makeText(PluginDetailActivity.this.getActivity(), "删除完成", Toast.LENGTH_SHORT).show();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setNeutralButton("取消", null);

        builder.show();
    }

    /**
     * State writes happen directly in each callback, while view changes are posted through
     * mHandler to run on the main thread.
     */
    private DataTransferThread.NSMeapOnStateChangeListener mChangeListener = new DataTransferThread.NSMeapOnStateChangeListener() {

        @Override
        public void onWaiting(String url) {
            // Waiting counts as state 2 without changing the view, so a tap during waiting stops
            // the download.
            downloadBean.setState(2);
        }

        @Override
        public void onStart(String url, String fileToken) {
            downloadBean.setState(2);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    round_progress_bar.setStatus(ProgressStatus.DOWN_LOADING);
                }
            });
        }

        @Override
        public void onLoading(String url, final int total, final int progress, int rate) {
            downloadBean.setState(2);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Max is set before progress so the bar scales, for example total 2048 and
                    // progress 512 draws a quarter.
                    round_progress_bar.setMax(total);
                    round_progress_bar.setProgress(progress);
                    round_progress_bar.setStatus(ProgressStatus.DOWN_LOADING);
                }
            });
        }

        @Override
        public void onStop(String url) {
            downloadBean.setState(5);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    round_progress_bar.setStatus(ProgressStatus.DOWN_CONTINUE);
                }
            });
        }

        @Override
        public void onSuccess(String url, String filePath, String fileToken) {
            // After marking 4, updateView recomputes the button, which shows INSTALL for a plugin
            // that is not installed.
            downloadBean.setState(4);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    round_progress_bar.setStatus(ProgressStatus.INSTALL);
                    updateView();
                }
            });
        }

        @Override
        public void onFailure(String url, String error) {
            // Failure resets to 1 but shows DOWN_CONTINUE; the next tap, seeing 1, goes through
            // the network check and starts the download again.
            downloadBean.setState(1);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    round_progress_bar.setStatus(ProgressStatus.DOWN_CONTINUE);
                }
            });
        }
    };

    /**
     * Listens for the plugin package added and removed actions with the "package" scheme; the data
     * URI's authority carries the package name.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        void registerReceiver(Context con) {
            IntentFilter f = new IntentFilter();
            f.addAction("com.morgoo.doirplugin.PACKAGE_ADDED");
            f.addAction("com.morgoo.doirplugin.PACKAGE_REMOVED");
            f.addDataScheme("package");
            con.registerReceiver(this, f);
        }

        void unregisterReceiver(Context con) {
            con.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose package name equals this plugin's non-null appkey are handled.
            if ((pluginBean != null) && (pluginBean.appkey != null)
                    && pluginBean.appkey.equals(intent.getData().getAuthority())) {
                if ("com.morgoo.doirplugin.PACKAGE_ADDED".equals(intent.getAction())) {
                    try {
                        getActivity().getPackageManager();
                        String pkg = intent.getData().getAuthority();
                        // An exception from these calls skips the flag changes, the save and the
                        // refresh.
                        PluginManager.getInstance().getPackageInfo(pkg, 0);
                        // An install clears the pending update, saves the bean through PluginDao
                        // and refreshes the button.
                        pluginBean.intalling = true;
                        pluginBean.isUpdate = false;
                        PluginDao.saveOrUpdate(context, pluginBean);
                        updateView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("com.morgoo.doirplugin.PACKAGE_REMOVED".equals(intent.getAction())) {
                    intent.getData().getAuthority();
                    // Removal clears the installed flag, deletes the stored row by appkey and
                    // refreshes.
                    pluginBean.intalling = false;
                    PluginDao.deleteByKey(context, pluginBean.appkey);
                    updateView();
                }
            }
        }
    }

    private void isContinue(Context context, final String url) {
        // MobileDataAlertDialogHelper.check decides whether to proceed: onNext starts the
        // download, and onNoNetwork shows a failure hint passed to dismissDialogAfterOneSecond.
        MobileDataAlertDialogHelper.check(context, new MobileDataAlertDialogHelper.AbstractOperationListener() {

            @Override
            public void onNext() {
                startDownload(url);
            }

            @Override
            public void onNoNetwork() {
                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
            }
        });
    }

}
