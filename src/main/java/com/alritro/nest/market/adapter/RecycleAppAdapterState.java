/*
 * Lists apps in a RecyclerView, each with a round progress button whose status comes from the
 * app's install state and its download state. Each AppBean gets a download link: the main XML for
 * technology type "4", otherwise the app URL. The constructor and addData attach a download bean
 * to each app, taken from the download database or newly created in state 1, and store the app in
 * appBeans under that link. Binding records each holder in loadingMap under the same link and
 * registers one shared state listener with the download binder. Listener callbacks change the
 * bean's state (1 idle, 2 downloading, 4 downloaded, 5 paused) and post UI updates through a
 * main-looper Handler.
 */
package com.alritro.nest.market.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.rmad.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecycleAppAdapterState extends RecyclerView.Adapter<RecycleAppAdapterState.ViewHolder> {
    /**
     * MODE_MARKET shows the rating bar and the download count; any other mode hides both views.
     */
    public final static int MODE_MYAPP = 2;
    public final static int MODE_MARKET = 1;
    /**
     * ITEM_TYPE_EMPTY is used for every position when the list is null or empty, which yields one
     * "no more" row.
     */
    private final static int ITEM_TYPE_NOMAL = 1;
    private final static int ITEM_TYPE_EMPTY = 2;
    /**
     * When the binder is null, binding registers no listener, and button taps on a downloadable
     * app only log an error.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * Keyed by the resolved download link. Two apps with the same link, including several with no
     * link (key ""), share one entry, and the last one registered wins. Listener callbacks find
     * and change beans through this map.
     */
    public HashMap<String, AppBean> appBeans = new HashMap<>();
    private int mMode;// 显示模式
    private Activity mContext;
    private List<AppBean> mList;
    private LayoutInflater inflater;
    private Handler mHandler;
    private onItemClickLinstener mOnItemClickLinstener;
    /**
     * One listener instance serves every URL; each callback finds its row through the url
     * argument.
     */
    private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();
    private boolean downloadChanged = false;
    /**
     * new Timer() starts a non-daemon background thread, which keeps running until onDestroy
     * cancels it.
     */
    Timer timer = null;

    public onItemClickLinstener getmOnItemClickLinstener() {
        return mOnItemClickLinstener;
    }

    public void setmOnItemClickLinstener(onItemClickLinstener mOnItemClickLinstener) {
        this.mOnItemClickLinstener = mOnItemClickLinstener;
    }

    /**
     * Receives the bean at the position captured when the row was bound.
     */
    public interface onItemClickLinstener {
        public void onItemClick(AppBean app);
    }


    /**
     * Also used for the empty row, whose views are never read because binding returns early for
     * that type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView version;
        TextView name;
        TextView size;
        RatingBar ratingBar;
        RoundProgressBar mPB;


        public ViewHolder(View itemView) {
            super(itemView);
            assignViews();
        }


        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        /**
         * The "developer" view is bound to size, which shows the download count or the
         * needs-update text.
         */
        private void assignViews() {
            iv_icon = (ImageView) findViewById(R.id.item_app_image);
            name = (TextView) findViewById(R.id.item_app_name);
            size = (TextView) findViewById(R.id.item_app_developer);
            ratingBar = (RatingBar) findViewById(R.id.app_rate);
            version = (TextView) findViewById(R.id.item_app_type);
            mPB = (RoundProgressBar) findViewById(R.id.round_progress_bar);

        }


        /**
         * 此方法在主线程执行
         *
         * @param progress
         * @param total
         */
        public void updateLoading(int progress, int total) {
            // Max is set before progress so the progress is measured against the current total;
            // onStart passes 0 of 1, which draws an empty ring.
            mPB.setMax(total);
            mPB.setProgress(progress);
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_LOADING);
        }


        /**
         * 此方法在主线程执行
         */
        public void updateSuccess() {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.INSTALL);
        }

        /**
         * 此方法在主线程执行
         */
        public void updateStop() {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
        }

    }


    /**
     * The list is kept by reference, not copied, so addData appends to the caller's list.
     */
    public RecycleAppAdapterState(Activity context, int mode, NSMeapDownLoadService.DownloadBinder binder, List<AppBean> list) {
        super();
        mMode = mode;
        inflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        downloadBinder = binder;
        // Bound to the main looper, so runnables posted from listener callbacks run on the UI
        // thread whatever thread the callback came from.
        mHandler = new Handler(Looper.getMainLooper());

        // Empty or failed icon URLs show the default store icon. RGB_565 lowers bitmap memory, and
        // corners are rounded by 14 dp converted to pixels for this screen.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)//
                .showImageOnFail(R.drawable.ic_appstore_def).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)//
                .displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14)))//
                .build();

        // Runs with no initial delay, then every 1000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0, 1 * 1000);
        // Runs before any binding so that every row's link already has an appBeans entry when
        // onBindViewHolder looks it up.
        getState(context, mList);
    }


    /**
     * A null or empty list leaves appBeans empty.
     */
    private void getState(Activity context, List<AppBean> list) {

        if (list != null && list.size() > 0) {
            for (AppBean info : list
                    ) {
                initDownloadBean(context, info);
            }
        }
    }

    /**
     * Example: an app of type "2" with a null URL gets link "", and an app of type "4" with main
     * XML "m.xml" gets "m.xml". A bean found in the database keeps its stored state and progress,
     * with only its name and URL refreshed; a new bean starts in state 1.
     */
    public void initDownloadBean(Activity context, AppBean info) {
        String link;
        if ("4".equals(info.getTechnologyType())) {
            if (info.getMainXml() == null) {
                link = "";
            } else {

                link = info.getMainXml();
            }
        } else {
            if (info.getAppUrl() == null) {
                link = "";
            } else {

                link = info.getAppUrl();
            }

        }

        NSMeapDownloadHelper helper = NSMeapDownloadHelper
                .getInstance(context, FilePathUtil.getDefaultDataBasePath(context));
        NSMeapDownloadBean dbBean = helper.getDownLoadBeanByUrl(link);
        NSMeapDownloadBean downloadBean;
        if (dbBean != null) {
            downloadBean = dbBean;
            downloadBean.setFileName(info.getAppName());
            downloadBean.setUrl(link);
        } else {
            downloadBean = new NSMeapDownloadBean();
            downloadBean.setFileName(info.getAppName());
            downloadBean.setUrl(link);
            downloadBean.setState(1);
        }
        info.downLoadBean = downloadBean;
        // An existing entry with the same link is replaced.
        appBeans.put(link, info);
    }


    /**
     * Registers the new bean before notifying, so the rebind of rows 0 to size finds its appBeans
     * entry.
     */
    public void addData(AppBean appBean) {
        if (mList != null && appBean != null) {
            mList.add(appBean);
            initDownloadBean(mContext, appBean);
            notifyItemRangeChanged(0, mList.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The empty type inflates the no-more layout; every other row uses the app item layout.
        return viewType == ITEM_TYPE_EMPTY ?
                new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_more, parent, false)) :
                new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));

    }

    @Override
    public void onBindViewHolder(final RecycleAppAdapterState.ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_EMPTY) {// 空页面不绑定数据
            return;
        }
        final AppBean info = mList.get(position);
        if (info != null) {
            // Uses the same link rules as initDownloadBean, so the lookup below hits the entry
            // stored there.
            String linkHttp;
            if ("4".equals(info.getTechnologyType())) {
                if (info.getMainXml() == null) {
                    linkHttp = "";
                } else {

                    linkHttp = info.getMainXml();
                }
            } else {
                if (info.getAppUrl() == null) {
                    linkHttp = "";
                } else {

                    linkHttp = info.getAppUrl();
                }
            }

            // 获取对应的下载信息
            AppBean appBean = appBeans.get(linkHttp);
            // Needs initDownloadBean to have run for this bean, either from the constructor or
            // from addData.
            final NSMeapDownloadBean downloadBean = appBean.downLoadBean;

            if (downloadBinder != null) {
                // Registered on every bind; the same shared listener instance is passed each time.
                downloadBinder.addAdapterNSMeapOnStateChangeListener(linkHttp, listeners);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLinstener != null) {
                        // Reads mList at the position captured at bind time, not the holder's
                        // current adapter position.
                        mOnItemClickLinstener.onItemClick(mList.get(position));
                    }
                }
            });
            // Holders are recycled, so posted updates compare this tag with the callback URL to
            // confirm the holder still shows that app.
            viewHolder.mPB.setTag(linkHttp);

            // Maps a link to the last holder bound for it. A recycled holder can remain under an
            // old link, which is why the tag is checked.
            loadingMap.put(linkHttp, viewHolder);
            if (!TextUtils.isEmpty(info.getScore())) {
                // The score is parsed as a double and truncated, so "4.7" sets progress 4; text
                // that is not a number throws NumberFormatException.
                viewHolder.ratingBar.setProgress((int) Double.parseDouble(info.getScore()));
            }
            viewHolder.size.setText(info.getDownloadCount() + "");
            if (mMode == MODE_MARKET) {
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.size.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.size.setVisibility(View.GONE);
            }
            viewHolder.name.setText(info.getAppName());
            viewHolder.version.setText(info.getAppTypeName());
            ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(), viewHolder.iv_icon, options);
            // Install state is checked again on each bind, so uninstalling elsewhere shows up on
            // the next rebind.
            info.setInstalled(AppInstalledUtil.checkAppInstalled(mContext, info.getAppKey(), info.getTechnologyType()));
            //判断是否安装，判断是否需要升级，判断是否需要注册
            setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN);
            if (!info.isInstalled()) {
                setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN);
            } else {
                setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.OPEN);
                if (info.getUpgrade() == 1) {
                    viewHolder.size.setText(R.string.app_need_update);
                    setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.UPDATE);
                } else {
                    if (info.isReg()) {
                        setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.OPEN);
                    } else {
                        // For type "4", an installed but unregistered app shows DOWN here rather
                        // than REGISTER.
                        if ("4".equals(info.getTechnologyType())) {
                            setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN);
                        } else {
                            setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.REGISTER);
                        }
                    }

                }
            }


            viewHolder.mPB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // An installed app that needs no upgrade is opened whatever its download
                    // state.
                    if (info.isInstalled() && info.getUpgrade() != 1) {
                        AppBeanOperate.openApp(mContext, info);
                    } else {
                        String linkHttp;
                        if ("4".equals(info.getTechnologyType())) {
                            if (info.getMainXml() == null) {
                                linkHttp = "";
                            } else {

                                linkHttp = info.getMainXml();
                            }
                        } else {

                            if (info.getAppUrl() == null) {
                                linkHttp = "";
                            } else {

                                linkHttp = info.getAppUrl();
                            }
                        }

                        if (linkHttp == null || linkHttp.equals("")) {
                            ToastUtils.shortShowStr(mContext, "应用版本不存在");
                        } else {
                            if (downloadBinder != null) {
                                // When FastClick.isFast() returns true, the tap does nothing.
                                if (!FastClick.isFast()) {
                                    // Reads the live state of the bean captured at bind time;
                                    // listener callbacks change that same object in place.
                                    switch (downloadBean.getState()) {
                                        // State 1 goes through clickDownloadBtn, which may ask for
                                        // confirmation first.
                                        case 1:
                                            clickDownloadBtn(linkHttp, info);
                                            break;
                                        case 2:
                                            downloadBinder.stopDownLoad(linkHttp);

                                            break;
                                        case 4:
                                            NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());
                                            // A saved path that is non-empty and ends in neither
                                            // .apk nor .zip shows a toast. An .apk path is
                                            // installed. An empty or .zip path starts the download
                                            // again. Example: "a.zip" reaches startDownload.
                                            if (!TextUtils.isEmpty(info.getAppFilePath()) && !info.getAppFilePath().endsWith(".apk") && !info.getAppFilePath().endsWith(".zip")) {
                                                NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
                                            } else {
                                                if (!TextUtils.isEmpty(info.getAppFilePath()) && info.getAppFilePath().endsWith(".apk")) {
                                                    AppUtil.autoInstallApk(mContext, info.getAppFilePath());
                                                } else {
                                                    startDownload(linkHttp, info);
                                                }
                                            }

                                            break;
                                        // A paused download resumes through the same start call
                                        // used for a new one.
                                        case 5:// 暂停状态，可继续
                                            startDownload(linkHttp, info);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                NSMeapLogger.e("downloadBinder is null.");
                            }
                            // Set after any tap on a non-empty link, even when the binder is null.
                            downloadChanged = true;
                        }

                    }
                }
            });


            // Overrides the install-based status set above. Example: state 1 goes to
            // resumeButtonToDown, which shows OPEN for an installed, registered app, REGISTER for
            // an installed, unregistered one, UPDATE when upgrade is 1, and otherwise DOWN.
            switch (downloadBean.getState()) {
                case 1:
                    // 等待，可以开始下载,可以重新开始，可以取消下载
                    setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN);
                    resumeButtonToDown(info, viewHolder.mPB);

                    break;
                case 2://正在下载
                    // Restores saved progress, so a recycled row shows the latest values stored by
                    // onLoading.
                    viewHolder.mPB.setMax(downloadBean.getAllSize());

                    viewHolder.mPB.setProgress(downloadBean.getProgress());


                    setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN_LOADING);


                    break;
                case 5:// 暂停
                    viewHolder.mPB.setMax(downloadBean.getAllSize());
                    viewHolder.mPB.setProgress(downloadBean.getProgress());
                    setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
                    break;
                // State 4 goes to resumeButton, which shows INSTALL for an app that is not
                // installed.
                case 4:
                    // 安装
                    setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.INSTALL);

                    resumeButton(info, viewHolder.mPB);

                    break;


                default:
                    break;

            }
        }
    }


    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }


    @Override
    public int getItemViewType(int position) {

        // Depends only on the list, so either every row is the empty type or none is.
        return mList == null || mList.size() == 0 ? ITEM_TYPE_EMPTY : ITEM_TYPE_NOMAL;
    }

    @Override
    public int getItemCount() {

        // Returns 1 for a null or empty list, so the single empty row appears.
        return mList == null || mList.size() == 0 ? 1 : mList.size();
    }

    /**
     * Built once in the constructor and shared by every icon load.
     */
    DisplayImageOptions options;


    public List<AppBean> getData() {
        return mList;
    }


    /**
     * Registers the listener before starting, so the first callbacks for this URL reach it. The
     * file goes to the default download path plus a folder named after the app key.
     */
    private void startDownload(String linkHttp, AppBean info) {

        downloadBinder.addNSMeapOnStateChangeListener(linkHttp, listeners);
        downloadBinder.startDownLoadByUrl(linkHttp, FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator + info.getAppKey(), false, info);
    }


    public void onResume() {
        status = true;
    }


    public void onStop() {
        status = false;
    }

    /**
     * Must be called to cancel the timer's thread.
     */
    public void onDestroy() {
        timer.cancel();
    }

    private boolean status = true;

    /**
     * Each callback looks up the bean by URL, skipping the update when the entry or its bean is
     * missing, then posts any UI change. Failure sets state 1, loading, start and waiting set 2,
     * stop sets 5, and success sets 4.
     */
    public class NSMeapONStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {
        @Override
        public void onFailure(String url, String error) {
            NSMeapLogger.i("下载出错 :: " + error);
            // Going back to state 1 means the next tap starts the download again.
            if (url != null && appBeans.get(url) != null && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setState(1);
            }

            downloadChanged = true;
            postLoadStop(url);
            postToast(error);

        }


        @Override
        public void onLoading(String url, int allSize, int newProgress, int rate) {
            // Stores progress, rate and total so a later rebind can redraw the ring from the bean.
            if (url != null && appBeans.get(url) != null && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setProgress(newProgress);
                appBeans.get(url).downLoadBean.setRate(rate);
                appBeans.get(url).downLoadBean.setAllSize(allSize);

                appBeans.get(url).downLoadBean.setState(2);
            }
            downloadChanged = true;
            // Throttled; see postLoading.
            postLoading(url, newProgress, allSize);

        }

        @Override
        public void onStart(String url, String string) {
            NSMeapLogger.i("开始下载" + url);
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setState(2);
            }

            downloadChanged = true;
            postLoading(url, 0, 1);

        }


        @Override
        public void onStop(String url) {
            NSMeapLogger.i("下载暂停");
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setState(5);
            }

            postLoadStop(url);
            downloadChanged = true;

        }

        @Override
        public void onSuccess(String url, String filePath, String token) {
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).downLoadBean != null) {
                // Saves the file path on the AppBean so a state-4 tap can install an .apk.
                appBeans.get(url).setAppFilePath(filePath);
                appBeans.get(url).downLoadBean.setState(4);
                appBeans.get(url).downLoadBean.setSavePath(filePath);
            }

            downloadChanged = true;
            // Triggers a full rebind, which recomputes the button from state 4.
            postLoadSuccess(url);
        }

        @Override
        public void onWaiting(String url) {
            // Marks the bean as state 2 but posts no UI change; the row reflects it on its next
            // bind.
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).downLoadBean != null) {
                NSMeapLogger.e("---url---:" + appBeans.get(url).downLoadBean);
                appBeans.get(url).downLoadBean.setState(2);
            }

            downloadChanged = true;
        }

    }

    /**
     * One timestamp for all URLs, so the 400 ms throttle in postLoading applies across downloads,
     * not per download.
     */
    private long lastTime = 0;
    private final long updateTimme = 400;
    public HashMap<String, ViewHolder> loadingMap = new HashMap<>();

    /**
     * The update check follows the registration check, so UPDATE wins. Compared with
     * resumeButtonToDown, only an app that is not installed differs: it shows INSTALL here and
     * DOWN there.
     */
    private void resumeButton(AppBean mApp, RoundProgressBar downBT) {
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if (mApp.isInstalled()) {
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
                }

                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.INSTALL);
            }
        }
    }

    private void resumeButtonToDown(AppBean mApp, RoundProgressBar downBT) {
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if (mApp.isInstalled()) {
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
                }

                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN);
            }
        }
    }


    /**
     * Uses getAppUrl for every app, not the type-"4" main XML link used elsewhere, and skips apps
     * whose URL is empty.
     */
    public void downAllApp() {
        if (mList != null && mList.size() > 0) {
            if (downloadBinder != null) {

                for (AppBean app : mList) {
                    if (!TextUtils.isEmpty(app.getAppUrl())) {
                        downloadBinder.addNSMeapOnStateChangeListener(app.getAppUrl(), listeners);
                        downloadBinder.startDownLoadByUrl(app.getAppUrl(), FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator + app.getAppKey(), false, app);
                    }
                }
            }
        }
    }


    /**
     * If mobile-data download is allowed, updates start at once. Otherwise, a connected device
     * gets a confirm dialog and an offline device gets a toast. isHasUpdate changes only on the
     * direct path, so on the dialog and offline paths the closing toast also runs.
     */
    public void downAllUpdateApp() {
        boolean isHasUpdate = false;
        if (mList != null && mList.size() > 0) {
            if (downloadBinder != null) {
                final boolean is = SharePreferenceUtil.getInstance(mContext).isDownloadUnWifi();
                //true在gprs也开启了下载，false依然只在wifi下下载
                if (is) {
                    isHasUpdate = downUpdateApps(isHasUpdate);
                } else {
                    if (Tools.isConnect(mContext)) {
                        showDialog();
                    } else {
                        ToastUtils.shortShowResId(mContext, R.string.check_net_frist);
                    }

                }
            }

        }
        if (!isHasUpdate) {
            NSMeapToast.showToast(mContext, R.string.no_need_upadate);
        }
    }

    /**
     * Starts every app with upgrade 1 and a non-empty link, and returns true if at least one
     * started; otherwise it returns the value passed in. Example: passing false with one such app
     * returns true.
     */
    private boolean downUpdateApps(boolean isHasUpdate) {
        for (AppBean app : mList) {
            String linkHttp;
            if ("4".equals(app.getTechnologyType())) {
                if (app.getMainXml() == null) {
                    linkHttp = "";
                } else {

                    linkHttp = app.getMainXml();
                }
            } else {
                if (app.getAppUrl() == null) {
                    linkHttp = "";
                } else {

                    linkHttp = app.getAppUrl();
                }
            }
            if (app.getUpgrade() == 1) {
                if (!TextUtils.isEmpty(linkHttp)) {
                    downloadBinder.addNSMeapOnStateChangeListener(linkHttp, listeners);
                    isHasUpdate = true;
                    downloadBinder.startDownLoadByUrl(linkHttp, FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator + app.getAppKey(), false, app);
                }
            }

        }
        return isHasUpdate;
    }


    /**
     * Callbacks pass the error text here so the toast is shown from the main thread.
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
     * Rebinds every row from the main thread.
     */
    private void postNotify() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemRangeChanged(0, mList.size())
                ;
            }
        });
    }

    /**
     * Posts only if more than 400 ms have passed since the last post for any URL. lastTime starts
     * at 0, so the first call always posts. Example: calls at t, t+300 and t+500 post at t and
     * t+500. Dropped values are not replayed, but the bean keeps the latest progress for the next
     * bind.
     */
    private void postLoading(final String url, final int progress, final int total) {
        long tempTime = System.currentTimeMillis();
        if (tempTime - lastTime > updateTimme) {
            lastTime = tempTime;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(url) && loadingMap.get(url) != null) {

                        // Skips the update if the holder has since been bound to another link.
                        if (((String) loadingMap.get(url).mPB.getTag()).equals(url)) {

                                loadingMap.get(url).updateLoading(progress, total);

                        }

                    }
                }
            });
        }
    }

    /**
     * Not throttled, so a pause always reaches the row.
     */
    private void postLoadStop(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url) && loadingMap.get(url) != null) {

                    NSMeapLogger.d("postLoading url:"+ url);
                    NSMeapLogger.d("postLoading (String)(loadingMap.get(url).mPB.getTag()):"+ (String)(loadingMap.get(url).mPB.getTag()));

                    if (((String) loadingMap.get(url).mPB.getTag()).equals(url)) {
                        loadingMap.get(url).updateStop();
                    }
                }
            }
        });
    }

    /**
     * Rebinds all rows instead of one holder, so the state-4 branch of the bind switch sets the
     * button.
     */
    private void postLoadSuccess(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url) && loadingMap.get(url) != null) {


                    NSMeapLogger.d("postLoading url:"+ url);
                    NSMeapLogger.d("postLoading (String)(loadingMap.get(url).mPB.getTag()):"+ (String)(loadingMap.get(url).mPB.getTag()));

                    if (((String) loadingMap.get(url).mPB.getTag()).equals(url)) {
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * When mobile-data download is not allowed, this always shows the confirm dialog; unlike
     * downAllUpdateApp, it does not check connectivity.
     */
    private void clickDownloadBtn(final String url, final AppBean info) {
        final boolean is = SharePreferenceUtil.getInstance(mContext).isDownloadUnWifi();
        //true在gprs也开启了下载，false依然只在wifi下下载
        if (is) {
            startDownload(url, info);
        } else {
            showDialog(url, info);
        }
    }


    /**
     * Confirm dismisses the dialog and then starts the download; cancel only dismisses it.
     */
    private void showDialog(final String url, final AppBean info) {
        final ConfirmDialog dialog = new ConfirmDialog(mContext, mContext.getString(R.string.button_download), mContext.getString(R.string.download_confirm));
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
     * The bulk version runs downUpdateApps on confirm and ignores its result.
     */
    private void showDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext, mContext.getString(R.string.button_download), mContext.getString(R.string.download_confirm));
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
     * All button status changes in this adapter go through this method.
     */
    private void setButtonBackgroundAndTextColor(RoundProgressBar progressBar, RoundProgressBar.ProgressStatus status) {
        progressBar.setStatus(status);
    }

}
