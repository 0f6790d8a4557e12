/*
 * Shows the details of one market app and drives its download through a bound download service.
 * onCreate takes an AppBean from the intent, or else an app key, and asks AppListSearchRequest for
 * fresh data; the reply arrives on mHandler, and handleServerResult then builds or refreshes the
 * two-tab pager, the download record and the header widgets. Once the service connects, its binder
 * reports download events to DownLoadStateListener. That listener changes mAppBean.downLoadBean
 * and posts UPDATE_STATE_CODE, so updateDownloadState redraws the progress and the button on the
 * main thread. The button click reads the same record state to open, start, resume or pause the
 * app's download.
 */
package com.alritro.nest.market.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.AppCommentFragment;
import com.alritro.nest.market.AppDetailFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.AppListSearchRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.view.AppStoreTabLayout;
import com.alritro.nest.market.view.DownloadStateButton;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.MobileDataAlertDialogHelper;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDetailActivity extends BasicActivity {

    private static final String TAG = AppDetailActivity.class.getSimpleName();

    /**
     * Message code that redraws the download area; it differs from the 100 and 101 codes that
     * mHandler also handles for the search reply.
     */
    private static final int UPDATE_STATE_CODE = 300;

    /**
     * mDetailView and mFailView are swapped by showFailView when no app data can be shown.
     */
    @BindView(R.id.app_detail_view)
    LinearLayout mDetailView;
    @BindView(R.id.detail_fail_view)
    TextView mFailView;

    @BindView(R.id.detail_app_icon)
    ImageView mIcon;
    @BindView(R.id.detail_app_name)
    TextView mAppName;
    @BindView(R.id.detail_app_type)
    TextView mAppType;
    @BindView(R.id.detail_app_progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.detail_app_download_size)
    TextView mDownloadSize;
    @BindView(R.id.detail_app_download_button)
    DownloadStateButton mStateButton;
    @BindView(R.id.detail_rating_bar)
    RatingBar mRatingBar;
    @BindView(R.id.detail_rating_score)
    TextView mRatingScore;

    @BindView(R.id.app_detail_tabs)
    AppStoreTabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    /**
     * Built once in onCreate and used only to load the app icon.
     */
    private DisplayImageOptions mImageOptions;

    /**
     * The app being shown. It is null until the search reply arrives when the activity was opened
     * with only an app key, and it is replaced by the first entry of every successful reply.
     */
    private AppBean mAppBean;
    /**
     * Cached fragment reference, re-read from the adapter whenever it is null or not added, as
     * updateCommentBtnState does for the comment fragment.
     */
    private AppDetailFragment mDetailFragment;
    private AppCommentFragment mCommentFragment;

    /**
     * Null until initView runs; handleServerResult uses that null to decide between a first build
     * and a refresh.
     */
    private AppDetailPagerAdapter mPagerAdapter;

    private DownLoadServiceConnection mDownloadConnection = new DownLoadServiceConnection();
    /**
     * Null until onServiceConnected, so every use is guarded and startDownload does nothing before
     * the service connects.
     */
    private NSMeapDownLoadService.DownloadBinder mDownloadBinder;
    /**
     * One listener instance, so the same object that was registered per URL can be removed in
     * onDestroy.
     */
    private DownLoadStateListener mStateListener = new DownLoadStateListener();
    /**
     * Chosen in initDownload. onServiceConnected treats null as "no app yet" and skips registering
     * the listener.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail_layout);

        // Null when the caller passed only an "appkey" extra, which selects the branch below.
        mAppBean = (AppBean) getIntent().getSerializableExtra("AppInfo");

        // The default store icon stands in for empty, failed and loading images; RGB_565 uses two
        // bytes per pixel, and the icon is drawn with rounded corners of radius 20.
        mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable
                        .ic_appstore_def).showImageOnFail(R.drawable.ic_appstore_def)
                        .showImageOnLoading(R.drawable.ic_appstore_def).cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                        .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
                        .build();

        initTitleView();
        // With a bean the page is drawn at once and the request only refreshes it, always with
        // isFromQR false; without one, nothing is drawn until the reply is handled.
        if (mAppBean != null) {
            initView();
            AppListSearchRequest.getSearchResult(mHandler, this, mAppBean.getAppKey(), false);
        } else {
            String appKey = getIntent().getStringExtra("appkey");
            boolean isFromQR = getIntent().getBooleanExtra("is_from_qr", false);
            boolean isNetworkConn = NSMeapNetWorkUtil.isNetworkConnected(this);
            // Needs both a non-empty key and a connection. If the network is up, the failure must
            // be a missing key, which picks the toast text.
            if (!TextUtils.isEmpty(appKey) && isNetworkConn) {
                showProgressDialog(R.string.dialog_data_loading, true);
                AppListSearchRequest.getSearchResult(mHandler, this, appKey, isFromQR);
            } else {
                ToastUtils.longShowResId(AppDetailActivity.this,
                        isNetworkConn ? R.string.appkey_is_null : R.string.network_unavailable);
                AppManager.getAppManager().finishActivity();
            }
        }

        // Runs after both branches, even after finishActivity, so the unbindService in onDestroy
        // always has a matching bind.
        Intent intent = new Intent(this, NSMeapDownLoadService.class);
        this.bindService(intent, mDownloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fixes the download URL for mAppBean and makes sure the bean has a download record; initView
     * and handleServerResult both call it after mAppBean is set.
     */
    private void initDownload() {
        // Type "4" downloads from getMainXml and every other type from getAppUrl; a null URL
        // becomes "" so the emptiness check below and the database lookup get a string.
        if ("4".equals(mAppBean.getTechnologyType())) {
            if (mAppBean.getMainXml() == null) {
                mUrl = "";
            } else {
                mUrl = mAppBean.getMainXml();
            }
        } else {
            if (mAppBean.getAppUrl() == null) {
                mUrl = "";
            } else {
                mUrl = mAppBean.getAppUrl();
            }
        }
        // Registration waits for a non-empty URL and a connected binder; if the binder is not
        // ready, onServiceConnected registers the listener instead.
        if (!TextUtils.isEmpty(mUrl)) {
            if (mDownloadBinder != null) {
                mDownloadBinder.addNSMeapOnStateChangeListener(mUrl, mStateListener);
            }
        }

        // A record carried over from an earlier bean is kept. Otherwise the saved record for this
        // URL is looked up in the download database, and failing that a fresh one is made.
        if (mAppBean.downLoadBean == null) {
            NSMeapDownloadBean data = NSMeapDownloadHelper.getInstance(this,
                    FilePathUtil.getDefaultDataBasePath(this)).getDownLoadBeanByUrl(mUrl);
            if (data != null) {
                mAppBean.downLoadBean = data;
            } else {
                mAppBean.downLoadBean = new NSMeapDownloadBean();
                mAppBean.downLoadBean.setFileName(mAppBean.getAppName());
                mAppBean.downLoadBean.setUrl(mUrl);
                // State 1 is what updateDownloadState and the click handler treat as not yet
                // downloaded, showing DOWNLOAD and starting a download on click.
                mAppBean.downLoadBean.setState(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the page, a record in state 4 is checked again for installation. Type "4"
        // counts as installed outright, type "3" is checked with "main.xml", and others by app key
        // alone; only the installed case enables the comment button.
        if (mAppBean != null && mAppBean.downLoadBean != null) {
            if (mAppBean.downLoadBean.getState() == 4) {
                if ("4".equals(mAppBean.getTechnologyType())
                        || ("3".equals(mAppBean.getTechnologyType())
                        ? AppInstalledUtil.isAppInstalled(this, mAppBean.getAppKey(), "main.xml")
                        : AppInstalledUtil.isAppInstalled(this, mAppBean.getAppKey()))) {
                    mAppBean.setInstalled(true);
                    mStateButton.setState(DownloadStateButton.STATE.OPEN);
                    updateCommentBtnState(true);
                } else {
                    mStateButton.setState(DownloadStateButton.STATE.INSTALL);
                }
            }
        }
    }

    private void updateCommentBtnState(boolean enable) {
        // getItem returns the instance the pager attached, or the one created in the adapter
        // constructor, so the cache is refreshed until the fragment is added. This requires
        // initView to have run, because mPagerAdapter is null before then.
        if (mCommentFragment == null || !mCommentFragment.isAdded()) {
            mCommentFragment = (AppCommentFragment) mPagerAdapter.getItem(
                    AppDetailPagerAdapter.TAB_INDEX_COMMENT);
        }
        mCommentFragment.setCommentBtnState(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener before unbinding stops the binder from reporting events to this
        // destroyed activity.
        if (mDownloadBinder != null) {
            mDownloadBinder.removeNSMeapOnStateChangeListener(mStateListener);
        }
        this.unbindService(mDownloadConnection);
    }

    /**
     * mAppBean must be set first, because the adapter constructor builds both fragments from it.
     * It runs once, since handleServerResult refreshes instead of calling it again once
     * mPagerAdapter exists.
     */
    private void initView() {
        mPagerAdapter = new AppDetailPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        initDownload();

        initWidget();
    }

    /**
     * Sets the header from mAppBean and picks the first button state from the installation check
     * and the upgrade flag, with a separate check for each technology type.
     */
    private void initWidget() {
        if (mAppBean != null) {
            if (!TextUtils.isEmpty(mAppBean.getAppLogoFileUrl())) {
                ImageLoader.getInstance().displayImage(mAppBean .getAppLogoFileUrl(), mIcon, mImageOptions);
            }
            mAppName.setText(mAppBean.getAppName());
            mAppType.setText(mAppBean.getAppTypeName());

            // For type "3" and other types, installation is checked first and an upgrade of 1 then
            // shows UPDATE instead of OPEN.
            if ("3".equals(mAppBean.getTechnologyType())) {
                if (AppInstalledUtil.isAppInstalled(this, mAppBean.getAppKey(),
                        "main.xml")) {
                    mAppBean.setInstalled(true);
                    if (mAppBean.getUpgrade() == 1) {
                        mStateButton.setState(DownloadStateButton.STATE.UPDATE);
                    } else {
                        mStateButton.setState(DownloadStateButton.STATE.OPEN);
                    }
                } else {
                    mAppBean.setInstalled(false);
                    mStateButton.setState(DownloadStateButton.STATE.DOWNLOAD);
                }
            } else if ("4".equals(mAppBean
                    .getTechnologyType())) {
                // For type "4" the upgrade flag is tested before installation, so UPDATE is shown
                // without touching the installed flag.
                if (mAppBean.getUpgrade() == 1) {
                    mStateButton.setState(DownloadStateButton.STATE.UPDATE);
                } else if (AppBeanOperate.checkInstalled(this, mAppBean)) {
                    mAppBean.setInstalled(true);
                    mStateButton.setState(DownloadStateButton.STATE.OPEN);
                } else {
                    mAppBean.setInstalled(false);
                    mStateButton.setState(DownloadStateButton.STATE.DOWNLOAD);
                }
            } else {
                if (AppInstalledUtil.isAppInstalled(this, mAppBean.getAppKey())) {
                    mAppBean.setInstalled(true);
                    if (mAppBean.getUpgrade() == 1) {
                        mStateButton.setState(DownloadStateButton.STATE.UPDATE);
                    } else {
                        mStateButton.setState(DownloadStateButton.STATE.OPEN);
                    }
                } else {
                    mAppBean.setInstalled(false);
                    mStateButton.setState(DownloadStateButton.STATE.DOWNLOAD);
                }
            }
            // The score is truncated toward zero, for example "4.5" parses to 4.5 and sets
            // progress 4; an empty score leaves the bar unchanged but still sets the text.
            if (!TextUtils.isEmpty(mAppBean.getScore()))
                mRatingBar.setProgress((int) Double.parseDouble(mAppBean.getScore()));
            mRatingScore.setText(mAppBean.getScore());
        }
    }

    /**
     * Redraws the download area from the record state that DownLoadStateListener wrote. States 2
     * and 5 show progress with PAUSE or CONTINUE; states 1, 4, 6 and others show the type label
     * instead of progress.
     */
    private void updateDownloadState() {
        if (mAppBean.downLoadBean != null) {
            switch (mAppBean.downLoadBean.getState()) {
                case 1:
                    mAppType.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mDownloadSize.setVisibility(View.GONE);
                    mStateButton.setState(DownloadStateButton.STATE.DOWNLOAD);
                    break;
                case 2:
                    bindDownloadingProgress(mAppBean.downLoadBean);
                    mStateButton.setState(DownloadStateButton.STATE.PAUSE);
                    break;
                case 4:
                    mAppType.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mDownloadSize.setVisibility(View.GONE);
                    // After a finished download, type "3" opens only if installed, type "4" is
                    // marked installed at once, and other types still need INSTALL.
                    if ("3".equals(mAppBean.getTechnologyType())) {
                        if (AppInstalledUtil.isAppInstalled(this, mAppBean.getAppKey(),
                                "main.xml")) {
                            mAppBean.setInstalled(true);
                            mStateButton.setState(DownloadStateButton.STATE.OPEN);
                            updateCommentBtnState(true);
                        } else {
                            mStateButton.setState(DownloadStateButton.STATE.INSTALL);
                        }
                    } else if ("4".equals(mAppBean
                            .getTechnologyType())) {
                        mAppBean.setInstalled(true);
                        mStateButton.setState(DownloadStateButton.STATE.OPEN);
                        updateCommentBtnState(true);
                    } else {
                        mStateButton.setState(DownloadStateButton.STATE.INSTALL);
                    }
                    break;
                case 6:
                    mAppType.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mDownloadSize.setVisibility(View.GONE);
                    mStateButton.setState(DownloadStateButton.STATE.OPEN);
                    break;
                case 5:
                    bindDownloadingProgress(mAppBean.downLoadBean);
                    mStateButton.setState(DownloadStateButton.STATE.CONTINUE);
                    break;
                default:
                    mAppType.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mDownloadSize.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * An installed app with no upgrade is opened; otherwise the record state decides what happens.
     * In states 1 and 5 the download starts after the mobile data check, in state 2 stopDownLoad
     * pauses it and onStop later sets state 5, and in state 4 it is downloaded again; other states
     * do nothing.
     */
    @OnClick(R.id.detail_app_download_button)
    public void handleStateButtonClick() {
        if (mAppBean != null) {
            if (mAppBean.isInstalled() && !(mAppBean.getUpgrade() == 1)) {
                AppBeanOperate.openApp(this, mAppBean);
            } else {
                switch (mAppBean.downLoadBean.getState()) {
                    case 1:
                    case 5:
                        // onNext starts the download; with no network a fail dialog is shown and
                        // handed to dismissDialogAfterOneSecond.
                        MobileDataAlertDialogHelper.check(this, new MobileDataAlertDialogHelper.AbstractOperationListener() {
                            @Override
                            public void onNext() {
                                startDownload();
                            }

                            @Override
                            public void onNoNetwork() {
                                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
                            }
                        });
                        break;
                    case 2:
                        if (mDownloadBinder != null) {
                            mDownloadBinder.stopDownLoad(mUrl);
                        }
                        break;
                    case 4:
                        startDownload();
                        break;
                }
            }
        }
    }

    /**
     * Registers the listener again, in case no binder existed when initDownload ran, then starts
     * the download. The file is saved under the default download path in a file named by the app
     * key. It does nothing before the service connects.
     */
    private void startDownload() {
        if (mDownloadBinder != null) {
            mDownloadBinder.addNSMeapOnStateChangeListener(mUrl, mStateListener);
            mDownloadBinder.startDownLoadByUrl(mUrl,
                    FilePathUtil.getDefaultDownLoadPath(this) + File.separator + mAppBean.getAppKey(), true, mAppBean);
        }
    }

    /**
     * Swaps the type label for the progress bar and a size text, for example "1.0 MB/4.0 MB" as
     * produced by convertStorage for progress and total.
     */
    private void bindDownloadingProgress(NSMeapDownloadBean data) {
        mAppType.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mDownloadSize.setVisibility(View.VISIBLE);
        mProgressBar.setMax(data.getAllSize());
        mProgressBar.setProgress(data.getProgress());
        String sizeStr = DocumentUtils.convertStorage(data.getProgress()) + "/" + DocumentUtils.convertStorage(data.getAllSize());
        mDownloadSize.setText(sizeStr);
    }

    class DownLoadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.i(TAG, "Service connected!");
            // The service's onBind result must be a DownloadBinder for this cast to work. Binding
            // is asynchronous, so initDownload may already have chosen mUrl, and the listener is
            // registered here in that case.
            mDownloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
            if (mUrl != null) {
                mDownloadBinder.addNSMeapOnStateChangeListener(mUrl, mStateListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.i(TAG, "Service disconnected!");
            // Stops every download on the binder it still holds; the field itself is left set.
            if (mDownloadBinder != null) {
                mDownloadBinder.stopAllDownLoad();
            }
        }
    }

    /**
     * Each callback only updates the shared download record and posts UPDATE_STATE_CODE; mHandler
     * applies the view changes on the main looper. The states written are start 2, stop 5, success
     * 4 and failure 1.
     */
    class DownLoadStateListener implements DataTransferThread.NSMeapOnStateChangeListener {

        /**
         * Minimum progress step, 16384 in the units of finishedSize, between two stored progress
         * updates.
         */
        private static final int CHUNK_SIZE = 1024 * 16;
        @Override
        public void onWaiting(String url) {
            NSMeapLogger.i(TAG, "Waiting download url= " + url);
        }

        @Override
        public void onStart(String url, String token) {
            NSMeapLogger.i(TAG, "Start download url= " + url);
            mAppBean.downLoadBean.setState(2);
            mHandler.sendEmptyMessage(UPDATE_STATE_CODE);
        }

        @Override
        public void onLoading(String url, int countSize, int finishedSize, int rate) {
            NSMeapLogger.i(TAG, "Downloading url= " + url + ", total= " + countSize
                    + ", progress= " + finishedSize + ", rate" + rate);
            // Throttles redraws: with stored progress 0, a report of 10000 is ignored, while 20000
            // is stored because 20000 - 0 >= 16384, so the next needs at least 36384. A smaller
            // last step is not stored, but onSuccess sets the final state anyway.
            if (finishedSize - mAppBean.downLoadBean.getProgress() >= CHUNK_SIZE) {
                mAppBean.downLoadBean.setAllSize(countSize);
                mAppBean.downLoadBean.setProgress(finishedSize);
                mAppBean.downLoadBean.setRate(rate);
                mAppBean.downLoadBean.setState(2);
                // Dropping any pending redraw first keeps at most one UPDATE_STATE_CODE from this
                // path in the queue.
                if (mHandler.hasMessages(UPDATE_STATE_CODE)) {
                    mHandler.removeMessages(UPDATE_STATE_CODE);
                }
                mHandler.sendEmptyMessage(UPDATE_STATE_CODE);
            }
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i(TAG, "Stop download url= " + url);
            mAppBean.downLoadBean.setState(5);
            mHandler.sendEmptyMessage(UPDATE_STATE_CODE);
        }

        @Override
        public void onSuccess(String url, String filePath, String token) {
            NSMeapLogger.i(TAG, "Success download url= " + url);
            // The saved path goes on both the bean and the record, so later open or install steps
            // can reach it from either.
            mAppBean.setAppFilePath(filePath);
            mAppBean.downLoadBean.setState(4);
            mAppBean.downLoadBean.setSavePath(filePath);
            mHandler.sendEmptyMessage(UPDATE_STATE_CODE);
        }

        @Override
        public void onFailure(String url, String e) {
            NSMeapLogger.e(TAG, "Download url= " + url + "fail, error= " + e);
            mAppBean.downLoadBean.setState(1);
            mHandler.sendEmptyMessage(UPDATE_STATE_CODE);
        }
    }

    /**
     * Bound to the main looper so handleMessage may touch views. Every message is ignored once the
     * activity is finishing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    // 100 carries the search reply; 101 means the request failed, which shows the
                    // fail view only when there is no bean to keep on screen.
                    case 100:
                        handleServerResult(msg);
                        dismissProgressDialog();
                        break;
                    case 101:
                        NSMeapLogger.e(TAG, "get App from Server fail!");
                        if (mAppBean == null) {
                            showFailView();
                        }
                        dismissProgressDialog();
                        break;
                    case UPDATE_STATE_CODE:
                        updateDownloadState();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Expects an NSMeapHttpResponse in msg.obj, parses its apps, checks them for updates against
     * the apps stored in the database, and uses the first one. Any exception is logged and
     * swallowed, leaving the page as it was.
     */
    private void handleServerResult(Message msg) {
        try {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse repose = (NSMeapHttpResponse) msg.obj;
                DataBean responseBean = repose.getBody().getResponseBean();

                if (null != responseBean) {
                    AppListJson appListJson = new AppListJson();
                    List<AppBean> appList = appListJson.appListJson(this, responseBean);

                    NSMeapLogger.i(TAG, "list.size() :: " + appList.size());
                    if (appList.size() > 0) {
                        List<AppBean> notUpdateList = MyAppUtil.getMyAppFromDB(this);
                        MyAppUtil.checkAndReplaceUpdate(appList, notUpdateList, this);

                        AppBean newAppBean = appList.get(0);
                        // Keeps the old download record when the fresh bean has none, so progress
                        // and state carry over across the refresh.
                        if (mAppBean != null && newAppBean.downLoadBean == null) {
                            newAppBean.downLoadBean = mAppBean.downLoadBean;
                        }
                        mAppBean = newAppBean;
                        // On the first reply, initView builds everything; later replies refresh
                        // the download record, the header and the detail fragment in place.
                        if (mPagerAdapter == null) {
                            initView();
                        } else {
                            initDownload();
                            initWidget();

                            // Same caching as updateCommentBtnState: re-read from the adapter
                            // until the fragment is added.
                            if (mDetailFragment == null || !mDetailFragment.isAdded()) {
                                mDetailFragment = (AppDetailFragment) mPagerAdapter.getItem(0);
                            }
                            mDetailFragment.updateView(mAppBean);
                        }
                    } else {
                        showFailView();
                    }
                } else {
                    // A reply without a response bean is treated as an error; its "message"
                    // endpoint is logged when present, and the fail view is shown.
                    DataBean errorBean = repose.getBody().getErrorBean();
                    NSMeapLogger.i("errorBean :: " + errorBean);
                    if (errorBean != null) {
                        String errorMsg = (String) errorBean.getEndpointValue("message");
                        NSMeapLogger.e(TAG, errorMsg);
                    }
                    showFailView();
                }
            } else {
                NSMeapLogger.e(TAG, "NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
            }
        } catch (Exception e) {
            NSMeapLogger.e(TAG, "Exception occur when handleServerResult, e= " + e);
        }
    }

    /**
     * Hides the detail view and shows the fail text in its place.
     */
    private void showFailView() {
        mFailView.setVisibility(View.VISIBLE);
        mDetailView.setVisibility(View.GONE);
    }

    /**
     * The back icon finishes this activity through AppManager instead of calling finish directly.
     */
    private void initTitleView() {
        TitleView mTitleView = (TitleView) findViewById(com.alritro.rmad.R.id.title);
        mTitleView.setTitleText(R.string.title_market_app_detail);
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    /**
     * The fragment is created in the constructor from the mAppBean current at that moment, and is
     * replaced by the instance the pager attaches.
     * Later data reaches it through updateView. An unknown page type leaves the fragment null.
     */
    class AppDetailPagerItem {

        /**
         * Page types that pick which fragment the item constructor builds.
         */
        public static final int TYPE_TAB_DETAIL     = 1;
        public static final int TYPE_TAB_COMMENT    = 2;

        private final CharSequence mTitle;
        private Fragment mFragment;

        AppDetailPagerItem(CharSequence title, int pageType) {
            mTitle = title;
            switch (pageType) {
                case TYPE_TAB_DETAIL:
                    mFragment = AppDetailFragment.newInstance(mAppBean);
                    break;
                case TYPE_TAB_COMMENT:
                    mFragment = AppCommentFragment.newInstance(mAppBean);
                    break;
            }
        }

        Fragment getFragment() {
            return mFragment;
        }

        CharSequence getTitle() {
            return mTitle;
        }
    }

    /**
     * Two fixed tabs in the order they are added: detail at TAB_INDEX_DETAIL 0 and comments at
     * TAB_INDEX_COMMENT 1.
     */
    class AppDetailPagerAdapter extends FragmentStatePagerAdapter {

        public static final int TAB_INDEX_DETAIL    = 0;
        public static final int TAB_INDEX_COMMENT   = 1;

        private List<AppDetailPagerItem> mTabs;

        /**
         * Both items capture mAppBean as it is now, which is why initView runs only after mAppBean
         * is set.
         */
        public AppDetailPagerAdapter(FragmentManager fm) {
            super(fm);

            mTabs = new ArrayList<>();
            mTabs.add(new AppDetailPagerItem(getString(R.string.button_detail), AppDetailPagerItem.TYPE_TAB_DETAIL));
            mTabs.add(new AppDetailPagerItem(getString(R.string.button_comment), AppDetailPagerItem.TYPE_TAB_COMMENT));
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }

        /**
         * Returns the attached or pre-built instances rather than new ones. This is what lets the
         * activity reach the fragments through getItem.
         */
        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position).getFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return an instance it already holds instead of calling getItem;
            // storing it keeps getItem pointing at the fragment actually on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mTabs.get(position).mFragment = fragment;
            return fragment;
        }
    }
}
