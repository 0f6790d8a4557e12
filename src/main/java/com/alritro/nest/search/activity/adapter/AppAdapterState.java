/*
 * Backs a search result list of apps with one row per AppBean, each row carrying a round progress
 * button whose look follows the app's install, registration, upgrade and download state. Each app
 * is keyed by a URL: the main XML for technology type "4" and the app URL otherwise.
 * initDownloadBean stores the app in appBeans under that key, with a download bean read from the
 * download database or created fresh. One shared listener takes callbacks from the download
 * binder, writes state, progress and file path into those beans and raises needsRefresh; a
 * one-second timer and posted handler runnables then redraw the list. Button clicks go by the
 * bean's state code to start, stop, resume or install, and onResume and onStop start and cancel
 * the timer.
 */
package com.alritro.nest.search.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.AppUtil;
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
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.rmad.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Row state lives in each AppBean's downLoadBean, so rebinding a row reads whatever the download
 * callbacks last wrote there.
 */
public class AppAdapterState extends ArrayAdapter<AppBean> {

    private List<AppBean> mList;

    private DisplayImageOptions options;

    /**
     * When this is null, binding skips listener registration, clicks only log an error, downAllApp
     * does nothing and downAllUpdateApp shows the no-update toast.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;

    /**
     * Maps each item's URL key to its AppBean, and getView and every listener callback look rows
     * up here. Items with the same key overwrite one another, and that includes all items with no
     * URL, which share the empty key; the last item registered owns the entry.
     */
    public HashMap<String, AppBean> appBeans = new HashMap<String, AppBean>();

    /**
     * One listener instance is registered for every URL; it finds the row from the URL it is
     * called with.
     */
    private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();

    /**
     * Created in the constructor without a Looper, so it posts to the thread that built the
     * adapter; timer ticks and listener callbacks go through it to redraw and show toasts.
     */
    private Handler mHandler;

    private LayoutInflater inflater;

    private Activity mContext;

    /**
     * Clicks and every listener callback set this to true, and the timer redraws only while it is
     * true; no code in this class sets it back to false.
     */
    private boolean needsRefresh = false;
    /**
     * Drives the one-second check; it is null after onStop until onResume creates a new one.
     */
    Timer timer;
    public final static int MODE_MARKET = 1;

    public final static int MODE_MYAPP = 2;

    /**
     * Holds MODE_MARKET or MODE_MYAPP; MODE_MARKET shows the rating bar, and any other value hides
     * it.
     */
    private int mMode;

    /**
     * False between onStop and onResume, so timer ticks skip redraws in that span.
     */
    private boolean status = true;

    /**
     * Text that KeywordUtil highlights inside each app name.
     */
    private String keyword = "";

    public AppAdapterState(Activity context, int mode,
            NSMeapDownLoadService.DownloadBinder downloadBinder,
            List<AppBean> list, String keyword) {
        // The list is handed to ArrayAdapter and also kept as mList, so addData and getData work
        // on the same list the adapter shows.
        super(context, 0, list);
        this.keyword = keyword;
        this.mMode = mode;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = list;
        this.downloadBinder = downloadBinder;
        mHandler = new Handler();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)
                .showImageOnFail(R.drawable.ic_appstore_def)
                .showImageOnLoading(R.drawable.ic_appstore_def)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreanDPUtil
                        .convertDpToPixel(context, 14.0F))).build();

        // 每秒检查一次，下载中时刷新列表
        startTimer();
        // Must run before the list is drawn, because getView reads appBeans by URL and expects an
        // entry for every item.
        getState(context, mList);

    }

    /**
     * Runs the task at once and then every 1000 ms on the timer's own thread; the redraw is posted
     * to mHandler because adapter changes belong on the UI thread.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Redraws only when all hold: some event raised needsRefresh, the adapter is
                // active, a binder exists and its isDowload() returns true.
                if (needsRefresh && status && AppAdapterState.this.downloadBinder != null
                        && AppAdapterState.this.downloadBinder.isDowload()) {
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

    /**
     * Registers each item of a non-empty list; a null or empty list leaves appBeans empty.
     */
    private void getState(Activity context, List<AppBean> list) {
        if (list != null && list.size() > 0) {
            for (AppBean info : list) {
                initDownloadBean(context, info);
            }
        }

    }

    /**
     * Derives the key, attaches a download bean and records the item under the key. For example, a
     * type "4" item whose main XML is null gets the empty key, while a type "1" item with app URL
     * u is keyed by u.
     */
    private void initDownloadBean(Activity context, AppBean info) {
        String url = "";
        if ("4".equals(info.getTechnologyType())) {
            if (info.getMainXml() == null) url = "";
            else
                url = info.getMainXml();
        } else {
            if (info.getAppUrl() == null) url = "";
            else
                url = info.getAppUrl();
        }
        // 获取数据库中存在的bean
        NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(context,
                FilePathUtil.getDefaultDataBasePath(context)).getDownLoadBeanByUrl(url);
        NSMeapDownloadBean downloadBean = null;
        // A stored bean keeps its saved state and progress; only the name and URL are taken from
        // the item.
        if (dbBean != null) { // 数据库中有
            downloadBean = dbBean;
            downloadBean.setFileName(info.getAppName());
            downloadBean.setUrl(url);
        } else { // 创建
            downloadBean = new NSMeapDownloadBean();
            downloadBean.setFileName(info.getAppName());
            downloadBean.setUrl(url);
            // A fresh bean starts in state 1, which getView draws as the download button and which
            // a click turns into a new download.
            downloadBean.setState(1);
        }
        // Replaces any bean the item already had, so registering the same item again leaves the
        // earlier bean object unused by this adapter.
        info.downLoadBean = downloadBean;
        appBeans.put(url, info);
    }

    /**
     * Appends to the shared list, registers the item's key and redraws; a null item or a null list
     * is ignored.
     */
    public void addData(AppBean mAppBeans) {
        if (mList != null && mAppBeans != null) {
            mList.add(mAppBeans);
            initDownloadBean(mContext, mAppBeans);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getViewTypeCount() {
        // Two view types are declared, so ListView recycles a row only into a position of the same
        // type, although both types inflate item_search_app.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 when isShow or enforce is 1, for example isShow 0 with enforce 1 gives 1; any
        // other pair gives 0.
        if (mList.get(position).getIsShow() == 1 || mList.get(position).getEnforce() == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    public List<AppBean> getData() {
        return mList;
    }

    /**
     * Binds one row in passes that each set the button status, with the last call winning: the
     * install and upgrade check, then the pass driven by download state, or resumeButtonToDown for
     * type "4". The click listener set in between acts only when tapped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppBean info;
        info = mList.get(position);
        // A null item gets an empty placeholder view with no holder.
        if (info == null) {
            return new View(mContext);
        }
        ViewHolder viewHolder = null;
        final String url;
        final NSMeapDownloadBean downLoadBean;
        if ("4".equals(info.getTechnologyType())) {
            if (info.getMainXml() == null) url = "";
            else
                url = info.getMainXml();
        } else {
            if (info.getAppUrl() == null) url = "";
            else
                url = info.getAppUrl();
        }
        // Expects the key to have been registered by initDownloadBean. The bean is captured for
        // the click handler, which reads its state at tap time because the callbacks change this
        // same object.
        downLoadBean = appBeans.get(url).downLoadBean;
        // Runs on every bind, so scrolling registers the shared listener again for the same URL.
        if (downloadBinder != null) {
            downloadBinder.addAdapterNSMeapOnStateChangeListener(url, listeners);
        }
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_search_app, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView
                    .findViewById(R.id.item_app_image);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.item_app_name);
            viewHolder.size = (TextView) convertView
                    .findViewById(R.id.item_app_developer);
            viewHolder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.app_rate);
            viewHolder.version = (TextView) convertView
                    .findViewById(R.id.item_app_type);
            viewHolder.mPB = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
            convertView.setTag(viewHolder);
        }
        viewHolder.mPB.setTag(url);
        if (!TextUtils.isEmpty(info.getScore())) {
            // The score is truncated, so "4.7" sets progress 4; a non-numeric score makes
            // parseDouble throw NumberFormatException.
            viewHolder.ratingBar.setProgress((int) Double.parseDouble(info.getScore()));
        }
        viewHolder.size.setText(info.getDownloadCount() + "");
        // The size field is hidden in both modes here; it only becomes visible again below, for
        // installed apps that need an upgrade.
        if (mMode == MODE_MARKET) {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.size.setVisibility(View.GONE);
        } else {
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.size.setVisibility(View.GONE);
        }
        viewHolder.name.setText(KeywordUtil.matcherSearchTitle(R.color.text_ff0000, info.getAppName(), keyword));
        viewHolder.version.setText(info.getAppTypeName());
        ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(),
                viewHolder.iv_icon, options);
        // The install check depends on technology type. Type "3" looks for the app key together
        // with main.xml, type "4" treats a registered app as installed, and any other type checks
        // the app key alone. The result is stored on the bean for the click handler.
        if ("3".equals(info.getTechnologyType())) {
            if (AppInstalledUtil.isAppInstalled(mContext, info.getAppKey(), "main.xml")) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        } else if ("4".equals(info.getTechnologyType())) {
            if (info.isReg()) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        } else {
            if (AppInstalledUtil.isAppInstalled(mContext, info.getAppKey())) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        }
        // Example: an installed type "1" app with upgrade 0 that is not registered ends as
        // REGISTER, while any installed app with upgrade 1 ends as UPDATE and shows the
        // need-update text.
        if (!info.isInstalled()) {
            setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.DOWN);
        } else {
            setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.OPEN);
            if (info.getUpgrade() == 1) {
                viewHolder.size.setVisibility(View.VISIBLE);
                viewHolder.size.setText(R.string.app_need_update);
                setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.UPDATE);
            } else {
                if (info.isReg()) {
                    setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.OPEN);
                } else {
                    if ("4".equals(info.getTechnologyType())){
                        setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.DOWN);
                    }else{
                        setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.REGISTER);
                    }
                }
            }
        }

        // Setting a new listener on every bind replaces the one left by the row this button showed
        // before.
        viewHolder.mPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installed apps with no pending upgrade open directly; every other case goes down
                // the download path.
                if (info.isInstalled() && info.getUpgrade() != 1) {
                    AppBeanOperate.openApp(mContext, info);
                } else {
                    String url;
                    if ("4".equals(info.getTechnologyType())) {
                        if (info.getMainXml() == null) url = "";
                        else
                            url = info.getMainXml();
                    } else {
                        if (info.getAppUrl() == null) url = "";
                        else
                            url = info.getAppUrl();
                    }
                    // Items with no URL stop here with a short toast, before any download state is
                    // read.
                    if (url == null || url.equals("")) {
                        ToastUtils.shortShowStr(mContext, "应用版本不存在");
                        return;
                    }
                    if (downloadBinder != null) {
                        // FastClick.isFast() filters rapid repeat taps; a filtered tap still
                        // reaches the refresh below.
                        if (!FastClick.isFast()) {
                            // State codes as this class sets them: 1 for new or failed, 2 for
                            // started, loading or waiting, 4 for finished and 5 for stopped. State
                            // 1 asks for confirmation or starts, 2 stops, and 5 resumes by
                            // starting again.
                            switch (downLoadBean.getState()) {
                                case 1:
                                    clickDownloadBtn(url, info);
                                    break;
                                case 2:
                                    downloadBinder.stopDownLoad(url);
                                    break;
                                case 4:
                                    NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());
                                    // In state 4 the saved file path decides. A non-empty path
                                    // ending in neither .apk nor .zip shows the cannot-install
                                    // toast, and an .apk path goes to the installer. An empty path
                                    // or a .zip path starts the download again, so a.zip goes to
                                    // startDownload.
                                    if (!TextUtils.isEmpty(info.getAppFilePath()) && !info.getAppFilePath().endsWith(".apk")
                                            && !info.getAppFilePath().endsWith(".zip")) {
                                        NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
                                    } else if (!TextUtils.isEmpty(info.getAppFilePath()) && !info.getAppFilePath().endsWith(".apk")
                                            && !info.getAppFilePath().endsWith(".zip")) {
                                        NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
                                    } else if (!TextUtils.isEmpty(info.getAppFilePath()) && info.getAppFilePath().endsWith(".apk")) {
                                        AppUtil.autoInstallApk(mContext, info.getAppFilePath());
                                    } else {
                                        startDownload(url, info);
                                    }
                                    break;
                                case 5:
                                    startDownload(url, info);
                                    break;
                                default:
                                    break;
                            }

                        }
                    } else {
                        NSMeapLogger.e("downloadBinder is null.");
                    }
                    // Runs even when the binder is null or the tap was filtered, so the timer
                    // keeps checking afterwards.
                    needsRefresh = true;
                    notifyDataSetChanged();
                }
            }
        });
        // Type "4" rows ignore download state and take their look from registration and upgrade
        // alone.
        if (info != null && "4".equals(info.getTechnologyType())) {
            resumeButtonToDown(info, viewHolder.mPB);
        } else {
            switch (downLoadBean.getState()) {
                case 1:
                    setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.DOWN);
                    // Draws DOWN first and then lets resumeButtonToDown switch to OPEN, REGISTER
                    // or UPDATE when the app is installed.
                    resumeButtonToDown(info, viewHolder.mPB);
                    break;
                case 2:
                    // Max and progress come from the last onLoading call for this URL.
                    viewHolder.mPB.setMax(downLoadBean.getAllSize());
                    viewHolder.mPB.setProgress(downLoadBean.getProgress());
                    setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.DOWN_LOADING);
                    break;
                case 4:

                    // Finished downloads show INSTALL unless resumeButton finds the app installed
                    // and switches the button to OPEN, REGISTER or UPDATE.
                    setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.INSTALL);
                    resumeButton(info, viewHolder.mPB);
                    break;
                case 5:
                    // Stopped downloads keep their last progress and show the continue status.
                    viewHolder.mPB.setMax(downLoadBean.getAllSize());
                    viewHolder.mPB.setProgress(downLoadBean.getProgress());
                    setButtonBackgroundAndTextColor(viewHolder.mPB, ProgressStatus.DOWN_CONTINUE);
                    break;

                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {

        ImageView iv_icon;

        TextView name;

        TextView size;

        RatingBar ratingBar;

        RoundProgressBar mPB;

        TextView version;

    }

    /**
     * Registers the shared listener for the URL and then starts the download into the default
     * download path joined with the app key, for example key k gives the download path, a
     * separator, then k.
     */
    private void startDownload(String url, AppBean info) {
        downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
        downloadBinder.startDownLoadByUrl(url, FilePathUtil
                .getDefaultDownLoadPath(mContext)
                + File.separator + info.getAppKey(), false, info);
    }

    /**
     * Reactivates redraws. A timer is created only when onStop has cancelled the previous one,
     * since the constructor already started one.
     */
    public void onResume() {
        status = true;
        if (timer == null) {
            startTimer();
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is nulled to let
     * onResume build a new one.
     */
    public void onStop() {
        status = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 针对已安装的应用更新按钮样式。
     */
    private void resumeButton(AppBean mApp, RoundProgressBar downBT) {
        // Later calls win, so an upgrade flag replaces OPEN or REGISTER with UPDATE. A type "3"
        // app not found installed gets no call and keeps the caller's INSTALL; an app of any other
        // type that is not installed is set to INSTALL.
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if ("3".equals(mApp.getTechnologyType())) {
                if (AppInstalledUtil.isAppInstalled(
                        mContext, mApp.getAppKey(), "main.xml")) {
                    mApp.setInstalled(true);
                    // 判断应用是否已经注册
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER);
                    }
                    // Checked after registration so UPDATE overrides OPEN or REGISTER.
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE);
                    }
                }
            } else if ("4".equals(mApp.getTechnologyType())) {
                if (mApp.isReg()) {
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN);
                    }
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.DOWN);
                }
            } else {
                if (AppInstalledUtil.isAppInstalled(
                        mContext, mApp.getAppKey())) {//应用是否已经安装
                    mApp.setInstalled(true);

                    // 判断应用是否已经注册
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER);
                    }
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE);
                    }
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.INSTALL);
                }
            }

        }
    }

    /**
     * 针对已安装的应用更新按钮样式，未安装时显示下载。
     */
    private void resumeButtonToDown(AppBean mApp, RoundProgressBar downBT) {
        // Makes the same decisions as resumeButton, except that an app of a type other than "3" or
        // "4" that is not installed shows DOWN rather than INSTALL. A type "3" app that is not
        // installed keeps the caller's status.
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if ("3".equals(mApp.getTechnologyType())) {
                if (AppInstalledUtil.isAppInstalled(
                        mContext, mApp.getAppKey(), "main.xml")) {
                    mApp.setInstalled(true);
                    // 判断应用是否已经注册
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER);
                    }
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE);
                    }
                }
            } else if ("4".equals(mApp.getTechnologyType())) {
                if (mApp.isReg()) {
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN);
                    }
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.DOWN);
                }
            } else {
                if (AppInstalledUtil.isAppInstalled(
                        mContext, mApp.getAppKey())) {//应用是否已经安装
                    mApp.setInstalled(true);
                    // 判断应用是否已经注册
                    if (mApp.isReg()) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN);
                    } else {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER);
                    }
                    if (mApp.getUpgrade() == 1) {
                        setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE);
                    }
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.DOWN);
                }
            }

        }
    }

    /**
     * 下载列表所有应用
     */
    public void downAllApp() {
        // Keys by the main XML for type "4" and the app URL otherwise, and skips items with
        // an empty key.
        if (mList != null && mList.size() > 0) {
            // Starts every item that has a URL at once, with none of the isDownloadUnWifi() check
            // that single downloads and updates use.
            if (downloadBinder != null) {
                for (AppBean app : mList) {
                    String url = "4".equals(app.getTechnologyType()) ? app.getMainXml() : app.getAppUrl();
                    if (!TextUtils.isEmpty(url)) {
                        downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
                        downloadBinder.startDownLoadByUrl(url, FilePathUtil
                                .getDefaultDownLoadPath(mContext)
                                + File.separator + app.getAppKey(), false, app);
                    }
                }
            }

        }
    }

    /**
     * 下载列表所有更新的应用
     */
    public void downAllUpdateApp() {
        // A null or empty list, or a null binder, only shows the no-update toast.
        if (mList != null && mList.size() > 0) {
            if (downloadBinder != null) {
                boolean isHasUpdate = false;
                // When isDownloadUnWifi() is true, updates start at once and a toast reports when
                // none qualified; otherwise a confirm dialog asks first.
                boolean is = SharePreferenceUtil.getInstance(mContext).isDownloadUnWifi();
                if (is){
                    isHasUpdate = downUpdateApps(isHasUpdate);
                    if (!isHasUpdate) {
                        NSMeapToast.showToast(mContext, R.string.no_need_upadate);
                    }
                }else{
                    // The dialog path drops downUpdateApps' result, so no toast follows when
                    // nothing needed updating.
                    showDialog();
                }
            } else {
                NSMeapToast.showToast(mContext, R.string.no_need_upadate);
            }
        } else {
            NSMeapToast.showToast(mContext, R.string.no_need_upadate);
        }
    }

    /**
     * Starts each item with upgrade 1 and a non-empty URL and returns true if at least one
     * started. The argument is only the starting value, so passing false with no upgradable items
     * returns false.
     */
    private boolean downUpdateApps(boolean isHasUpdate) {
        for (AppBean app : mList) {
            String url ;
            if ("4".equals(app.getTechnologyType())) {
                if (app.getMainXml() == null)url = "";
                else
                    url = app.getMainXml();
            } else {
                if (app.getAppUrl() == null)url = "";
                else
                    url = app.getAppUrl();
            }
            if (app.getUpgrade() == 1 && !TextUtils.isEmpty(url)) {
                downloadBinder.addNSMeapOnStateChangeListener(url,
                        listeners);
                isHasUpdate = true;
                downloadBinder.startDownLoadByUrl(url, FilePathUtil
                        .getDefaultDownLoadPath(mContext)
                        + File.separator + app.getAppKey(), false, app);
            }
        }
        return isHasUpdate;
    }

    /**
     * 数据下载监听对象。
     */
    public class NSMeapONStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        /**
         * Callbacks skip URLs with no registered item or no bean. onStart sets state 2 and only
         * raises needsRefresh, leaving the redraw to the timer.
         */
        @Override
        public void onStart(String url, String extra) {
            NSMeapLogger.i("开始下载" + url);
            if (url != null && appBeans != null) {
                if (appBeans.get(url) != null) {
                    if(appBeans.get(url).downLoadBean!=null) {
                        appBeans.get(url).downLoadBean.setState(2);
                    }
                }
            }
            needsRefresh = true;
        }

        /**
         * Stores total, progress and rate and sets state 2 again, so the row shows progress on the
         * next timer redraw.
         */
        @Override
        public void onLoading(String url, int total, int progress, int rate) {
            if (url != null ) {
                if ( appBeans.get(url) != null) {
                    if(appBeans.get(url).downLoadBean!=null) {
                        appBeans.get(url).downLoadBean.setProgress(progress);
                        appBeans.get(url).downLoadBean.setRate(rate);
                        appBeans.get(url).downLoadBean.setAllSize(total);
                        appBeans.get(url).downLoadBean.setState(2);
                    }
                }
            }
            needsRefresh = true;
        }

        /**
         * Records the saved file on both the item and the bean and sets state 4; the click handler
         * later checks this path's extension. It posts a redraw itself because the timer redraws
         * only while the binder's isDowload() is true.
         */
        @Override
        public void onSuccess(String url, String filePath, String token) {
            if (url != null && appBeans != null ) {
                if ( appBeans.get(url) != null) {
                    if(appBeans.get(url).downLoadBean!=null) {
                        appBeans.get(url).setAppFilePath(filePath);
                        appBeans.get(url).downLoadBean.setState(4);
                        appBeans.get(url).downLoadBean.setSavePath(filePath);
                    }
                }
            }
            needsRefresh = true;
            postNotify();
        }

        /**
         * A failure sets the bean back to state 1, so the next click starts over, and posts the
         * error text as a toast through the handler.
         */
        @Override
        public void onFailure(String url, String error) {
            NSMeapLogger.i("下载出错 :: "+error);
            if (url != null) {
                if (appBeans.get(url) != null)
                    if(appBeans.get(url).downLoadBean!=null){
                        appBeans.get(url).downLoadBean.setState(1);
                    }

            }
            needsRefresh = true;
            postToast(error);
        }

        /**
         * State 5 makes the next click resume through startDownload; a redraw is posted directly,
         * as in onSuccess.
         */
        @Override
        public void onStop(String url) {
            NSMeapLogger.i("下载暂停");
            if (url != null && appBeans != null) {
                if (appBeans.get(url) != null)
                    if(appBeans.get(url).downLoadBean!=null){
                        appBeans.get(url).downLoadBean.setState(5);
                    }

            }
            postNotify();
            needsRefresh = true;

        }

        /**
         * A waiting download is drawn like a running one, state 2.
         */
        @Override
        public void onWaiting(String url) {
            if (url != null && appBeans != null) {
                if (appBeans.get(url) != null)
                    if(appBeans.get(url).downLoadBean!=null){
                        NSMeapLogger.e("---url---:"+appBeans.get(url).downLoadBean);
                        appBeans.get(url).downLoadBean.setState(2);
                    }
            }
            needsRefresh = true;
        }
    }

    /**
     * Shows the toast on the handler's thread, whichever thread the callback ran on.
     */
    private void postToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NSMeapToast.showToast(mContext, msg);
            }
        });
    }

    /**
     * Redraws on the handler's thread; onSuccess and onStop use it so they do not depend on the
     * timer.
     */
    private void postNotify() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * When isDownloadUnWifi() is true the download starts at once; otherwise the user must confirm
     * first.
     */
    private void clickDownloadBtn(final String url, final AppBean info) {
        boolean is = SharePreferenceUtil.getInstance(mContext).isDownloadUnWifi();
        if (is){
            startDownload(url, info);
        }else{
        showDialog(url, info);}
    }

    /**
     * Confirm dismisses and starts this one download; cancel only dismisses, leaving the bean in
     * state 1.
     */
    private void showDialog(final String url, final AppBean info) {
        final ConfirmDialog dialog = new ConfirmDialog(mContext, mContext.getString(R.string.button_download),
                mContext.getString(R.string.download_confirm));
        dialog.setConfirmText(mContext.getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
                startDownload(url, info);
            }
        });
        dialog.setCancleText(mContext.getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirm starts all pending updates through downUpdateApps and ignores its result; cancel
     * only dismisses.
     */
    private void showDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(mContext, mContext.getString(R.string.button_download),
                mContext.getString(R.string.download_confirm));
        dialog.setConfirmText(mContext.getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
                downUpdateApps(false);
            }
        });
        dialog.setCancleText(mContext.getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Only sets the status, so each call replaces the last; the order of calls in getView and the
     * resume methods decides the final look.
     */
    private void setButtonBackgroundAndTextColor(RoundProgressBar mPB, ProgressStatus status) {
        mPB.setStatus(status);
    }

}
