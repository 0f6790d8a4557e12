/*
 * Once the download service binds, requests the application list and splits the entries into
 * installed and not installed. Every app not installed is downloaded, and so is any installed app
 * whose listed version compares newer than the one recorded in the local app database. Server
 * results arrive as messages on a main-looper handler and handleMessage dispatches them by their
 * what code. A state listener records failed downloads by URL, and a 20-second timer retries them
 * while the network is connected; onDestroy releases the binding and the timer.
 */
package com.alritro.nest.home.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.AppListRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.net.json.AppUpdateListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.utils.MyAppUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class InnerLightAppDownloadFragment extends Fragment implements Handler.Callback {
    private final static String tag = InnerLightAppDownloadFragment.class.getSimpleName();

    /**
     * Captured in onAttach and cast to Activity for the list request, so the host must be an
     * Activity.
     */
    private Context context;
    private Handler handler;
    /**
     * Retry timer, replaced by each startFailChecker call and disposed in onDestroy.
     */
    private Disposable checkerDisposable;

    private DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();
    /**
     * Null until the service connects; downloadApps does nothing while it is null.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder;

    /**
     * The latest app list, replaced whole by handleAppList and searched by download URL when a
     * download fails.
     */
    private List<AppBean> appBeans = new ArrayList<AppBean>();
    /**
     * Entries of appBeans found installed on the device, rebuilt by each downAllApp call.
     */
    private List<AppBean> installedApp = new ArrayList<AppBean>();
    /**
     * Failed downloads keyed by URL; startDownload removes an entry when that URL starts again.
     */
    private Map<String, AppBean> failedMap = new ConcurrentHashMap<>();
    private DownloadStateChangeListener downloadStateChangeListener = new DownloadStateChangeListener();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the handler's callback, so results are handled in handleMessage on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper(), this);

        Intent service = new Intent(context, NSMeapDownLoadService.class);
        // Loading waits until onServiceConnected supplies the binder that downloads require.
        context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the binding and the retries; downloads already started in the service are not
        // stopped here.
        context.unbindService(serviceConnection);

        if (checkerDisposable != null) {
            checkerDisposable.dispose();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 100 is a version-check result, 101 its failure, 103 the app list and 104 its failure;
        // other codes are ignored. Returning false leaves the message to the Handler's own
        // handleMessage as well.
        switch (msg.what) {
            case 100:
                handleCheckVersionResult(msg);
                break;
            case 101:
                NSMeapLogger.e("Get new version fail, msg = " + msg);
                break;
            case 103:
                handleAppList(msg);
                break;
            case 104:
                NSMeapLogger.w("mHandler --> MSG_APPLIST_FAILURE");
                break;
        }
        return false;
    }

    private class DownLoadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("download service ------" + service);
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
            loadData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");
            // On an unexpected disconnect the binder is told to stop all downloads; the field
            // itself stays set.
            if (downloadBinder != null) {
                downloadBinder.stopAllDownLoad();
            }
        }
    }

    private void loadData() {
        int requestType = 1;
        // The handler goes along with the request; handleMessage processes codes 103 and 104.
        AppListRequest.getAppListRequest(handler, (Activity) context, requestType, "1", "", 0, 1000, false);
    }

    private void handleAppList(Message msg) {
        try {

            if (!(msg.obj instanceof NSMeapHttpResponse)) {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
                return;
            }

            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
            DataBean dataBean = httpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                // 解析json数据
                AppListJson json = new AppListJson();
                List<AppBean> list = json.appListJson(context, dataBean);
                NSMeapLogger.i("list.size() :: " + list.size());
                // The list is replaced, not appended to, so a repeated load does not duplicate
                // apps.
                appBeans.clear();
                appBeans.addAll(list);

                downAllApp();
            } else {
                // Without a response bean only the error bean is logged and nothing is downloaded.
                DataBean errorBean = httpResponse.getBody().getErrorBean();
                NSMeapLogger.i("errorBean :: " + errorBean);
            }

        } catch (Exception e) {
            // Any parsing exception is logged and the load ends with no retry.
            Log.e(tag, "exception occur when handle recommend app list!", e);
        }
    }

    /**
     * Flags an installed entry for upgrade when the server lists a newer version under the same
     * app key, then passes all of installedApp to downloadApps, which downloads only the flagged
     * entries or those no longer installed.
     */
    private void handleCheckVersionResult(Message msg) {
        NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
        DataBean dataBean = httpResponse.getBody().getResponseBean();
        if (null != dataBean) {
            AppUpdateListJson appUpdateListJson = new AppUpdateListJson();
            List<AppBean> newVersionInfoList = appUpdateListJson.appVersionListJson(dataBean);
            for (AppBean newBean : newVersionInfoList) {
                for (AppBean info : installedApp) {
                    if (newBean.getAppKey().equals(info.getAppKey())) {
                        if (compareVersion(newBean, info) > 0) {
                            info.setUpgrade(1);
                            break;
                        }
                    }
                }
            }
            downloadApps(installedApp);
        } else {
            NSMeapLogger.i("New version dataBean is null.");
        }
    }

    /**
     * Returns MyAppUtil's comparison of the two version strings, or 0 when either is empty or the
     * comparison throws, so a version that cannot be compared never triggers an upgrade.
     */
    private int compareVersion(AppBean newInfo, AppBean oldInfo) {
        int result = 0;
        if (!TextUtils.isEmpty(newInfo.getAppVersion()) && !TextUtils.isEmpty(oldInfo.getAppVersion())) {
            try {
                result = MyAppUtil.compareVersion(newInfo.getAppVersion(), oldInfo.getAppVersion());
            } catch (Exception e) {
                NSMeapLogger.e(e.toString());
            }
        }
        return result;
    }

    public void downAllApp() {
        List<AppBean> notInstallApp = new ArrayList<>();
        List<AppBean> updateApp = new ArrayList<>();
        Map<String, AppBean> installedAppMap = new HashMap<>();

        // Rebuilt from scratch, and null entries are skipped; with duplicate app keys the map
        // keeps the last one.
        installedApp.clear();
        // 区分已安装和未安装的应用
        for (AppBean item : appBeans) {
            if (item == null) continue;

            if (AppBeanOperate.checkInstalled(context, item)) {
                installedApp.add(item);
                installedAppMap.put(item.getAppKey(), item);
            } else {
                notInstallApp.add(item);
            }
        }

        // 下载所有未安装的应用
        downloadApps(notInstallApp);
        // 版本检测
        if (installedAppMap.size() > 0) {
            List<AppBean> myAppBeanList = new ArrayList<>();
            try {
                // If the database read fails the list stays empty, so no updates are queued,
                // though downloads of missing apps have already started.
                myAppBeanList.addAll(MyAppUtil.getMyAppFromDB(context));
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (AppBean item : myAppBeanList) {
                AppBean appBean = installedAppMap.get(item.getAppKey());
                if (appBean != null) {
                    // An app is queued only when its listed version compares greater than the
                    // recorded one.
                    if (this.compareVersion(appBean, item) > 0) {
                        appBean.setUpgrade(1);
                        updateApp.add(appBean);
                    }
                }
            }

            // 下载所有需要更新的应用
            if (updateApp.size() > 0) downloadApps(updateApp);
        }
        // 开始定时检查器
        startFailChecker();
    }

    private void downloadApps(List<AppBean> list) {
        if (downloadBinder != null) {
            for (AppBean item : list) {
                if (item == null) continue;
                // Technology type "4" downloads from its main XML and other types from the app
                // URL; entries with no URL are skipped.
                String url = "4".equals(item.getTechnologyType()) ? item.getMainXml() : item.getAppUrl();
                if (TextUtils.isEmpty(url)) continue;

                // Install state is checked again here because retry and version lists can contain
                // installed apps; only apps that are missing or flagged for upgrade are
                // downloaded.
                if (!AppBeanOperate.checkInstalled(context, item) || item.getUpgrade() == 1) {
                    startDownload(url, item);
                }
            }
        }
    }

    private void startDownload(String url, AppBean info) {
        // Clears the failure entry so that a retry which fails again is added back by onFailure.
        failedMap.remove(url);
        // Reuses the helper's stored download record for this URL with name and URL refreshed, or
        // else creates a new record with state 1.
        NSMeapDownloadBean downLoadBean = NSMeapDownloadHelper.getInstance(context,
                FilePathUtil.getDefaultDataBasePath(context)).getDownLoadBeanByUrl(url);
        NSMeapDownloadBean nsMeapDownloadBean;
        if (downLoadBean != null) {
            nsMeapDownloadBean = downLoadBean;
            nsMeapDownloadBean.setFileName(info.getAppName());
            nsMeapDownloadBean.setUrl(url);
        } else {
            nsMeapDownloadBean = new NSMeapDownloadBean();
            nsMeapDownloadBean.setFileName(info.getAppName());
            nsMeapDownloadBean.setUrl(url);
            nsMeapDownloadBean.setState(1);
        }
        info.downLoadBean = nsMeapDownloadBean;
        // The per-URL listener is registered before the download starts; the target path is the
        // default download folder plus the app key.
        downloadBinder.addNSMeapOnStateChangeListener(url, downloadStateChangeListener);
        downloadBinder.startDownLoadByUrl(url, FilePathUtil.getDefaultDownLoadPath(context)
                + File.separator + info.getAppKey(), false, info);
    }

    private void startFailChecker() {
        if (checkerDisposable != null) {
            checkerDisposable.dispose();
        }
        // First tick after 20 s and then every 20 s on the main thread; a tick does nothing when
        // no download has failed or there is no network.
        checkerDisposable = Observable
                .interval(20, 20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        if (failedMap.size() == 0 || !NSMeapNetWorkUtil.isNetworkConnected(context)) {
                            return;
                        }

                        List<AppBean> list = new ArrayList<>();
                        // Copied to a list because startDownload removes entries from failedMap
                        // during the loop.
                        list.addAll(failedMap.values());
                        downloadApps(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(tag, e.getMessage(), e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Linear search for the first entry whose download record has this URL; on null the failure is
     * not recorded for retry.
     */
    private AppBean findAppBeanByUrl(String url) {
        AppBean target = null;
        for (AppBean bean : appBeans) {
            if (bean.downLoadBean != null && TextUtils.equals(url, bean.downLoadBean.getUrl())) {
                target = bean;
                break;
            }
        }
        return target;
    }

    /**
     * Only onFailure acts, recording the app for retry; the other callbacks are empty.
     */
    class DownloadStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        @Override
        public void onWaiting(String url) {

        }

        @Override
        public void onStart(String url, String mediaID) {

        }

        @Override
        public void onLoading(String url, int total, int current, int progress) {

        }

        @Override
        public void onStop(String url) {

        }

        @Override
        public void onSuccess(String url, String filePath, String mediaId) {
        }

        @Override
        public void onFailure(String url, String exception) {
            AppBean appBean = findAppBeanByUrl(url);
            if (appBean != null) failedMap.put(url, appBean);

            NSMeapLogger.e("下载出错 :: " + exception + " " + url);
        }
    }
}
