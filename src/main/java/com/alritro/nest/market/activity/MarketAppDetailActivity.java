/*
 * Shows one market app's details, its download or open button, screenshots and comments, and keeps
 * them in step with downloads, installs and registration. The page starts from an AppBean extra or
 * from an app key, and a search by that key always runs, with its result arriving in mHandler and
 * replacing mApp. A download service is started and bound, and the state-change listener is
 * registered once both the binder and an app URL exist, whichever of onServiceConnected,
 * replaceData or the handler gets there last. The round progress button's look comes from
 * replaceData and handleInstalledAppState, and its clicks branch on downloadBean's state.
 * Broadcast receivers update mApp and downloadBean, then redraw through handleInstalledAppState.
 */
package com.alritro.nest.market.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.MyStateChangeListener;
import com.alritro.nest.market.adapter.AppCommentsAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.bean.AppCommentLevel;
import com.alritro.nest.market.net.AppCommentsRequest;
import com.alritro.nest.market.net.AppListSearchRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;
import com.alritro.nest.market.net.json.AppCommentListJson;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.utils.FileSizeFormat;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.nest.market.utils.StateChangeCache;
import com.alritro.nest.market.view.AppQRDialog;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.AppGradeView;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情
 *
 */
public class MarketAppDetailActivity extends BasicActivity implements View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

  /**
   * 应用图标
   */
  private ImageView mImage;
  /**
   * 应用标题
   */
  private TextView mNameTV;
  /**
   * 自定义progressbar
   */
  private RoundProgressBar mPB;
  /**
   * 应用简介
   */
  private TextView mDesTV;
  /**
   * 应用版本
   */
  private TextView mAppVersion;
  /**
   * 下载过程监听器
   */
  private MyStateChangeListener mChangeListener;
  /**
   * Grade bar chart in the comment list header; drawScore takes five counts ordered from level 5
   * down to level 1.
   */
  private AppGradeView nsMeapBarChartBuilder;

  /**
   * 截屏
   */
  private LinearLayout mScreenPicLL;
  /**
   * 下载实例
   */
  private NSMeapDownloadBean downloadBean = new NSMeapDownloadBean();
  /**
   * 下载服务实例
   */
  private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
  /**
   * app实例
   */
  private AppBean mApp;
  /**
   * 评论按钮
   */
  private Button mComment_editBT;
  /**
   * 上下文
   */
  private Activity context;
  /**
   * 布局view 详情与评论
   */
  private RadioGroup detail_rg;
  /**
   * Detail tab content; shown while the detail radio button is checked and hidden while the
   * comment tab is shown.
   */
  private ScrollView layout_detail;
  private ListView mListView;
  private AppCommentsAdapter mAdapter;
  /**
   * Replaced by a fresh list on each successful comment load, and that new list is handed to the
   * adapter.
   */
  private List<AppComment> comments;
  /**
   * Toggled opposite to textview_search_result_0: a failed or empty search shows the retry text
   * and hides this layout.
   */
  private LinearLayout listview_search_result;
  private TextView textview_search_result_0;
  private TitleView mTitleView;
  /**
   * Used both to start and to bind the service, so unbinding in onDestroy does not by itself stop
   * the started service.
   */
  private Intent serviceIntent;
  private DisplayImageOptions options;
  /**
   * Set only when the page opens without an AppBean extra; the retry text reuses it with isFromQR
   * to search again.
   */
  private String appkey;
  private TextView tv_comment_count;
  private TextView tv_empty;
  /**
   * Request code for the add-comment page; onActivityResult reloads comments only when it returns
   * with result code 100.
   */
  private static final int CODE_ADD_COMMENT = 10;
  /**
   * 暂无截图
   */
  private LinearLayout ll_no_picture;

  /**
   * Detail fields filled by updateView; tv_update_time and app_update_time both receive the same
   * update time.
   */
  private TextView tv_developer;
  private TextView tv_down_count;
  private TextView tv_compatible;
  private TextView tv_update_time;
  private TextView app_update_time;
  private TextView tv_app_size;
  private TextView tv_app_type;
  private RatingBar app_rate;
  private TextView app_type;
  /**
   * 下载服务连接
   */
  private DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();

  /**
   * initView runs before the AppBean is read because updateView and replaceData write into the
   * views it looks up. With an AppBean extra the page is drawn at once; without one, an app key
   * extra is required and the page waits behind the loading dialog until mHandler gets the search
   * result.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_market_app_detail);
    context = this;

    // Display options for the app logo only: the default icon covers empty URLs, failures and
    // loading, bitmaps are decoded as RGB_565 and subsampled by an integer factor; screenshots use
    // ImageOptions.getScreenImageOP instead.
    options =
        new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_appstore_def)
            // resource or drawable
            .showImageOnFail(R.drawable.ic_appstore_def) // resource or drawable
            .showImageOnLoading(R.drawable.ic_appstore_def) // resource or drawable
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少
            .build();
    initView();
    mApp = (AppBean) getIntent().getSerializableExtra("AppInfo");
    if (mApp != null) {
      // Statistics entry whose value joins the app key and name with "&&&", for example
      // "k1&&&Mail".
      StatisticsLog.getInstance(context).i(OperateCategoryConstant.LIGHT_APP_DETAIL, "", "",
          mApp.getAppKey() + "&&&" + mApp.getAppName());
      NSMeapLogger.d("AppBean :: " + mApp.toString());
      updateView();
      replaceData();
      // The search runs even though an AppBean was passed, so the page is refreshed from the
      // server; the last argument is the QR flag, false here.
      AppListSearchRequest.getSearchResult(mHandler, context, mApp.getAppKey(), false);

    } else {
      appkey = getIntent().getStringExtra("appkey");
      isFromQR = getIntent().getBooleanExtra("is_from_qr", false);
      // No return follows the finish call, so the service binding and receiver registration below
      // still happen and onDestroy undoes them.
      if (TextUtils.isEmpty(appkey)) {
        ToastUtils.longShowResId(context, R.string.appkey_is_null);
        AppManager.getAppManager().finishActivity();
      } else {
        // mHandler dismisses this dialog on any message it receives, success or not.
        showDialogLoading();
        if (isFromQR) {
          AppListSearchRequest.getSearchResult(mHandler, context, appkey, true);
        } else {
          AppListSearchRequest.getSearchResult(mHandler, context, appkey, false);
        }
      }
    }
    // Binding is asynchronous, so downloadBinder stays null until onServiceConnected runs; code
    // before that must check it.
    serviceIntent = new Intent(context, NSMeapDownLoadService.class);
    context.startService(serviceIntent);
    context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    // Broadcasts with this action go to regReceiver, which marks the matching app as registered.
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_reg_add");
    registerLocalReceiver(regReceiver, filter);

    // The system package broadcasts carry a "package:" data URI, so the filter needs the "package"
    // data scheme to match them at all; this receiver is registered directly rather than through
    // registerLocalReceiver.
    IntentFilter installFilter = new IntentFilter();
    installFilter.addAction("android.intent.action.PACKAGE_ADDED");
    installFilter.addAction("android.intent.action.PACKAGE_REMOVED");
    installFilter.addDataScheme("package");
    context.registerReceiver(installReceiver, installFilter);
    // All three actions go to lightReceiver, which resets the download state for the matching app
    // key.
    IntentFilter lightFilter = new IntentFilter();
    lightFilter.addAction("action_light_add");
    lightFilter.addAction("action_reg_delete");
    lightFilter.addAction("action_reg_unlegal");
    registerLocalReceiver(lightReceiver, lightFilter);

  }

  /**
   * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so only broadcasts from
   * inside the app reach it; older releases have no such flag and use the plain overload.
   */
  private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter);
    }
  }

  /**
   * 绑定UI数据
   */
  private void updateView() {
    // Fields the AppBean leaves null are skipped so the layout's defaults stay, except the
    // developer name, which is always set.
    if (mApp != null) {

      if (mApp.getAppName() != null) {
        mNameTV.setText(mApp.getAppName());
      }
      if (mApp.getAppVersion() != null) {
        mAppVersion.setText(mApp.getAppVersion());
      }


      if (mApp.getAppTypeName() != null) {
        app_type.setText(mApp.getAppTypeName());
      }
      if (mApp.getTechnologyType() != null) {
        // Technology types "3" and "4" are labelled as light apps and "2" as an external app; any
        // other non-null value gets the enterprise label.
        if ("4".equals(mApp.getTechnologyType()) || "3".equals(mApp.getTechnologyType())) {
          tv_app_type.setText("轻应用");
        } else if ("2".equals(mApp.getTechnologyType())) {
          tv_app_type.setText("外部应用");
        } else {
          tv_app_type.setText("企业应用");
        }
      }

      // The download count is inserted into the tv_down_count resource template as a string.
      tv_down_count.setText(String.format(getResources().getString(R.string.tv_down_count),
          "" + mApp.getDownloadCount()));
      // The score string is rounded half up to a whole star count, for example "3.6" becomes 4.1
      // and then 4; a non-numeric score throws from parseDouble.
      if (!TextUtils.isEmpty(mApp.getScore()))
        app_rate.setProgress((int) (Double.parseDouble(mApp.getScore()) + 0.5));
      tv_developer.setText(mApp.getAppCreateUserName());
      if (mApp.getUpdateTime() != null) {
        tv_update_time.setText(mApp.getUpdateTime());
        app_update_time.setText(mApp.getUpdateTime());
      }
      // A size of 0 or less leaves the size view unchanged.
      if (mApp.getAppFileSize() > 0) {
        tv_app_size.setText(FileSizeFormat.FormetFileSize(mApp.getAppFileSize()));
      }
      if (mApp.getAppDesc() != null) {
        mDesTV.setText(mApp.getAppDesc());
      }
      // 版本兼容系统
      if (mApp.getVersionSystem() != null) {
        tv_compatible.setText(mApp.getVersionSystem());
      }

      ImageLoader.getInstance().displayImage(mApp.getAppLogoFileUrl(), mImage, options);
      // Screenshot URLs are comma-separated, so "a.png,b.png" gives two images; an empty or null
      // string passes null and shows the no-picture view.
      String[] images = null;
      if (!TextUtils.isEmpty(mApp.getPreviewAppVersionFile())) {
        images = mApp.getPreviewAppVersionFile().split(",");
      }

      addScreenPic(images);
    }
  }

  /**
   * 获取下载配置数据
   */
  private void replaceData() {

    // Looks up any saved download record for the app URL in the download database; if one exists
    // its state and progress are adopted, otherwise the current bean is reused with state 1. Name
    // and URL are always overwritten from mApp.
    if (mApp != null) {
      NSMeapDownloadBean dbBean =
          NSMeapDownloadHelper.getInstance(context, FilePathUtil.getDefaultDataBasePath(context))
              .getDownLoadBeanByUrl(mApp.getAppUrl());
      if (dbBean != null) {
        downloadBean = dbBean;
        NSMeapLogger.i("downloadBean.getState():::::" + downloadBean.getState());
      } else {
        downloadBean.setState(1);
      }
      downloadBean.setFileName(mApp.getAppName());
      downloadBean.setUrl(mApp.getAppUrl());
      // Without a connected binder nothing is registered here; onServiceConnected registers the
      // listener once the service is bound.
      if (downloadBinder != null) {
        mChangeListener = new MyStateChangeListener(context, mHandler, mApp, mPB, downloadBean);
        downloadBinder.addNSMeapOnStateChangeListener(mApp.getAppUrl(), mChangeListener);
      }

      // Button choice: installed with upgrade 1 gives DOWN_CONTINUE for state 5 or UPDATE
      // otherwise; installed without upgrade gives OPEN; not installed gives INSTALL for state 4,
      // DOWN_CONTINUE for 5, DOWN otherwise.
      if (mApp.isInstalled()) {
        if (mApp.getUpgrade() == 1) {

          if (downloadBean.getState() == 5) {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
          } else {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.UPDATE);
          }
        } else {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.OPEN);
        }
      } else {
        if (downloadBean.getState() == 4) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.INSTALL);
        } else if (downloadBean.getState() == 5) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
        } else {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN);
        }
      }
    }

  }

  /**
   * 初始化View
   */
  private void initView() {
    mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
    mTitleView.setLeftIcon(R.drawable.back);
    // The right-hand QR icon opens AppQRDialog, wired just below.
    mTitleView.setRightIcon(R.mipmap.icon_qr);
    mTitleView.setLeftText();
    mTitleView.setTitle("应用详情");
    mTitleView.setLeftClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AppManager.getAppManager().finishActivity();
      }
    });

    // The dialog receives the whole AppBean under the key "appkey"; before mApp is loaded the
    // click does nothing.
    mTitleView.setRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mApp != null) {
          AppQRDialog dialog = new AppQRDialog();
          Bundle bundle = new Bundle();
          bundle.putSerializable("appkey", mApp);
          dialog.setArguments(bundle);
          dialog.show(getFragmentManager(), "QRDialog");
        }
      }
    });

    mImage = (ImageView) findViewById(R.id.app_image);
    mNameTV = (TextView) findViewById(R.id.app_name);
    mDesTV = (TextView) findViewById(R.id.app_des);
    mAppVersion = (TextView) findViewById(R.id.app_version);
    tv_developer = (TextView) findViewById(R.id.tv_developer);
    app_type = (TextView) findViewById(R.id.app_type);
    tv_app_type = (TextView) findViewById(R.id.tv_app_type);
    app_rate = (RatingBar) findViewById(R.id.app_rate);
    tv_down_count = (TextView) findViewById(R.id.tv_down_count);
    tv_compatible = (TextView) findViewById(R.id.tv_compatible);
    tv_update_time = (TextView) findViewById(R.id.tv_update_time);
    app_update_time = (TextView) findViewById(R.id.app_update_time);
    tv_app_size = (TextView) findViewById(R.id.tv_app_size);
    mPB = (RoundProgressBar) findViewById(R.id.round_progress_bar);
    // Clicks on the round progress bar are dispatched by this activity's onClick.
    mPB.setOnClickListener(this);

    detail_rg = (RadioGroup) findViewById(R.id.detail_rg);
    detail_rg.setOnCheckedChangeListener(this);

    layout_detail = (ScrollView) findViewById(R.id.layout_detail);
    mScreenPicLL = (LinearLayout) findViewById(R.id.ll_detail_screen_pic);
    mListView = (ListView) findViewById(R.id.comments);
    // The header must be added to the ListView before setAdapter, which older Android releases
    // require for header views.
    initHeader();
    comments = new ArrayList<AppComment>();
    mAdapter = new AppCommentsAdapter(context, comments);
    mListView.setAdapter(mAdapter);

    listview_search_result = (LinearLayout) findViewById(R.id.listview_search_result);
    textview_search_result_0 = (TextView) findViewById(R.id.textview_search_result_0);
    textview_search_result_0.setOnClickListener(this);
    ll_no_picture = (LinearLayout) findViewById(R.id.ll_no_picture);

    // The loading dialog has to exist before onCreate calls showDialogLoading.
    initDialogLoading();
  }

  /**
   * 列表头信息初始化
   */
  private void initHeader() {
    // Inflated with no parent because the ListView takes it as a header; the bars start at all
    // zeros and the count at "0" until comments load.
    View headerView = getLayoutInflater().inflate(R.layout.view_comment_header, null);
    nsMeapBarChartBuilder = (AppGradeView) headerView.findViewById(R.id.barchar);
    nsMeapBarChartBuilder.drawScore(new int[] {0, 0, 0, 0, 0});
    tv_comment_count = (TextView) headerView.findViewById(R.id.tv_comment_count);
    tv_empty = (TextView) headerView.findViewById(R.id.tv_empty);
    tv_comment_count.setText(getString(R.string.app_comment_count, "" + 0));
    mComment_editBT = (Button) headerView.findViewById(R.id.comment_edit);
    mComment_editBT.setOnClickListener(this);
    mListView.addHeaderView(headerView);
  }

  /**
   * 添加详情屏幕截图
   *
   * @param urls
   */
  private void addScreenPic(String[] urls) {
    // Each screenshot is 480 by 800 pixels with 10 px side margins, widened to 20 at the ends:
    // with three URLs the first gets 20 left, the middle 10 and 10, the last 20 right; with one
    // URL only the left margin becomes 20 because of the else-if.
    if (urls != null && urls.length >= 1) {
      mScreenPicLL.removeAllViews();
      ll_no_picture.setVisibility(View.GONE);
      for (int i = 0; i < urls.length; i++) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(480, 800);
        int left = 10;
        int right = 10;
        if (i == 0) {
          left = 20;
        } else if (i == urls.length - 1) {
          right = 20;
        }
        lp.setMargins(left, 0, right, 0);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An empty entry, as from "a.png,,b.png", gets the app_recommand drawable instead of a
        // loaded image.
        if (TextUtils.isEmpty(urls[i])) {
          imageView.setBackgroundResource(R.drawable.app_recommand);
        } else {
          ImageLoader.getInstance().displayImage(urls[i], imageView, ImageOptions.getScreenImageOP());
        }

        mScreenPicLL.addView(imageView);
      }
    } else {
      // Clears earlier screenshots so a later update with no previews does not leave old images
      // behind.
      mScreenPicLL.removeAllViews();
      ll_no_picture.setVisibility(View.VISIBLE);
    }

  }

  @Override
  protected void onRestart() {
    super.onRestart();

  }

  /**
   * Each time the page returns to the foreground the install and registration state is checked
   * again and the buttons redrawn.
   */
  @Override
  protected void onResume() {
    super.onResume();
    NSMeapLogger.i("onResume......................");
    handleInstalledAppState();
  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  /**
   * Undoes everything onCreate registered: three receivers and the service binding.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    context.unregisterReceiver(regReceiver);
    context.unbindService(serviceConnection);
    context.unregisterReceiver(installReceiver);
    context.unregisterReceiver(lightReceiver);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.round_progress_bar:
        // An installed app with no pending upgrade is opened; every other case goes through the
        // download branch below.
        if (mApp != null && mApp.isInstalled() && mApp.getUpgrade() != 1) {
          try {
            NSMeapLogger.e("点击打开app:::" + mApp.getAppKey());
          } catch (Exception e) {
            e.printStackTrace();
          }
          AppBeanOperate.openApp(context, mApp);
        } else {
          if (mApp != null) {
            String url = "";
            // Technology type "4" downloads its main XML address, every other type downloads the
            // app URL; an empty result shows a toast and stops.
            if (("4").equals(mApp.getTechnologyType())) {
              if (mApp.getMainXml() != null) {
                url = mApp.getMainXml();
              }
            } else {
              if (mApp.getAppUrl() != null) {
                url = mApp.getAppUrl();
              }
            }
            if (url == null || url.equals("")) {
              ToastUtils.shortShowStr(context, "应用版本不存在");
              return;
            }

            if (downloadBinder != null) {
              // FastClick.isFast drops repeated clicks before the state switch runs.
              if (FastClick.isFast()) {
                return;
              }
              int state = Integer.valueOf(downloadBean.getState());
              NSMeapLogger.i("downloadBean.getState()::::" + state);
              switch (state) {
                // Before the first download the listener is stored in Detail_Cache under the URL,
                // once per URL, then clickDownloadBtn applies the network preference and
                // confirmation.
                case 1:
                  if (!StateChangeCache.Detail_Cache.containsKey(url)) {
                    StateChangeCache.Detail_Cache.put(url, mChangeListener);
                  }
                  clickDownloadBtn(url);
                  break;
                // A click during state 2 stops that download through the binder.
                case 2:
                  downloadBinder.stopDownLoad(url);
                  break;
                // In state 4 a saved path ending in ".apk" is handed to the installer; otherwise
                // the file is fetched again into the default download folder under the app key,
                // skipping the network check and confirm dialog.
                case 4:
                  if (downloadBean.getSavePath() != null && downloadBean.getSavePath().endsWith(".apk")) {
                    com.alritro.nest.utils.AppUtil.autoInstallApk(context, downloadBean.getSavePath());
                    break;
                  }
                  if (!StateChangeCache.Detail_Cache.containsKey(url)) {
                    StateChangeCache.Detail_Cache.put(url, mChangeListener);
                  }
                  downloadBinder.startDownLoadByUrl(url,
                      FilePathUtil.getDefaultDownLoadPath(context) + File.separator + mApp.getAppKey(), false, mApp);
                  break;
                // Case 5 resumes through clickDownloadBtn, so the network check and the
                // confirm dialog apply as for a first download.
                case 5:
                  clickDownloadBtn(url);
                  if (!StateChangeCache.Detail_Cache.containsKey(url)) {
                    StateChangeCache.Detail_Cache.put(url, mChangeListener);
                  }
                  break;
                default:
                  break;
              }
            } else {
              NSMeapLogger.e("downloadBinder is null.");
            }
          } else {
            NSMeapToast.showToast(context, R.string.empty_app);
          }
        }
        break;
      case R.id.textview_search_result_0:
        // The retry text repeats the original search with the same key and QR flag.
        AppListSearchRequest.getSearchResult(mHandler, context, appkey, isFromQR);
        break;
      case R.id.comment_edit:
        // Commenting needs a loaded app with a non-empty key that is installed; otherwise a debug
        // toast is shown and nothing opens.
        if (mApp == null || StringUtil.isEmpty(mApp.getAppKey()) || !mApp.isInstalled()) {
          NSMeapToast.showDebugToast(context, R.string.button_install_frist);
          return;
        }
        Intent intentAdd = new Intent(this, AddCommentActivity.class);
        intentAdd.putExtra("appkey", mApp.getAppKey());
        intentAdd.putExtra("appVersionId", mApp.getAppVersionId());
        // Opened for a result so that onActivityResult can reload the comment list after a comment
        // is added.
        AppManager.getAppManager().startActivityForResult(context, intentAdd, CODE_ADD_COMMENT, mTitleView.getTitle());
        break;
      default:
        break;
    }
  }

  /**
   * 开始下载
   *
   * @param url
   */
  private void startDownload(String url) {
    // Registers the listener again before starting, so progress reaches the button even if no
    // earlier registration happened. It relies on downloadBinder being non-null, which onClick
    // checks before any path that ends here.
    if (mApp != null) {
      downloadBinder.addNSMeapOnStateChangeListener(url, mChangeListener);
      downloadBinder.startDownLoadByUrl(url, FilePathUtil.getDefaultDownLoadPath(context) + File.separator
          + mApp.getAppKey(), false, mApp);
    }
  }

  // 从评论页面返回刷新评论
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 100 from the add-comment request triggers a reload; a cancelled page leaves
    // the list as it is.
    if (resultCode == 100 && requestCode == CODE_ADD_COMMENT) {
      if (mApp != null) {
        getComments(mApp.getAppKey());
      }
    }
  }

  // 切换详情显示布局
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Switching to the comment tab fetches comments again each time, so the list reflects comments
    // added since the last visit.
    int id = checkedId;
    switch (id) {
      case R.id.detail_detail_rb:
        layout_detail.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        break;
      case R.id.detail_comment_rb:
        if (mApp != null) {
          getComments(mApp.getAppKey());
        }

        layout_detail.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * 获取评论
   *
   * @param appkey
   */
  private void getComments(String appkey) {
    NSMeapHttpRequest request = new AppCommentsRequest(context, appkey);
    request.setForce(true);
    // On failure only the empty hint is shown; the previously loaded list and chart stay in place.
    new NetRequestAsyncTask(context, request, new NetRequestAsyncTask.AfterCallOperation() {

      @Override
      public void success(Object result) {
        handleAppCommentsList(result);
      }

      @Override
      public void failed(Exception e, String result) {
        tv_empty.setVisibility(View.VISIBLE);
      }
    }).execute();
  }

  /**
   * 处理评论
   *
   * @param msg
   */
  private void handleAppCommentsList(Object msg) {
    // Builds the comment list and the grade chart from one response. For example level counts
    // "5":3 and "4":1 give score {3,1,0,0,0} and a total of 4.
    try {
      if (null != msg && msg instanceof NSMeapHttpResponse) {
        NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg;
        DataBean dataBean = httpResponse.getBody().getResponseBean();
        if (dataBean != null) {
          AppCommentListJson json = new AppCommentListJson();
          comments = json.appListJson(dataBean);
          mAdapter.setData(comments);
          mAdapter.notifyDataSetChanged();
          NSMeapLogger.i("comments.size:::::::::::::" + comments.size());
          // An empty list shows the empty hint in the header while the header and chart stay
          // visible.
          if (comments.size() < 1) {
            tv_empty.setVisibility(View.VISIBLE);
          } else {
            tv_empty.setVisibility(View.GONE);
          }
          List<AppCommentLevel> levels = new ArrayList<AppCommentLevel>();
          levels = json.appCommentLevelJson(dataBean);
          // Index 0 holds level 5 down to index 4 for level 1, matching the order drawScore
          // expects; unknown level strings are ignored and not counted.
          int score[] = {0, 0, 0, 0, 0};
          int count = 0;
          if (levels != null && levels.size() > 0) {
            NSMeapLogger.i("levels.size:::::::::::::" + levels.size());
            for (AppCommentLevel level : levels) {
              if ("5".equals(level.getLevel())) {
                score[0] = level.getCount();
                count = count + level.getCount();
              }
              if ("4".equals(level.getLevel())) {
                score[1] = level.getCount();
                count = count + level.getCount();
              }
              if ("3".equals(level.getLevel())) {
                score[2] = level.getCount();
                count = count + level.getCount();
              }
              if ("2".equals(level.getLevel())) {
                score[3] = level.getCount();
                count = count + level.getCount();
              }
              if ("1".equals(level.getLevel())) {
                score[4] = level.getCount();
                count = count + level.getCount();
              }
            }
          }
          nsMeapBarChartBuilder.drawScore(score);
          tv_comment_count.setText(getString(R.string.app_comment_count, "" + count));
        } else {
          tv_empty.setVisibility(View.VISIBLE);
        }
      } else {
        // Any result that is not a response is treated as error text and the empty hint is shown.
        String errorText = (String) msg;
        NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + errorText);
        tv_empty.setVisibility(View.VISIBLE);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 安装状态下同步显示
   */
  private void handleInstalledAppState() {
    // Decides installed state and button look per technology type. Type "3" counts as installed
    // when main.xml exists for the app key, type "4" when the app is registered, and any other
    // type when the app key is installed on the device. Later calls override earlier ones, so a
    // pending upgrade replaces OPEN or REGISTER.
    if (mApp == null) {
      return;
    }
    if ("3".equals(mApp.getTechnologyType())) {
      if (AppInstalledUtil.isAppInstalled(this, mApp.getAppKey(), "main.xml")) {
        if (mApp.isReg()) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.OPEN);
        } else {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.REGISTER);
        }
        mApp.setInstalled(true);
        if (mApp.getUpgrade() == 1) {
          if (downloadBean.getState() == 5) {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
          } else {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.UPDATE);
          }
        }
      } else {
        mApp.setInstalled(false);
        // Unlike replaceData, this branch also maps state 2 to DOWN_LOADING.
        if (downloadBean.getState() == 4) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.INSTALL);
        } else if (downloadBean.getState() == 5) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
        } else if (downloadBean.getState() == 2) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_LOADING);
        } else {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN);
        }
      }
    } else if ("4".equals(mApp.getTechnologyType())) {

      // For type "4" installed simply mirrors isReg, and the button is OPEN or DOWN accordingly;
      // download state is not consulted.
      if (mApp.isReg()) {
        mApp.setInstalled(true);
      } else {
        mApp.setInstalled(false);
      }
      if (mApp.isReg()) {
        setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.OPEN);
      } else {
        setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN);
      }
    } else {
      if (AppInstalledUtil.isAppInstalled(this, mApp.getAppKey())) {
        if (mApp.isReg()) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.OPEN);
        } else {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.REGISTER);
        }
        mApp.setInstalled(true);
        if (mApp.getUpgrade() == 1) {
          if (downloadBean.getState() == 5) {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
          } else {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.UPDATE);
          }
        }
      } else {
        mApp.setInstalled(false);
        if (downloadBean.getState() == 4) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.INSTALL);
        } else if (downloadBean.getState() == 5) {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
        } else {
          setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN);
        }
      }
    }
    // The comment button shows only for installed apps; the type "4" check agrees with this
    // because installed was set from isReg just above.
    if (mApp.isInstalled()) {
      mComment_editBT.setVisibility(View.VISIBLE);
      if ("4".equals(mApp.getTechnologyType())) {
        if (mApp.isReg()) {
          mComment_editBT.setVisibility(View.VISIBLE);
        } else {
          mComment_editBT.setVisibility(View.GONE);
        }
      }
    } else {
      mComment_editBT.setVisibility(View.GONE);
    }
  }


  /**
   * 设置按钮状态与下载进度
   *
   * @param progressBar
   * @param status
   */
  private void setButtonBackgroundAndTextColor(RoundProgressBar progressBar, RoundProgressBar.ProgressStatus status) {
    // Progress is copied only once a download record exists beyond state 1, so a fresh app shows
    // an empty ring; for example all size 2000 with progress 500 fills a quarter.
    if (downloadBean.getState() != 1) {
      mPB.setMax(downloadBean.getAllSize());
      mPB.setProgress(downloadBean.getProgress());
    }
    progressBar.setStatus(status);
  }

  /**
   * Created on the main thread, so messages from the search request run there and may touch views;
   * returning false lets Handler's own handleMessage run as well.
   */
  private Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      dismissDialogLoading();
      switch (msg.what) {
        case 100:
          // handleAppList may replace mApp with the first search result before the code below
          // reads it.
          handleAppList(msg);
          if (mApp != null) {
            if (null != mApp && null != mApp.getAppUrl() && !mApp.getAppUrl().equals("")) {
              StatisticsLog.getInstance(context).i(OperateCategoryConstant.LIGHT_APP_DETAIL, "", "",
                  mApp.getAppKey() + "&&&" + mApp.getAppName());
              String url = mApp.getAppUrl();
              // The listener is rebuilt around the new mApp; if the service is not yet connected,
              // onServiceConnected registers it later.
              mChangeListener = new MyStateChangeListener(context, mHandler, mApp, mPB, downloadBean);
              // 下载服务可能尚未连接
              if (downloadBinder != null) {
                downloadBinder.addNSMeapOnStateChangeListener(url, mChangeListener);
              }
            }
            // Order matters: updateView fills the fields, replaceData adopts any saved download
            // record and sets the button, and handleInstalledAppState has the final word on the
            // button and the comment button.
            updateView();
            replaceData();
            // 检测提交评论按钮显示问题
            handleInstalledAppState();
          }
          break;
        case 101:
          // A 101 message shows the retry text only when no app was loaded earlier, so an already
          // drawn page is left alone.
          if (mApp == null) {
            textview_search_result_0.setVisibility(View.VISIBLE);
            listview_search_result.setVisibility(View.GONE);
          }
          break;

        default:
          break;
      }
      return false;
    }
  });

  // 自定义下载服务连接

  private class DownLoadServiceConnection implements ServiceConnection {

    @Override
    public void onServiceDisconnected(ComponentName name) {
      NSMeapLogger.e("意外停止，或者被杀线程时执行");
      NSMeapLogger.e("停止全部下载");
      if (downloadBinder != null) {
        downloadBinder.stopAllDownLoad();
      }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      NSMeapLogger.d("download service ------" + service);
      downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
      if (downloadBinder != null && mApp != null && !TextUtils.isEmpty(mApp.getAppUrl())) {
        if (null != mApp && null != mApp.getAppUrl() && !mApp.getAppUrl().equals("")) {
          String url = mApp.getAppUrl();
          mChangeListener = new MyStateChangeListener(context, mHandler, mApp, mPB, downloadBean);
          downloadBinder.addNSMeapOnStateChangeListener(url, mChangeListener);
        }
      }
    }
  }

  private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();
  private InstallReceiver installReceiver = new InstallReceiver();

  private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();

  /**
   * Reacts only when the "appkey" extra matches the shown app. Each of the three actions resets
   * the download state to 1, action_light_add also clears the upgrade flag, and the button is then
   * redrawn.
   */
  public class LightBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String key = intent.getStringExtra("appkey");
        if (mApp != null && !TextUtils.isEmpty(key) && mApp.getAppKey().equals(key)) {
          if (intent.getAction().equals("action_light_add")) {
            NSMeapLogger.i("ACTION_LIGHT_ADD........................");

            mApp.setUpgrade(0);
            if (downloadBean != null) {
              downloadBean.setState(1);
            }

          } else if (("action_reg_delete").equals(intent.getAction())) {
            if (downloadBean != null) {
              downloadBean.setState(1);
            }
          } else if (("action_reg_unlegal").equals(intent.getAction())) {
            if (downloadBean != null) {
              downloadBean.setState(1);
            }

          }
          handleInstalledAppState();
        }
      }

    }

  }

  /**
   * Reads the key from the "intent_appkey" extra; a match marks the app registered, which turns
   * REGISTER into OPEN on redraw.
   */
  public class RegBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String appkey = intent.getStringExtra("intent_appkey");
        if (TextUtils.isEmpty(appkey) || mApp == null || !appkey.equals(mApp.getAppKey())) {
          return;
        }
        mApp.setIsReg(true);
        handleInstalledAppState();
      }
    }
  }

  /**
   * Compares the package name from the data URI with the app key. An added matching package clears
   * the upgrade flag and resets the download state; the redraw below runs for every package event,
   * matching or not.
   */
  public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String appkey = intent.getData().getSchemeSpecificPart();
        if (!TextUtils.isEmpty(appkey) && mApp != null && appkey.equals(mApp.getAppKey())) {
          if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {

            mApp.setUpgrade(0);
            if (downloadBean != null) {
              downloadBean.setState(1);
            }

          } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
          }
        }
        handleInstalledAppState();
      }
    }
  }


  /**
   * Takes the first app from the search result as mApp after MyAppUtil.checkAndReplaceUpdate has
   * compared the list with apps from the local database; an empty list or error bean shows the
   * retry text.
   */
  private void handleAppList(Message msg) {
    try {
      if (null != msg.obj && msg.obj instanceof NSMeapHttpResponse) {
        NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
        DataBean dataBean = httpResponse.getBody().getResponseBean();
        if (dataBean != null) {
          AppListJson json = new AppListJson();
          List<AppBean> list = json.appListJson(context, dataBean);
          NSMeapLogger.i("list.size() :: " + list.size());
          if (list.size() > 0) {
            // 检测本地应用
            MyAppUtil.checkAndReplaceUpdate(list, MyAppUtil.getMyAppFromDB(context), context);
            mApp = list.get(0);
            if (mApp != null && mApp.getUpgrade() == 1) {
              // When the result needs an upgrade, the whole list is broadcast so other screens can
              // mark it.
              sendUndateBroadcast(list);
            }
            textview_search_result_0.setVisibility(View.GONE);
            listview_search_result.setVisibility(View.VISIBLE);
          } else {
            textview_search_result_0.setVisibility(View.VISIBLE);
            listview_search_result.setVisibility(View.GONE);
          }
        } else {
          DataBean errorBean = httpResponse.getBody().getErrorBean();
          NSMeapLogger.i("errorBean :: " + errorBean);
          if (errorBean != null) {
            // The server's "message" entry is only logged; the user sees the retry text.
            String message = (String) errorBean.getEndpointValue("message");
            NSMeapLogger.e(message);
          }
          textview_search_result_0.setVisibility(View.VISIBLE);
          listview_search_result.setVisibility(View.GONE);
        }

      } else {
        // A null obj throws here and lands in the catch, which shows the same retry view.
        NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
        textview_search_result_0.setVisibility(View.VISIBLE);
        listview_search_result.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
      textview_search_result_0.setVisibility(View.VISIBLE);
      listview_search_result.setVisibility(View.GONE);
    }

  }

  /**
   * Loading dialog created in initDialogLoading; showDialog below declares a local dialog of its
   * own with the same name.
   */
  private ProgressDialog dialog;
  /**
   * True when the app key came from a QR scan; passed unchanged to each search.
   */
  private boolean isFromQR = false;

  /**
   * 初始化进度条
   */
  private void initDialogLoading() {
    dialog = new ProgressDialog(context);
    dialog.setMessage("正在加载数据……");
    // Back can cancel the dialog, but touches outside it cannot.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
  }

  /**
   * 显示进度条
   */
  private void showDialogLoading() {
    dialog.show();
  }

  /**
   * 取消进度条
   */
  private void dismissDialogLoading() {
    // Guarded because mHandler calls this on every message, including when no dialog was shown.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * 点击下载策略
   * 
   */
  private void clickDownloadBtn(String url) {
    // When the isDownloadUnWifi preference is true the download starts at once; otherwise a
    // connected device gets a confirm dialog first and an offline one only a toast.
    boolean is = SharePreferenceUtil.getInstance(context).isDownloadUnWifi();

    if (is) {
      startDownload(url);
    } else {
      // 1、判断网络、
      if (Tools.isConnect(context)) {
        // 提示网络流量，确认后在下载
        showDialog(url);
      } else {
        ToastUtils.shortShowResId(context, R.string.check_net_frist);
      }
    }

  }

  /**
   * 显示下载提示框
   * 
   * @param url
   */
  private void showDialog(final String url) {
    // The download starts only from the confirm button, after the dialog is dismissed; cancel just
    // closes it.
    final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.button_download), context
        .getString(R.string.download_confirm));

    dialog.setConfirmText(context.getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {

      @Override
      public void doOperate() {
        dialog.dismiss();
        startDownload(url);

      }
    });
    dialog.setCancleText(context.getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {

      @Override
      public void doOperate() {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * 发送广播
   * 
   * @param mUpdateList
   */
  private void sendUndateBroadcast( List<AppBean> mUpdateList){
      // Sends the list as a serializable extra in an app-wide broadcast; an empty or null list
      // sends nothing.
      if(mUpdateList != null && mUpdateList.size()>0){
        Intent intent = new Intent();
        intent.setAction("action_single_need_update");
        intent.putExtra("key_update_list", (Serializable)mUpdateList);
        context.sendBroadcast(intent);
      }
  }

}
