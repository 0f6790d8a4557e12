/*
 * Drives a list of store apps in which each row shows an icon, name, update time and type, plus
 * either an action button or a round progress bar for a download in progress. getView attaches a
 * download bean to each AppBean, records the row in a URL-keyed map and registers one shared state
 * listener with the download binder. It then chooses the button's label first from install,
 * upgrade and registration state, and then from the download state. The inner listener updates the
 * mapped bean when the binder reports download events and sets a refresh flag. A one-second Timer
 * then posts notifyDataSetChanged through a Handler while the binder reports a running download,
 * and the host activity pauses and restarts that timer through onStop and onResume.
 */
package com.alritro.nest.market.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.rmad.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppManageAdapterState extends ArrayAdapter<AppBean> {

    private LayoutInflater inflater;

    private Activity context;

    /**
     * Holds the same list passed to the ArrayAdapter superclass, and getView reads its rows from
     * it directly.
     */
    public List<AppBean> list;

    /**
     * May be null, so every download action checks it first, and the timer skips refreshing while
     * it is null.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;

    /**
     * Maps a download URL to the AppBean most recently shown or queued for it. Listener callbacks
     * find their bean only through this map, so a URL has to be put here before the binder reports
     * on it.
     */
    private HashMap<String, AppBean> appBeans = new HashMap<String, AppBean>();

    /**
     * A single listener instance is shared by every row and URL, and the callback's url argument
     * tells rows apart.
     */
    NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     * All list refreshes and toasts go through it.
     */
    private Handler mHandler;

    /**
     * Set to true by clicks and by every listener callback and never set back to false here, so
     * once any event arrives the timer refreshes whenever the other conditions hold.
     */
    private boolean needsRefresh = false;
    /**
     * False between onStop and onResume, which blocks a timer tick that is already running from
     * refreshing the list.
     */
    private boolean status = true;

    private DisplayImageOptions options;

    /**
     * Null after onStop, and onResume builds a new one only in that case.
     */
    Timer timer;

    public AppManageAdapterState(Activity context, NSMeapDownLoadService.DownloadBinder binder,
                                 List<AppBean> list) {
        // Passes 0 as the layout resource because getView inflates R.layout.item_app itself.
        super(context, 0, list);

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.downloadBinder = binder;
        mHandler = new Handler();
        // Rows use the default app-store icon for an empty URL, while loading and on failure, and
        // decode at reduced sample size in RGB_565 with 20-pixel rounded corners.
        options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.ic_appstore_def).
                        showImageOnFail(R.drawable.ic_appstore_def).
                        showImageOnLoading(R.drawable.ic_appstore_def).
                        bitmapConfig(Bitmap.Config.RGB_565).
                        imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                        cacheInMemory(true).
                        cacheOnDisk(true).
                        considerExifParams(true).
                        displayer(new RoundedBitmapDisplayer(20)).
                        build();

        // 每秒检查一次，下载中时刷新列表
        startTimer();
    }

    /**
     * Starts a Timer thread that runs at once and then every 1000 ms. The check runs off the UI
     * thread, so the refresh is posted through mHandler rather than called directly.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // All four conditions must hold for a refresh. Example: a row was clicked
                // (needsRefresh true), the activity is resumed (status true), and the binder
                // reports a download, so the list is redrawn once per second.
                if (needsRefresh && status && downloadBinder != null &&
                        downloadBinder.isDowload()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final AppBean info = list.get(position);
        // A missing URL leaves an empty string, which is then used as the lookup key in the
        // download database and in appBeans.
        String url = "";
        if (info != null && info.getAppUrl() != null) {
            url = info.getAppUrl();
        }

        NSMeapDownloadBean downloadBean = null;

        // The bean is cached on the AppBean, so the download database is queried only the first
        // time a row is drawn. A stored record keeps its saved state and progress but gets the
        // current name and URL; with no record a new bean starts in state 1.
        if (info.downLoadBean == null) {
            NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(context,
                    FilePathUtil.getDefaultDataBasePath(context))
                    .getDownLoadBeanByUrl(url);

            if (dbBean != null) {
                downloadBean = dbBean;
                downloadBean.setFileName(info.getAppName());
                downloadBean.setUrl(url);
            } else {
                downloadBean = new NSMeapDownloadBean();
                downloadBean.setFileName(info.getAppName());
                downloadBean.setUrl(url);
                downloadBean.setState(1);
            }
            info.downLoadBean = downloadBean;
        } else {
            downloadBean = info.downLoadBean;
        }



        // Maps the URL to this row's AppBean, whose downLoadBean is the bean just chosen, so
        // listener callbacks change the same object this row renders from.
        appBeans.put(url, info);
        if (downloadBinder != null) {
            downloadBinder.addAdapterNSMeapOnStateChangeListener(url, listeners);
        }
        // A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and its
        // views are looked up once.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_app, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.item_app_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_app_name);
            viewHolder.size = (TextView) convertView
                    .findViewById(R.id.item_app_developer);
            viewHolder.version = (TextView) convertView
                    .findViewById(R.id.item_app_type);

            viewHolder.mPB = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
            viewHolder.button_update = (Button) convertView.findViewById(R.id.button_download);

            convertView.setTag(viewHolder);
        }
        viewHolder.mPB.setTag(url);
        viewHolder.name.setText(info.getAppName());
        viewHolder.size.setText(info.getUpdateTime());
        viewHolder.version.setText(info.getAppTypeName());
        ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(), viewHolder.iv_icon, options);
        // Install state is checked again on every render and stored on the AppBean, which the
        // click handler reads later. Technology type "3" is checked with an extra "main.xml"
        // argument, and other types by app key alone.
        if ("3".equals(info.getTechnologyType())) {
            if (AppInstalledUtil.isAppInstalled(context, info.getAppKey(), "main.xml")) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        } else {
            if (AppInstalledUtil.isAppInstalled(context, info.getAppKey())) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        }


        // Picks a first label: download if not installed, update if an upgrade is flagged,
        // otherwise open or register. The download-state switch further down may replace it.
        if (!info.isInstalled()) {
            //未安装
            setButtonBackgroundAndTextColor(viewHolder.button_update, R.string.button_download, R.drawable.button_download, R.drawable.button_text_download);
        } else {
            //已安装
            setButtonBackgroundAndTextColor(viewHolder.button_update, R.string.button_openapp, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
            if (info.getUpgrade() == 1) {
                //需要升级
                setButtonBackgroundAndTextColor(viewHolder.button_update, R.string.button_update, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
            } else {
                if (info.isReg()) {
                    setButtonBackgroundAndTextColor(viewHolder.button_update, R.string.button_openapp, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                } else {
                    setButtonBackgroundAndTextColor(viewHolder.button_update, R.string.button_reg, R.drawable.button_download, R.drawable.button_text_download);
                }
            }
        }

        // A final copy of the row's download bean for the click handler. Listener callbacks change
        // this same object, so a click reads the current state rather than the state at render
        // time.
        final NSMeapDownloadBean bean = downloadBean;
        viewHolder.button_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installed apps with no pending upgrade are opened. Any other case, including an
                // upgrade flagged as 1, goes down the download branch.
                if (info != null && info.isInstalled() && info.getUpgrade() != 1) {
                    // 打开应用
                    if ("1".equals(info.getEnforce())) {
                        NSMeapToast.showToast(context, "必须更新后才能打开此应用");
                        return;
                    }
                    // Type "3" apps are started from the AppBean and others by package name. In
                    // either case an unregistered app goes to registration instead of opening.
                    if (info != null && "3".equals(info.getTechnologyType())) {
                        if (info.isReg()) {//已注册直接打开应用
                            AppInstalledUtil.startAppByAppBean(context, info);
                        } else {
                            //进行注册操作
                            AppBeanOperate.lightAppReg(info, context);
                        }
                    } else {
                        // 打开应用
                        if (info.isReg()) {//已注册直接打开应用
                            AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
                        } else {
                            //进行注册操作
                            AppBeanOperate.lightAppReg(info, context);
                        }
                    }

                } else {
                    // 下载
                    String url = info.getAppUrl();
                    if (url != null && !url.equals("")) {
                        if (downloadBinder != null) {
                            // A click that FastClick reports as too quick does nothing to the
                            // download but still sets the flag and posts a refresh below.
                            if (!FastClick.isFast()) {
                                // States 1 and 5 start or resume the download into the default
                                // download folder under the app key, state 2 stops it, and state 4
                                // downloads it again. Example: a paused row in state 5 starts
                                // again, and the binder's onStart then moves the bean to state 2.
                                switch (bean.getState()) {
                                    case 1:
                                    case 5:
                                        downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
                                        downloadBinder.startDownLoadByUrl(url, FilePathUtil.getDefaultDownLoadPath(context) + File.separator + info.getAppKey(), false, info);
                                        break;
                                    case 2:
                                        downloadBinder.stopDownLoad(url);

                                        break;
                                    case 4:
                                        NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());

                                        // 重新下载应用
                                        downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
                                        downloadBinder.startDownLoadByUrl(url, FilePathUtil.getDefaultDownLoadPath(context) + File.separator + info.getAppKey(), false, info);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            NSMeapLogger.e("downloadBinder is null.");
                        }
                        // Sets the flag so the timer keeps refreshing, and posts one refresh at
                        // once to show the new state.
                        needsRefresh = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        ToastUtils.shortShowStr(context, "应用版本不存在");
                    }
                }
            }
        });

        // 给进度条添加监听事件
        viewHolder.mPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = info.getAppUrl();
                if (url != null && !url.equals("")) {
                    if (FastClick.isFast()) {
                        return;
                    }
                    if (downloadBinder != null) {
                        downloadBinder.stopDownLoad(url);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 200);
                }
            }
        });
        NSMeapLogger.i("downloadBean.state = " + downloadBean.getState());
        // Download state wins over the label chosen above: 1 is initial, 2 is downloading, 4 is
        // finished and 5 is paused, matching the states the listener sets.
        switch (downloadBean.getState()) {
            //初始状态
            case 1:

                viewHolder.button_update.setText("下载");
                viewHolder.button_update.setTag(5);
                viewHolder.button_update.setEnabled(true);
                viewHolder.mPB.setVisibility(View.GONE);

                viewHolder.button_update.setVisibility(View.VISIBLE);

                // Sets the "下载" text first, then lets resumeButtonToDown replace it with an open,
                // register, update or download label based on install state.
                resumeButtonToDown(info, viewHolder.button_update);

                break;
            case 2:


                viewHolder.button_update.setText("暂停");
                viewHolder.button_update.setTag(2);
                viewHolder.button_update.setEnabled(true);
                viewHolder.mPB.setVisibility(View.VISIBLE);

                // INVISIBLE keeps the button's space in the row while the progress bar shows. The
                // bar's maximum is the total size and its value is the bytes reported so far.
                viewHolder.button_update.setVisibility(View.INVISIBLE);

                viewHolder.mPB.setMax(downloadBean.getAllSize());
                viewHolder.mPB.setProgress(downloadBean.getProgress());

                break;
            case 4:

                viewHolder.button_update.setText(R.string.button_install);
                viewHolder.button_update.setTag(4);
                viewHolder.button_update.setEnabled(true);
                viewHolder.mPB.setVisibility(View.GONE);

                viewHolder.button_update.setVisibility(View.VISIBLE);

                // For a finished download, resumeButton shows install for an app not yet
                // installed, or open, register or update for one that is. The bar is reset to 0
                // for the next download.
                resumeButton(info, viewHolder.button_update);

                viewHolder.mPB.setProgress(0);

                break;
            case 5:

                viewHolder.button_update.setText("继续下载");
                viewHolder.button_update.setTag(5);
                viewHolder.button_update.setEnabled(true);

                viewHolder.button_update.setVisibility(View.VISIBLE);

                viewHolder.mPB.setVisibility(View.GONE);

                setButtonBackgroundAndTextColor(viewHolder.button_update, R.string.button_download_continue, R.drawable.button_download, R.drawable.button_text_download);

                break;


            default:
                break;
        }

        return convertView;
    }


    /**
     * Callbacks only change the URL's bean in appBeans and set needsRefresh. Screen updates come
     * from the timer or, on stop, from an immediate post.
     */
    public class NSMeapONStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        @Override
        public void onFailure(String url, final String msg) {
            NSMeapLogger.i("下载出错 :: " + msg);
            // A failed download returns the bean to state 1, and the message is shown as a toast
            // posted through the handler.
            appBeans.get(url).downLoadBean.setState(1);
            needsRefresh = true;
            postToast(msg);
        }

        @Override
        public void onLoading(String url, int total, int progress, int rate) {
            NSMeapLogger.i(url + "loading , progress = " + progress + ", total = " + total + ", rate = " + rate);
            // Copies the byte counts and rate and marks the bean as downloading. Example: total
            // 2048000 and progress 1024000 draw the bar half full.
            appBeans.get(url).downLoadBean.setProgress(progress);
            appBeans.get(url).downLoadBean.setRate(rate);
            appBeans.get(url).downLoadBean.setAllSize(total);
            appBeans.get(url).downLoadBean.setState(2);
            needsRefresh = true;
        }

        @Override
        public void onStart(String url, String msg) {
            NSMeapLogger.i("开始下载" + url);
            appBeans.get(url).downLoadBean.setState(2);
            needsRefresh = true;
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i("下载暂停");
            // Paused beans go to state 5 and the list refreshes at once, because the timer
            // refreshes only while the binder reports a download.
            appBeans.get(url).downLoadBean.setState(5);
            postNotify();
            needsRefresh = true;
        }

        @Override
        public void onSuccess(String url, String msg, String token) {
            // The msg argument is stored as both the app's file path and the bean's save path, and
            // state 4 shows the install label.
            appBeans.get(url).setAppFilePath(msg);
            appBeans.get(url).downLoadBean.setState(4);
            appBeans.get(url).downLoadBean.setSavePath(msg);
            needsRefresh = true;
        }


        @Override
        public void onWaiting(String url) {
            NSMeapLogger.e("---url---:" + appBeans.get(url).downLoadBean);
            // A waiting download is shown in the initial state 1 until onStart moves it to 2.
            appBeans.get(url).downLoadBean.setState(1);
            needsRefresh = true;
        }
    }

    /**
     * Call from the activity lifecycle. onStop cancels the timer and onResume starts it again.
     */
    public void onResume() {
        // Turns refreshing back on. A new timer is built only if onStop cleared the old one, so
        // repeated resumes do not stack timers.
        status = true;
        if (timer == null) {
            startTimer();
        }
    }

    public void onStop() {
        // Cancels and clears the timer so it does not keep posting refreshes while the activity is
        // stopped.
        status = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sets the button for a finished download. The upgrade check runs last, so the update label
     * replaces open or register. An uninstalled type "3" app keeps whatever text the caller set.
     */
    private void resumeButton(AppBean mApp, Button downBT) {
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if ("3".equals(mApp.getTechnologyType())) {
                if (AppInstalledUtil.isAppInstalled(context, mApp.getAppKey(), "main.xml")) {
                    mApp.setInstalled(true);
                    // 已经安装
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_openapp, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_reg, R.drawable.button_download, R.drawable.button_text_download);
                    }
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_update, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    }
                }
            } else {
                if (AppInstalledUtil.isAppInstalled(context, mApp.getAppKey())) {
                    mApp.setInstalled(true);
                    // 已经安装
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_openapp, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_reg, R.drawable.button_download, R.drawable.button_text_download);
                    }
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_update, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    }
                } else {
                    // 未安装
                    setButtonBackgroundAndTextColor(downBT, R.string.button_install, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);

                }
            }
        }
    }

    /**
     * Works like resumeButton, except that a non-type-3 app that is not installed gets the
     * download label instead of install.
     */
    private void resumeButtonToDown(AppBean mApp, Button downBT) {
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if ("3".equals(mApp.getTechnologyType())) {
                if (AppInstalledUtil.isAppInstalled(context, mApp.getAppKey(), "main.xml")) {
                    mApp.setInstalled(true);
                    // 已经安装
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_openapp, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_reg, R.drawable.button_download, R.drawable.button_text_download);
                    }
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_update, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    }
                }
            } else {
                if (AppInstalledUtil.isAppInstalled(context, mApp.getAppKey())) {
                    mApp.setInstalled(true);
                    // 已经安装
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_openapp, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_reg, R.drawable.button_download, R.drawable.button_text_download);
                    }
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, R.string.button_update, R.drawable.button_open_or_update, R.drawable.button_text_open_or_update);
                    }
                } else {
                    // 未安装
                    setButtonBackgroundAndTextColor(downBT, R.string.button_download, R.drawable.button_download, R.drawable.button_text_download);
                }
            }
        }
    }

    /**
     * Queues a download for every listed app with a non-empty URL, whatever its bean's current
     * state. An app missing from appBeans is added, with a new state-1 bean if it has none, so
     * callbacks for it can find it.
     */
    public void downAllApp() {
        if (list != null && list.size() > 0 && downloadBinder != null) {
            for (AppBean app : list) {
                if (!TextUtils.isEmpty(app.getAppUrl())) {
                    if (!appBeans.containsKey(app.getAppUrl())) {
                        if (app.downLoadBean == null) {
                            NSMeapDownloadBean newBean = new NSMeapDownloadBean();
                            newBean.setFileName(app.getAppName());
                            newBean.setUrl(app.getAppUrl());
                            newBean.setState(1);
                            app.downLoadBean = newBean;
                        }
                        appBeans.put(app.getAppUrl(), app);
                    }
                    downloadBinder.addNSMeapOnStateChangeListener(app.getAppUrl(), listeners);
                    downloadBinder.startDownLoadByUrl(app.getAppUrl(), FilePathUtil.getDefaultDownLoadPath(context) + File.separator + app.getAppKey(), false, app);
                }
            }
        }
    }

    /**
     * Shows the toast through the handler, so callers on any thread can use it.
     */
    private void postToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NSMeapToast.showToast(context, msg);
            }
        });
    }

    private void postNotify() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches a row's views. size shows the update time and version shows the type name, as getView
     * sets them.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView name;
        TextView size;
        TextView version;
        RoundProgressBar mPB;
        Button button_update;
    }

    /**
     * 设置按钮选项，改变按钮显示文字，图片，文字颜色
     */
    private void setButtonBackgroundAndTextColor(Button button,int textResource,int backgroundResource,int textColorResource){
        button.setText(textResource);
        button.setBackgroundResource(backgroundResource);
        Resources resource = context.getBaseContext().getResources();
        ColorStateList csl = resource.getColorStateList(textColorResource);
        if (csl != null) {
            button.setTextColor(csl);
        }
    }
}
