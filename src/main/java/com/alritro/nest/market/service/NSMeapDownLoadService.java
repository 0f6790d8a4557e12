/*
 * Runs market app downloads in a bound Android service and then processes each finished file
 * according to the app's technology type. Clients bind to get the shared DownloadBinder, register
 * per-URL listeners and call startDownLoadByUrl. Each URL gets one NSMeapDownLoadThread, which is
 * recorded in the static NSMeapDownloadThreadManager.mDownLoadThreads map and run on a
 * SmartExecutor. Every thread reports to the binder's single internal listener. That listener
 * installs or caches the app, forwards each event to both listener maps, and drops the URL's
 * thread entry on success, stop or failure. Failed light-app checks are posted to mHandler so that
 * unLegalApp runs on the service's creating thread.
 */
package com.alritro.nest.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread.NSMeapOnStateChangeListener;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.go.SmartExecutor;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FileOperator;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.plugin.error.ErrorMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NSMeapDownLoadService extends Service {

    private Map<String, NSMeapDownloadBean> downLoadBeans = new HashMap<String, NSMeapDownloadBean>();
    /** 后台下载实现 */
    private DownloadBinder myBinder;
    private SmartExecutor smartExecutor;
    /**
     * Message code for a light app that failed validation. As a final field with a constant
     * initializer, it can serve as a case label in mHandler's switch.
     */
    private final int tosTag = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        NSMeapLogger.d("NSmeap down service  DownloadBinder!");
        // onCreate has already built the binder in the normal lifecycle, so every bind returns
        // that same instance and all clients share its listener maps and AppBean records.
        if (myBinder == null) {
            myBinder = new DownloadBinder();
        }
        return myBinder;
    }

    public class DownloadBinder extends Binder {

        /**
         * AppBean per download URL. startDownLoadByUrl stores it, and onSuccess reads it to pick
         * the post-processing branch and removes it once a download is handled.
         */
        private Map<String, AppBean> appBeans = new HashMap<String, AppBean>();

        /**
         * Client listeners keyed by URL, created on first registration. A second registration for
         * the same URL replaces the first.
         */
        Map<String, NSMeapOnStateChangeListener> listeners;

        /**
         * Adapter listeners keyed by URL, kept apart from listeners so
         * removeNSMeapOnStateChangeListener does not touch them.
         */
        Map<String, NSMeapOnStateChangeListener> adaderListeners;

        /**
         * The single callback passed to every download thread. Each event is forwarded first to
         * listeners and then to adaderListeners for the same URL.
         */
        NSMeapOnStateChangeListener listener = new NSMeapOnStateChangeListener() {

            @Override
            public void onWaiting(String url) {
                if (null != listeners && listeners.containsKey(url)) {
                    listeners.get(url).onWaiting(url);
                }
                if (null != adaderListeners && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onWaiting(url);
                }
            }

            @Override
            public void onSuccess(String url, String localPath, String data) {
                // Records where the file landed before branching, so the saved AppBean carries the
                // local path.
                if (null != appBeans.get(url)) {
                    appBeans.get(url).setAppFilePath(localPath);
                }
                if (null != appBeans.get(url)
                        && !appBeans.get(url).getTechnologyType().equals("1")
                        && appBeans.get(url).getTechnologyType().equals("3")) {
                }
                /**
                 * 检查文件大小，若大小正确则存储下载记录
                 */
                if (checkSize(localPath, appBeans.get(url))) {
                    /**
                     * 保存轻应用信息
                     */
                    if (null != appBeans.get(url)
                            && "3".equals(appBeans.get(url).getTechnologyType())) {
                        // Type "3": the download is an archive. zipToPath unpacks it into the
                        // app's temp folder, and the app is installed only if main.xml appeared
                        // there.
                        NSMeapLogger.e("light app is copying.....................");
                        AppBeanOperate.zipToPath(getApplicationContext(), appBeans.get(url),
                                localPath);
                        if (AppInstalledUtil.isTempAppInstalled(NSMeapDownLoadService.this,
                                appBeans.get(url).getAppKey(), "main.xml")) {
                            NSMeapRMADEAppManager appManger = NSMeapRMADEAppManager.getManager(NSMeapDownLoadService.this);
                            String filePath = AppBeanOperate.getTempFilePath(
                                    NSMeapDownLoadService.this, appBeans.get(url).getAppKey())
                                    + "main.xml";
                            String toFilePath = AppBeanOperate.getFilePath(
                                    NSMeapDownLoadService.this, appBeans.get(url).getAppKey());
                            String sourceFilePath = AppBeanOperate.getTempFilePathWithOut(
                                    NSMeapDownLoadService.this, appBeans.get(url).getAppKey());
                            NSMeapLightApp app = new NSMeapLightApp();
                            try {
                                // parse reads main.xml and isLightApp validates it. On a pass, the
                                // app is saved, the temp folder is copied into the final folder,
                                // the AppBean is cached, and only then is the temp folder deleted,
                                // so the copy always has its source.
                                app = appManger.parse(filePath);
                                ErrorMessage message = appManger.isLightApp(app);
                                if (message.isTrue()) {
                                    appManger.saveLightApp(app);
                                    FileOperator.copyDir(sourceFilePath, toFilePath);
                                    AppBeanOperate.saveCache(getApplicationContext(),
                                            appBeans.get(url));
                                    FileSafeDelete.deleteFile(new File(sourceFilePath));
                                } else {
                                    // A failed validation, a parse exception and a missing
                                    // main.xml all end the same way: the AppBean is posted to
                                    // mHandler for unLegalApp.
                                    Message checkmessage = mHandler.obtainMessage();
                                    checkmessage.what = tosTag;
                                    checkmessage.obj = appBeans.get(url);
                                    mHandler.sendMessage(checkmessage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message checkmessage = mHandler.obtainMessage();
                                checkmessage.what = tosTag;
                                checkmessage.obj = appBeans.get(url);
                                mHandler.sendMessage(checkmessage);
                            }
                        } else {
                            Message checkmessage = mHandler.obtainMessage();
                            checkmessage.what = tosTag;
                            checkmessage.obj = appBeans.get(url);
                            mHandler.sendMessage(checkmessage);
                        }
                        // Whether or not the install passed, the download record stored under the
                        // app's getAppUrl and the downloaded archive are both removed.
                        String apkPath = FilePathUtil
                                .getDefaultDataBasePath(getApplicationContext());
                        NSMeapDownloadHelper.getInstance(getApplicationContext(), apkPath)
                                .deleteDownLoadBeanByUrl(appBeans.get(url).getAppUrl(), null);
                        File file = new File(localPath);
                        if (file.exists()) {
                            FileSafeDelete.deleteFile(file);
                        }
                    } else if (null != appBeans.get(url)
                            && "4".equals(appBeans.get(url).getTechnologyType())) {
                        // Type "4": the downloaded file itself is the descriptor. It is parsed in
                        // place without unpacking, and there is no folder copy.
                        if (!TextUtils.isEmpty(localPath)) {
                            NSMeapRMADEAppManager appManger = NSMeapRMADEAppManager.getManager(NSMeapDownLoadService.this);
                            String filePath = localPath;
                            NSMeapLightApp app = new NSMeapLightApp();
                            try {
                                app = appManger.parse(filePath);
                                ErrorMessage message = appManger.isLightApp(app);
                                if (message.isTrue()) {
                                    appManger.saveLightApp(app);
                                    AppBeanOperate.saveCache(getApplicationContext(),
                                            appBeans.get(url));
                                } else {
                                    Message checkmessage = mHandler.obtainMessage();
                                    checkmessage.what = tosTag;
                                    checkmessage.obj = appBeans.get(url);
                                    mHandler.sendMessage(checkmessage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message checkmessage = mHandler.obtainMessage();
                                checkmessage.what = tosTag;
                                checkmessage.obj = appBeans.get(url);
                                mHandler.sendMessage(checkmessage);
                            }
                        } else {
                            Message checkmessage = mHandler.obtainMessage();
                            checkmessage.what = tosTag;
                            checkmessage.obj = appBeans.get(url);
                            mHandler.sendMessage(checkmessage);
                        }
                        String apkPath = FilePathUtil
                                .getDefaultDataBasePath(getApplicationContext());
                        // For this type the download record is looked up by getMainXml rather than
                        // getAppUrl.
                        NSMeapDownloadHelper.getInstance(getApplicationContext(), apkPath)
                                .deleteDownLoadBeanByUrl(appBeans.get(url).getMainXml(), null);
                        File file = new File(localPath);
                        if (file.exists()) {
                            FileSafeDelete.deleteFile(file);
                        }
                    } else {
                        // Any other technology type only caches the AppBean, and the downloaded
                        // file stays on disk.
                        AppBeanOperate.saveCache(getApplicationContext(), appBeans.get(url));
                    }
                    // The AppBean entry is dropped before listeners are told of success.
                    if (appBeans.containsKey(url)) {
                        appBeans.remove(url);
                    }
                    if (null != listeners && listeners.containsKey(url)) {
                        listeners.get(url).onSuccess(url, localPath, data);
                    }
                    if (null != adaderListeners && adaderListeners.containsKey(url)) {
                        adaderListeners.get(url).onSuccess(url, localPath, data);
                    }
                    // The thread entry is removed last, so a later startDownLoadByUrl for this URL
                    // creates a fresh thread instead of skipping it.
                    if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                        NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
                    }
                } else {
                    // When the size check fails, the file and its download record are deleted and
                    // the download restarts with the same path and AppBean. With an empty
                    // localPath, nothing is retried.
                    if (!TextUtils.isEmpty(localPath)) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            FileSafeDelete.deleteFile(file);
                        }
                        NSMeapDownloadHelper
                                .getInstance(NSMeapDownLoadService.this,
                                        FilePathUtil
                                                .getDefaultDataBasePath(getApplicationContext()))
                                .deleteDownLoadBeanByUrl(url, null);
                        startDownLoadByUrl(url, localPath, false, appBeans.get(url));
                    }
                }
            }

            @Override
            public void onStop(String url) {
                if (null != listeners && listeners.containsKey(url)) {
                    listeners.get(url).onStop(url);
                }
                if (null != adaderListeners && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onStop(url);
                }
                // Removing the entry lets a later start for this URL create a new thread.
                if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                    NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
                }
            }

            @Override
            public void onStart(String url, String localPath) {
                if (null != listeners && listeners.containsKey(url)) {
                    listeners.get(url).onStart(url, localPath);
                }
                if (null != adaderListeners && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onStart(url, localPath);
                }

            }

            @Override
            public void onLoading(String url, int loaded, int total, int percent) {
                // Progress values pass through unchanged to each registered listener.
                if (null != listeners) {
                    if (listeners.containsKey(url)) {
                        listeners.get(url).onLoading(url, loaded, total, percent);
                    }
                }
                if (null != adaderListeners && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onLoading(url, loaded, total, percent);
                }

            }

            @Override
            public void onFailure(String url, String reason) {
                if (null != listeners && listeners.containsKey(url)) {
                    listeners.get(url).onFailure(url, reason);
                }
                if (null != appBeans.get(url)
                        && !appBeans.get(url).getTechnologyType().equals("1")
                        && appBeans.get(url).getTechnologyType().equals("3")) {
                }
                if (null != adaderListeners && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onFailure(url, reason);
                }
                // Failure clears the thread entry just as success and stop do, so isDowload
                // reflects only downloads that are still running.
                if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                    NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
                }
            }
        };

        /**
         * 适配器添加
         */
        public void addAdapterNSMeapOnStateChangeListener(String url,
                NSMeapOnStateChangeListener listener) {
            // The map is created on first use. A null listener is ignored, while a null URL is
            // still accepted as a key by HashMap.
            if (null == adaderListeners) {
                adaderListeners = new HashMap<String, NSMeapOnStateChangeListener>();
            }
            if (null != listener) {
                adaderListeners.put(url, listener);
            }
        }

        public void addNSMeapOnStateChangeListener(String url, NSMeapOnStateChangeListener listener) {
            if (null == listeners) {
                listeners = new HashMap<String, NSMeapOnStateChangeListener>();
            }
            if (null != listener) {
                listeners.put(url, listener);
            }
        }

        /** 移除该监听在所有下载地址上的登记 */
        public void removeNSMeapOnStateChangeListener(NSMeapOnStateChangeListener listener) {
            if (null != listeners) {
                // Removes every URL entry whose value equals this listener, so one listener
                // registered for several URLs is removed from all of them in one call.
                listeners.values().removeAll(java.util.Collections.singleton(listener));
            }
        }

        public NSMeapDownloadBean getDownLoadBean(String url) {
            return downLoadBeans.get(url);
        }

        public void startDownLoadByUrl(String url, String targetFilepath, boolean isInstall,
                AppBean appBean) {
            // With no network, failure and then stop are sent through the internal listener, so
            // clients see both events and no thread is registered.
            if (!NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
                NSMeapLogger.w("网络不可用");
                listener.onFailure(url, "网络不可用");
                listener.onStop(url);
            } else {
                NSMeapDownLoadThread downThread = null;
                // The AppBean is stored or replaced even when a thread already exists for this
                // URL.
                appBeans.put(url, appBean);
                // A registered thread that is not alive is stopped and unregistered, so the check
                // below creates a replacement.
                if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                    if (!NSMeapDownloadThreadManager.mDownLoadThreads.get(url).isAlive()) {
                        downThread = NSMeapDownloadThreadManager.mDownLoadThreads.get(url);
                        downThread.stopDownLoad();
                        NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
                    }
                }
                // For example, the first call for URL X registers and executes a new thread. A
                // second call while that thread is still alive only replaces X's AppBean and
                // starts nothing.
                if (!NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                    downThread = new NSMeapDownLoadThread(NSMeapDownLoadService.this, url,
                            targetFilepath, listener, true, null);
                    NSMeapDownloadThreadManager.mDownLoadThreads.put(url, downThread);
                    NSMeapLogger
                            .d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads add  url:"
                                    + url);
                    smartExecutor.execute(downThread);
                }
            }
        }

        /**
         * 功能描述:取消下载
         */
        public void stopDownLoad(String url) {
            // An unknown URL does nothing. Otherwise the thread is told to stop, is cancelled if
            // it is still queued in the executor, and is unregistered.
            NSMeapDownLoadThread stopThread = NSMeapDownloadThreadManager.mDownLoadThreads.get(url);
            if (null != stopThread) {
                NSMeapLogger.d("not null");
                stopThread.stopDownLoad();
                smartExecutor.cancelWaitingTask(stopThread);
                NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
            }

        }
        
        /**
         * 停止所有下载
         */
        public void stopAllDownLoad() {
            // Every thread is stopped inside the loop, and the map is cleared once afterwards,
            // because removing entries while iterating the key set would break the iterator.
            Set<?> keyset = NSMeapDownloadThreadManager.mDownLoadThreads.keySet();
            Iterator<?> it = keyset.iterator();
            while (it.hasNext()) {
                String keyUrl = (String) it.next();
                NSMeapDownLoadThread dbT = NSMeapDownloadThreadManager.mDownLoadThreads.get(keyUrl);
                dbT.stopDownLoad();
                NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:"
                        + keyUrl);
            }
            NSMeapDownloadThreadManager.mDownLoadThreads.clear();
        }

        public boolean isDowload() {
            // True while any URL has a registered thread, including threads that are still queued.
            return NSMeapDownloadThreadManager.mDownLoadThreads.size() > 0;
        }

        /**
         * 功能描述:删除下载
         */
        public void deleteDownLoad(String url) {
            stopDownLoad(url);
            NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
        }

        /**
         * 功能描述:下载大小校验，当前始终通过
         */
        private boolean checkSize(String localUrl, AppBean appBean) {
            return true;
        }

    };

    /**
     * A no-argument Handler binds to the looper of the thread constructing the service, which for
     * a Service is the main thread, so unLegalApp runs there and not on a download thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case tosTag:
                    AppBean appBean = (AppBean) msg.obj;
                    // The AppBean captured when the message was posted is used here, even though
                    // onSuccess may remove it from appBeans before this runs.
                    MarketAppSettingsActivity.unLegalApp(NSMeapDownLoadService.this, appBean);
                    break;

            }
        };
    };

    /**
     * ServiceUIGuard 启动服务时: 下载其 extra 指定的应用
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command whose Intent carries a URL extra begins that download with isInstall
        // false. The target path and AppBean come from the same Intent, and any other start
        // command is ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(ServiceUIGuard.URL))) {
            myBinder.startDownLoadByUrl(intent.getStringExtra(ServiceUIGuard.URL),
                    intent.getStringExtra(ServiceUIGuard.TARGETFILEPATH), false,
                    (AppBean) intent.getSerializableExtra(ServiceUIGuard.APPBEAN));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        NSMeapLogger.d("NSmeap down service  Unbind!");
        // Android calls onUnbind once all clients have disconnected, so every registered download
        // is stopped and the shared thread map is cleared.
        myBinder.stopAllDownLoad();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor and binder are built here, before any bind or start command arrives,
        // because onStartCommand and onUnbind use myBinder without a null check.
        smartExecutor = new SmartExecutor(5, 160);
        myBinder = new DownloadBinder();
        NSMeapLogger.d("download service onCreate  initDownLoadBean");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NSMeapLogger.e("download service ondestroy");
        // Stops and unregisters every download so that none keeps running after the service is
        // gone.
        myBinder.stopAllDownLoad();
    }
}
