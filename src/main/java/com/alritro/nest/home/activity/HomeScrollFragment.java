/*
 * Home tab fragment that shows a configurable web page as the first row of a four-column grid,
 * followed by the user's apps grouped under category headers, each category ending in a "more"
 * item. Data comes from two network calls and a local cache: the portal call stores the per-tenant
 * page URL, web area share and title data in shared preferences, and the app-list call replaces
 * the stored MenuItem rows. After that, initConfigableAppList merges those rows with locally known
 * apps on a background task and addDataToRecycle rebuilds the adapter. Category lists arrive
 * through mHandler (cache first, then a network request) and mNetHandler (network result) and are
 * kept in mTypeList, which sets the grouping order. Four broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, either patch single grid items or trigger reloads when
 * apps are installed, removed, registered or opened, or when the portal configuration changes.
 */
package com.alritro.nest.home.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbezo.cj.view.adapter.RecyclerListAdapter;
import com.dalbezo.cj.view.model.ItemBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.activity.adapter.HomeRecycleAdapter;
import com.alritro.nest.home.activity.view.GridSpacingItemDecoration;
import com.alritro.nest.home.bean.HomeIndexBean;
import com.alritro.nest.home.dao.AppTypeDao;
import com.alritro.nest.home.dao.HomeIndexDao;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.market.net.AppTypeListRequest;
import com.alritro.nest.market.net.json.AppTypeListJson;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.qrcode.IERCodeManager;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.DataUtil;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.utils.UUIDUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Also implements the activity's home-touch callback, so that a touch anywhere on the home screen
 * can leave the adapter's long-press edit mode; the activity calls homeTouch after onCreate
 * registers this fragment.
 */
public class HomeScrollFragment extends BaseFragment implements MainAppActivity.HomeTouchListener {
    private View headerView;
    private View layoutView;
    /**
     * The shared-preference keys built from these constants are suffixed with the bound tenant id,
     * so each tenant keeps its own values; for tenant "t1" the page URL is stored under
     * "main_urlt1".
     */
    private static final String MAIN_URL = "main_url";
    public static final String MAIN_AREA_PERCENT = "main_area_percent";
    public static final String PORTALDESC = "portalDesc";
    public static final String PORTALNAME = "portalName";
    public static final String LOGO = "logo";
    /**
     * Host activity, cast in onCreate; the code reads its download binder, typeName and market
     * button, and calls checkAppsUpdate on it, so the fragment must be hosted by MainAppActivity.
     */
    private MainAppActivity context;
    /**
     * Pixel height left for content between the bars, computed by getCenterHeight before the
     * adapter exists; the web header height is this value times the stored area share.
     */
    private int centerHeight = 0;
    private boolean tag = false;
    private HomeRecycleAdapter adapter;
    private List<ItemBean> mList = new ArrayList<>();
    /**
     * Apps shown in the grid, produced by the last initConfigableAppList run with duplicates
     * removed, and read by addDataToRecycle.
     */
    private List<AppBean> mInstalledList = new ArrayList<>();
    private TitleView mTitleView;
    /**
     * Preferences file holding the per-tenant portal values written by
     * getConfigableUrlFromInternet and read by the web header.
     */
    private SharedPreferences sp;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Counts app-list rebuilds in flight: initConfigableAppList decrements it before starting its
     * task and onPostExecute increments it again, so it is below zero while any rebuild is
     * pending, and the item click handler only opens apps when it is zero or more.
     */
    private int count = 0;
    private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();
    private UpdateConfigReceiver updateConfigReceiver = new UpdateConfigReceiver();
    private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();
    private AppIsOpenedBroadcastReceiver openReceiver = new AppIsOpenedBroadcastReceiver();
    /**
     * Category order used to group apps; it is replaced only by non-empty lists, from the local
     * cache or the server.
     */
    private List<AppTypeBean> mTypeList = new ArrayList<>();
    /**
     * Set once a category list has come from the network; from then on each rebuild also applies
     * each category's show mode to its apps and saves them.
     */
    private boolean typeUpdate = false;
    /**
     * True between a long press and the next click, so the click that ends a long press does not
     * open an app, and so homeTouch does not leave edit mode while it is set.
     */
    private boolean mLongClick = false;

    /**
     * Handles installs, removals and illegal registrations of apps: an install adds or updates one
     * grid item, a removal deletes matching items, and every received intent ends by requesting
     * the app list again.
     */
    public class LightBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                NSMeapLogger.e("wx_LightBroadcastReceiver::轻应用安装广播接收器");
                String key = intent.getStringExtra("appkey");
                // The same intent can only match one of these action checks; every non-null
                // intent, whatever its action, still reaches the reload at the end.
                if (intent.getAction().equals("action_light_add")) {
                    NSMeapLogger.i("ACTION_LIGHT_ADD........................");
                    if (!TextUtils.isEmpty(key)) {
                        updateData(context, key);
                    }

                }
                // Deletes every item whose AppBean has this app key; items without an object, such
                // as the header and category rows, are skipped.
                if (intent.getAction().equals("action_reg_delete")) {
                    if (adapter != null && !TextUtils.isEmpty(key)) {
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if (adapter.mItems.get(i).getObject() != null
                                    && (key.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey()))) {
                                adapter.delItem(i);
                            }
                        }
                    }
                }

                if (intent.getAction().equals("action_reg_unlegal")) {
                    NSMeapLogger.i("ACTION_LIGHT_unlegal......................." + key);
                }
                // The post in getConfigAppList is asynchronous, so these two calls only wrap the
                // request dispatch; the request's own callbacks clear the indicator again when the
                // response arrives.
                swipeRefreshLayout.setRefreshing(true);
                getConfigAppList(true);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Fires when the portal configuration changes on the server; it refreshes both the portal
     * settings and the app list from the network.
     */
    private class UpdateConfigReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NSMeapLogger.e("wx_UpdateConfigReceiver::首页配置文件更新");
            tag = true;
            NSMeapLogger.e("首页配置文件更新---------------------------");
            getConfigableUrlFromInternet();
            getConfigAppList(true);
        }
    }

    /**
     * Marks an app as registered when "action_reg_add" arrives; only the first item with the key
     * changes and only that row is redrawn.
     */
    public class RegBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String appkey = intent.getStringExtra("intent_appkey");
                NSMeapLogger.d("appkey::::::::::" + appkey);
                // The list size is checked so that the cast of each item's object below is only
                // attempted when the adapter has items.
                if (!TextUtils.isEmpty(appkey) && (adapter != null) && (adapter.mItems != null)
                        && (adapter.getItemCount() > 0)) {
                    for (int i = 0; i < adapter.mItems.size(); i++) {
                        if (adapter.mItems.get(i).getObject() != null
                                && (appkey.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey()))) {
                            ((AppBean) adapter.mItems.get(i).getObject()).setIsReg(true);
                            NSMeapLogger.d("i:::::::::::::" + i);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets an app's status to "2" when it is reported as opened, then redraws only that row.
     */
    public class AppIsOpenedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String key = intent.getStringExtra("appkey");
                if (intent.getAction().equals("action_app_is_opened")) {
                    if (!TextUtils.isEmpty(key) && adapter != null) {
                        if (TextUtils.isEmpty(key)) {
                            return;
                        }

                        // The loop keeps the last match; -1 means no item has the key.
                        int pos = -1;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if (adapter.mItems.get(i).getObject() != null
                                    && (key.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey()))) {
                                pos = i;
                            }
                        }
                        // Only positions above zero are updated, so a match at index 0, where the
                        // header item sits, is left unchanged.
                        if (pos > 0) {
                            ((AppBean) adapter.mItems.get(pos).getObject()).setStatus("2");
                            adapter.notifyItemChanged(pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads categories for the home grid: 2001 reads the cached category list and rebuilds the
     * grid from local data if it is non-empty, then asks the server for fresh categories; 2002
     * reports an error and still asks the server. The network result goes to mNetHandler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    List<AppTypeBean> tempList = AppTypeDao.getAppTypeBean(context);
                    if (tempList != null) {
                        for (int i = 0; i < tempList.size(); i++) {
                            NSMeapLogger.i("wx_本地读取应用分类:" + tempList.get(i).toString());
                        }
                    }
                    // An empty or missing cache skips the local rebuild; the grid is then filled
                    // once the network categories arrive.
                    if (tempList != null && tempList.size() > 0) {
                        mTypeList = tempList;
                        NSMeapLogger.i("wx_读取本地应用信息-->调用initConfigableAppList");
                        initConfigableAppList(false, true);
                    }
                    // Runs whether or not the cache had data, so a server category list is
                    // requested every time this message is handled.
                    AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);

                    break;
                case 2002:
                    handleError(msg);
                    AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);

                    break;
            }
            return false;
        }
    });
    /**
     * Receives the category list from the server; only 2001 is handled, and other message codes
     * fall through and are ignored.
     */
    private Handler mNetHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    NSMeapLogger.e("wx_网络获取应用信息-->调用handleTypeList");
                    // Set before handleTypeList so that the rebuild it starts already applies the
                    // server show modes.
                    typeUpdate = true;
                    handleTypeList(msg, true);

                    break;
            }
            return false;
        }
    });

    /**
     * Registers the four receivers and this fragment's touch callback on the host activity; each
     * receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NSMeapLogger.e("wx_onCreate::");
        // Cast once and kept; all later calls to context assume the host is MainAppActivity.
        context = (MainAppActivity) getActivity();
        IntentFilter filterReg = new IntentFilter();
        filterReg.addAction("action_reg_add");
        context.registerReceiver(regReceiver, filterReg);

        IntentFilter filterOpen = new IntentFilter();
        filterOpen.addAction("action_app_is_opened");
        context.registerReceiver(openReceiver, filterOpen);

        IntentFilter filterLight = new IntentFilter();
        filterLight.addAction("action_light_add");
        filterLight.addAction("action_reg_delete");
        filterLight.addAction("action_reg_unlegal");
        context.registerReceiver(lightReceiver, filterLight);

        context.registerReceiver(updateConfigReceiver,
                new IntentFilter("com_alritro_nest_message_MessageCommand_update_config"));
        // Same preferences file that the web header and the portal request use for their
        // tenant-keyed values.
        sp = context.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        context.registerHomeTouchLister(this);

    }

    /**
     * Builds the views and starts three loads in order: portal settings from the network, cached
     * categories through mHandler, and the app list from the network.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NSMeapLogger.e("wx_onCreateView::");
        View view = inflater.inflate(R.layout.activity_scroll_layout, container, false);
        layoutView = view;
        initView(view);
        getConfigableUrlFromInternet();
        // The message is queued, so the cached categories are read only after this method returns,
        // once the views and adapter built by initView exist.
        mHandler.sendEmptyMessage(2001);
        getConfigAppList(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NSMeapLogger.e("wx_onActivityCreated");

    }


    /**
     * Parses a category-list response, keeps and caches the list when it is non-empty, and
     * rebuilds the grid; an error body is only logged, and any exception is caught and printed.
     */
    private void handleTypeList(Message msg, boolean isNet) {
        try {
            if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    List<AppTypeBean> list = AppTypeListJson.getAppTypeList(dataBean);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            NSMeapLogger.i("wx_服务器返回最新分类::" + list.get(i).toString());
                        }
                    }
                    // A copy is kept, so later changes to the parsed list do not reach mTypeList;
                    // an empty list leaves the previous categories in place.
                    if (list != null && list.size() > 0) {
                        mTypeList = new ArrayList<>(list);
                    }
                    // Only network lists are written back to the category cache; an empty list
                    // does not overwrite it.
                    if (isNet && list != null && list.size() > 0) {
                        AppTypeDao.saveAllData(context, list);


                    }
                    // Runs even when the parsed list is empty, rebuilding from stored rows with
                    // whatever categories mTypeList already held.
                    initConfigableAppList(false, true);
                } else {
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    if (errorBean != null) {
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                        String message = (String) errorBean.getEndpointValue("message");
                        NSMeapLogger.e("errorBean message :: " + message);
                    }
                }
            } else {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例,msg.obj::" + msg.obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the center height must exist before the adapter builds the header, and the
     * header item can only be added after initRecycleView creates the adapter.
     */
    private void initView(View view) {
        getCenterHeight();
        initTitle(view);
        initRecycleView(view);
        addWebViewToRecycle();
        initRefreshLayout(view);

    }

    /**
     * Pull-to-refresh fetches the app list again; the indicator is cleared by the request's
     * success and failure callbacks.
     */
    private void initRefreshLayout(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                getConfigAppList(true);

            }

        });

    }

    /**
     * Screen height minus navigation bar, status bar and two 50dp bars. At a density where 50dp is
     * 150px: 1920 - 144 - 72 - 150 - 150 = 1404 px.
     */
    private void getCenterHeight() {
        centerHeight = getScreenHeight(context) - getNavigationBarHeight() - getStatusBarHeight()
                - Tools.dip2px(context, 50) - Tools.dip2px(context, 50);
    }

    /**
     * Reads the platform's status_bar_height dimension from the "android" package.
     */
    private int getStatusBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        NSMeapLogger.v("dbw", "Status height:" + height);
        return height;
    }

    /**
     * Returns 0 when checkDeviceHasNavigationBar reports no on-screen bar, so no space is taken
     * off for it.
     */
    private int getNavigationBarHeight() {
        Resources resources = context.getResources();
        int height = 0;
        if (checkDeviceHasNavigationBar(context)) {
            // 获取NavigationBar的高度
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
            NSMeapLogger.v("dbw", "Navi height:" + height);
        }
        return height;
    }

    /**
     * Uses the default display's height in pixels.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        NSMeapLogger.v("dbw", "display.getHeight():" + display.getHeight());
        return display.getHeight();
    }


    /**
     * Assumes an on-screen navigation bar exists when the device has neither a permanent menu key
     * nor a hardware back key.
     */
    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context activity) {

        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            return true;
        }
        return false;
    }

    /**
     * Left icon starts the QR scanner, right icon opens the search screen on its app tab.
     */
    private void initTitle(View view) {
        mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.main_qrcode_icon);

        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IERCodeManager.getIntance().getIERCodeCI().startERcodeScanActivity(getActivity(), "");

            }
        });
        mTitleView.setTitle(R.string.menu_left_home);
        mTitleView.setRightIcon(R.drawable.button_title_right_search);
        mTitleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("index", R.string.text_indicator_app);
                AppManager.getAppManager().startActivity(context, intent, "");

            }
        });
    }

    private void initRecycleView(View view) {
        NSMeapLogger.e("wx_initRecycleView::");
        // Anonymous adapter subclass whose first row is the portal web view; changeHeader builds
        // that row and both first-row hooks call it.
        adapter = new HomeRecycleAdapter(getActivity()) {
            @Override
            public void changeHeader() {
                // A new header layout is inflated on every call, so each create or bind of the
                // first holder builds a fresh web view.
                headerView = LayoutInflater.from(getmContext()).inflate(R.layout.home_webview, null, false);
                final WebView webview = (WebView) headerView.findViewById(R.id.main_webview);

                final LinearLayout webviewFail = (LinearLayout) headerView.findViewById(R.id.web_fail);
                TextView mRetry = (TextView) headerView.findViewById(R.id.bt_try);
                // 下划线
                mRetry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // Stored share of the center height for the web view; 0 when none is stored, and
                // values above 1 are clamped to 1.
                float h = sp.getFloat(MAIN_AREA_PERCENT
                        + SPBindTenant.BindTenantSP.getInstance(HomeScrollFragment.this.context).getBindTenantId(), 0);
                if (h > 1) {
                    h = 1;
                }

                // Example: centerHeight 1404 and share 0.4 give 561 px; a share of 0 gives a
                // zero-height header.
                int webHeight = (int) (centerHeight * h);
                GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, webHeight);
                headerView.setLayoutParams(params);
                // Without a stored URL a fixed default address is loaded; an empty stored string
                // skips loading below.
                final String url = sp.getString(MAIN_URL
                        + SPBindTenant.BindTenantSP.getInstance(HomeScrollFragment.this.context).getBindTenantId(),
                        "http://www.baidu.com");
                webview.setVerticalScrollBarEnabled(false);
                mRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webview.loadUrl(url);

                    }
                });

                initWebView(webview);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, webHeight);
                webview.setLayoutParams(params1);
                // Tells taps from scrolls: the down point is kept in raw screen coordinates, and
                // on release a movement under 50 px on both axes sets isClickWebView. Returning
                // false lets the web view still handle every event.
                webview.setOnTouchListener(new View.OnTouchListener() {
                    float x = 0;
                    float y = 0;
                    float offestX = 0;
                    float offestY = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                x = event.getRawX();
                                y = event.getRawY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                offestX = x - event.getRawX();
                                offestY = y - event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // 位移很小时视为点击
                                if (Math.abs(offestX) < 50 && Math.abs(offestY) < 50) {
                                    isClickWebView = true;
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                // Routes link clicks out of the header instead of navigating inside it, turns off
                // the page on a main-page load error, and cancels loads with SSL errors.
                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        NSMeapLogger.e("--------shouldOverrideUrlLoading_url==" + url);
                        ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(url);
                        // Scan-style links with a code other than -1 and 1000 open the matching
                        // screen; other links open a full web page only after a detected tap, and
                        // the tap flag is reset after use.
                        if (-1 != response.code && 1000 != response.code) {
                            ScanExpenUtils.startActivityByScanResponse(HomeScrollFragment.this.context, response,
                                    HomeScrollFragment.this.context.getString(R.string.button_back));
                        } else if (isClickWebView) {
                            Log.i("xxx", "if-goback=true");
                            Intent intent = new Intent(HomeScrollFragment.this.context, MainWebViewActivity.class);
                            intent.putExtra("url", url);
                            AppManager.getAppManager().startActivity(getActivity(), intent, "");
                            isClickWebView = false;
                        }
                        // Returning true means the header web view never navigates itself; links
                        // without a preceding tap are dropped.
                        return true;
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        // Compares URL paths so that failing sub-resources do not hide the page;
                        // only an error on the configured page's path shows the retry layout.
                        if (!TextUtils.isEmpty(url) && request.getUrl().getPath().equals(Uri.parse(url).getPath())) {
                            webviewFail.setVisibility(View.VISIBLE);
                            webviewFail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (view != null) {
                                        view.reload();
                                        webview.setVisibility(View.VISIBLE);
                                        webviewFail.setVisibility(View.GONE);
                                    }
                                }
                            });
                            webview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        NSMeapLogger.e("https加载");
                        // Cancels the load on any SSL error.
                        handler.cancel();
                    }
                });
                Log.i("xxx", "url==" + url);
                // Marks the header as loaded and shows the web view, hiding the failure layout
                // from any earlier error.
                if (!"".equals(url)) {
                    tag = true;
                    webview.loadUrl(url);
                    webviewFail.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                }
            }

            // Creates the first row's holder from the header that changeHeader has just built.
            @Override
            public RecyclerListAdapter.ItemViewHolder onCreateViewFirstVHolder(ViewGroup parent, int viewType) {
                changeHeader();
                return new HomeRecycleAdapter.AppItemViewHolder(headerView, viewType);
            }

            // Binding the first row rebuilds the header as well, reloading its configuration and
            // page.
            @Override
            public void onBindViewFristHolder(RecyclerListAdapter.ItemViewHolder holder, int position) {
                changeHeader();
            }

        };
        // The list lives under the platform's standard list id in activity_scroll_layout.
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Four-column grid; the span lookup below sets how many columns each item type takes.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        // Types 0 (category row) and 2 (web header) fill the row; types 1 and 4 take one column;
        // types 3, 5, 6 and any other type take two. With show mode "1" four apps fit per row, and
        // with modes "2" to "4" two fit.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                switch (itemViewType) {
                    case 0:
                        return layoutManager.getSpanCount();
                    case 2:
                        return layoutManager.getSpanCount();
                    case 1:
                        return 1;
                    case 3:
                        return 2;
                    case 4:
                        return 1;
                    case 5:
                        return 2;
                    case 6:
                        return 2;
                    default:
                        return 2;
                }

            }
        });

        RecyclerView.ItemDecoration itemDecoration = new GridSpacingItemDecoration(layoutManager.getSpanCount(), 0, true);
        recyclerView.addItemDecoration(itemDecoration);
        // A long press enters edit mode and sets mLongClick so the click that follows is ignored;
        // returning false lets other long-click handling go on.
        adapter.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                NSMeapLogger.e("fff,长按");
                mLongClick = true;
                if (!adapter.isShow()) {
                    adapter.setIsShow(true);
                }
                return false;
            }
        });
        // Clicks first leave edit mode when it is on; otherwise category rows wire their "more"
        // button and app items open their app.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Swallows exactly one click after a long press.
                if (mLongClick) {
                    NSMeapLogger.e("fff,mLongClick>>单击");
                    mLongClick = false;
                } else {
                    NSMeapLogger.e("fff,单击");
                    // Type 0 is a category row; the following position holds that category's first
                    // app, whose pID is the category name.
                    if (adapter.getItemViewType(position) == 0) {
                        if (adapter.getItemViewType(position) == 0) {
                            if (adapter.isShow()) {
                                adapter.setIsShow(false);
                            } else {
                                HomeRecycleAdapter.AppItemViewHolder holder =
                                        (HomeRecycleAdapter.AppItemViewHolder) recyclerView.getChildViewHolder(view);
                                // Binds the listener only on this click, so "more" reacts after
                                // its row has been clicked once outside edit mode; it selects the
                                // category and switches to the market tab.
                                holder.tv_more.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        context.typeName = adapter.getItemBean(position + 1).getpID();
                                        context.mMarketButton.setChecked(true);
                                    }
                                });
                            }
                        }
                        return;
                    } else {
                        // Skipped while a list rebuild is pending and count is negative, so the
                        // click cannot hit an item that is about to be replaced.
                        if (count >= 0) {
                            AppBean mApp = (AppBean) adapter.getItemBean(position).getObject();
                            if (adapter.isShow()) {
                                adapter.setIsShow(false);
                            } else {
                                // Technology types "3" and "4" (web-style apps, as set by
                                // getConfigAppList) are started by the adapter; all others are
                                // opened by app key.
                                if (mApp != null) {
                                    if ("3".equals(mApp.getTechnologyType())
                                            || "4".equals(mApp.getTechnologyType())) {
                                        adapter.startClick(mApp);

                                    } else {
                                        QROpenAppUtil.openApp(context, mApp.getAppKey(), context.getString(R.string.menu_left_home));
                                    }
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies an install broadcast: an existing item gets status "1", otherwise a new item is
     * built from the stored AppBean and inserted; the technology type is passed as the first
     * argument of addItem.
     */
    private void updateData(Context context, String appkey) {
        NSMeapLogger.e("wx_updateData::接到安装的广播更新数据" + appkey);
        if (adapter != null && !TextUtils.isEmpty(appkey)) {

            int isHas = -1;
            // Keeps the last matching index, or -1 when none matches.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.mItems.get(i).getObject() != null
                        && appkey.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey())) {
                    isHas = i;
                }
            }
            NSMeapLogger.d("isHas:::::::" + isHas);
            // Only matches above index 0 are updated in place; any other result goes to the insert
            // branch.
            if (isHas > 0) {
                ((AppBean) adapter.mItems.get(isHas).getObject()).setStatus("1");
            } else {
                // An app missing from the database or without a category name is only logged.
                AppBean appBean = AppBeanDao.getAppBean(context, appkey);
                if (appBean != null && appBean.getAppTypeName() != null) {
                    ItemBean bean = new ItemBean();
                    List<ItemBean> itemsList = new ArrayList<ItemBean>();
                    bean.setText(appBean.getAppName());
                    if (appBean.getAppShowMode() != null) {
                        // Same show-mode to item-type mapping as addDataToRecycle: "1"->4, "2"->3,
                        // "3"->5, "4"->6; an unknown mode leaves the type unset, and a missing
                        // mode uses 4.
                        switch (appBean.getAppShowMode()) {

                            case "1":
                                bean.setType(4);
                                break;
                            case "2":
                                bean.setType(3);
                                break;
                            case "3":
                                bean.setType(5);
                                break;
                            case "4":
                                bean.setType(6);
                                break;
                            default:
                                break;
                        }
                    } else {

                        bean.setType(4);
                    }

                    bean.setpID(appBean.getAppTypeName());
                    bean.setObjects(appBean);

                    bean.setSec(appBean.getAppIndex());
                    itemsList.add(bean);

                    // If the adapter throws a NullPointerException while inserting, the whole list
                    // is rebuilt from stored data instead; other exceptions are ignored.
                    try {
                        adapter.addItem(appBean.getTechnologyType(), bean);
                    } catch (Exception e) {
                        if (e instanceof NullPointerException) {
                            NSMeapLogger.e("wx_updateData>>initConfigableAppList");
                            initConfigableAppList(false, false);
                        }
                    }
                } else {
                    NSMeapLogger.e("未找到对应的应用" + appkey);
                }
            }
        }
    }

    /**
     * Set by the header's touch listener on a short tap and cleared when the tap opens a link.
     */
    private boolean isClickWebView = false;

    private void initWebView(WebView mWebview) {

        mWebview.getSettings().setJavaScriptEnabled(true); // 支持js
        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        // Uses cached content when present, whatever its age, and the network only otherwise.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 缓存模式
        mWebview.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWebview.getSettings().setDatabaseEnabled(true); // 开启 database storage API 功能
        // Web databases and the application cache share the directory given by UcManager.
        String cacheDirPath = UcManager.getInstance(this.context).getTargetFilePath();
        mWebview.getSettings().setDatabasePath(cacheDirPath); // 设置 datatbase 存储路径
        mWebview.getSettings().setAppCachePath(cacheDirPath); // 设置 Application Caches 缓存目录
        mWebview.getSettings().setAppCacheEnabled(true); // 开启 Application Caches 功能
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    /**
     * Saves the grid order on a background task so it can be restored later; only items carrying
     * an AppBean are saved, with their 1-based position.
     */
    private void saveIndex() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<HomeIndexBean> homeIndexBeans = new ArrayList<HomeIndexBean>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItemBean(i).getObject() != null) {
                        HomeIndexBean homeIndexBean = new HomeIndexBean();
                        homeIndexBean.setAppkey(((AppBean) adapter.getItemBean(i).getObject()).getAppKey());
                        // Positions count the header and category rows too; an app drawn at
                        // adapter index 2 is saved with index 3.
                        homeIndexBean.setAppIndex(i + 1);
                        homeIndexBeans.add(homeIndexBean);
                    }
                }

                HomeIndexDao.saveAllData(context, homeIndexBeans);
                return null;
            }
        }.execute();
    }

    /**
     * 加载webview到RecycleView
     */
    private void addWebViewToRecycle() {
        // Called once after each adapter creation, before any app items; clearWithoutHeader in
        // addDataToRecycle later keeps this item.
        NSMeapLogger.e("wx_addWebViewToRecycle::");
        NSMeapLogger.e("downloadBinder::::::::::::" + context.downloadBinder);
        adapter.setDownloadBinder(context.downloadBinder);
        adapter.setmContext(context);
        List<ItemBean> list = new ArrayList<ItemBean>();
        // Type 2 items span the full grid width and use the first-row hooks that build the web
        // view.
        ItemBean bean = new ItemBean();
        bean.setText("标题");
        bean.setType(2);
        bean.setId(String.valueOf(10));
        list.add(0, bean);
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 按分类填充应用列表
     */

    private void addDataToRecycle(boolean isNet, boolean isFirstAdded) {
        // Rebuilds every row after the header from mInstalledList, grouped by mTypeList, then adds
        // the "more" items and checks for app updates.
        NSMeapLogger.e("wx_addDataToRecycle::");
        NSMeapLogger.e("downloadBinder::::::::::::" + context.downloadBinder);
        adapter.setDownloadBinder(context.downloadBinder);
        // The download binder is set again here and the header stays, so a rebuild never reloads
        // the web page by itself.
        adapter.clearWithoutHeader();
        List<ItemBean> list = new ArrayList<>();
        List<AppTypeBean> typeBeans = new ArrayList<>();
        String typeName = "";
        // If either list is empty, no rows are added and only the header remains.
        if (mInstalledList != null && mInstalledList.size() > 0 && mTypeList != null && mTypeList.size() > 0) {

            for (AppTypeBean typeBean : mTypeList) {

                for (AppBean appBean : mInstalledList) {
                    if (typeBean.getCategoryName().equals(appBean.getAppTypeName())) {
                        ItemBean bean = new ItemBean();
                        // typeName holds the category of the last app added, so a header row is
                        // emitted once per category. For categories [A, B] and apps x(A), y(B),
                        // z(A) the rows are A, x, z, B, y.
                        if (!typeName.equals(appBean.getAppTypeName())) {
                            bean.setText(appBean.getAppTypeName());
                            bean.setType(0);
                            bean.setId(appBean.getAppTypeName());
                            bean.setShowMode(appBean.getAppShowMode());
                            bean.setMove(false);
                            list.add(bean);
                            typeBeans.add(typeBean);
                        }
                        ItemBean bean1 = new ItemBean();
                        bean1.setText(appBean.getAppName());
                        // A null show mode throws and falls back to type 4; a mode outside "1" to
                        // "4" leaves the default type of ItemBean.
                        try {
                            if (appBean.getAppShowMode().equals("1")) {
                                bean1.setType(4);
                            }
                            if (appBean.getAppShowMode().equals("2")) {
                                bean1.setType(3);
                            }
                            if (appBean.getAppShowMode().equals("3")) {
                                bean1.setType(5);
                            }
                            if (appBean.getAppShowMode().equals("4")) {
                                bean1.setType(6);
                            }
                        } catch (Exception e) {
                            NSMeapLogger.e("wjw_____AppShowMode为null，并设置默认值为RecyclerListAdapter.ITEM_VIEW_TYPE_ITEM_DEFAULT,具体异常:" + e.getMessage());
                            bean1.setType(4);
                        }

                        bean1.setpID(appBean.getAppTypeName());
                        bean1.setObjects(appBean);
                        bean1.setSec(appBean.getAppIndex());
                        list.add(bean1);
                        typeName = appBean.getAppTypeName();
                    }

                }
            }

        }
        // Rows are added in one batch, and isFirstAdded is passed on to the adapter.
        adapter.addItems(list, isFirstAdded);

        // One "more" item per category that got a header, added under the category's name; a
        // failure for one category is logged and the rest continue.
        for (AppTypeBean typeBean : typeBeans) {
            ItemBean itemBean = new ItemBean();

            try {
                itemBean.setText("更多");
                itemBean.setpID(typeBean.getCategoryName());
                itemBean.setMove(false);

                adapter.addItem(typeBean.getCategoryName(), itemBean);
            } catch (Exception e) {
                NSMeapLogger.e("wjw-----typeBean.getShowMode()报空指针,具体异常:" + e.getMessage() + typeBean.getCategoryName());
            }
        }

        // Only a first fill asks the adapter to start downloads for all apps.
        if (isFirstAdded) {
            adapter.downAllApp();
        }
        // Asks the activity to compare installed versions with the server; its result comes back
        // through showUpdates.
        context.checkAppsUpdate();
    }

    /**
     * 已安装应用在服务器上的新版本(MainAppActivity.checkAppsUpdate 的结果): 其格子显示更新, 点击时下载新版本,
     * 下载完成后应用记录即为新版本
     */
    public void showUpdates(List<AppBean> updates) {
        // The stored app list is first updated with the new versions before the grid items are
        // changed.
        MyAppUtil.checkAndReplaceUpdate(updates, MyAppUtil.getMyAppFromDB(context), context);
        for (AppBean update : updates) {
            for (ItemBean item : adapter.mItems) {
                // Matching relies on AppBean.equals; only updates flagged with upgrade 1 touch an
                // item, and every grid item equal to the update is changed.
                if (update.getUpgrade() == 1 && update.equals(item.getObject())) {
                    AppBean app = (AppBean) item.getObject();
                    app.setUpgrade(1);
                    app.setAppVersion(update.getAppVersion());
                    app.setAppVersionId(update.getAppVersionId());
                    app.setAppUrl(update.getAppUrl());
                    app.setMainXml(update.getMainXml());
                    adapter.initDownloadBean(context, item); // 新版本的地址登记到下载表
                }
            }
        }
        // One redraw after all items are patched.
        adapter.notifyChanged();
    }

    /**
     * 从网络获取门户配置
     */

    private void getConfigableUrlFromInternet() {
        // Asks the portal service for the bound tenant's settings, stores them in tenant-keyed
        // preferences, and rebuilds the grid when the web area share changes.
        NSMeapLogger.e("wx_getConfigableUrlFromInternet::");
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(this.context).getRequestUrl());
        httpRequest.setForce(true);
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortal"));

        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("tenantId",
                StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId()));
        // The SSO ticket from the IM service authenticates the request.
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));

        NSMeapHttpClient client = new NSMeapHttpClient(context);

        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    // Only a head code of 0 with a response bean is processed; any other reply,
                    // and any failure, leaves the stored settings unchanged.
                    if (code == 0 && response.getBody() != null && response.getBody().getResponseBean() != null) {
                        DataBean dataBean = response.getBody().getResponseBean().getDataBean("Portal");
                        if (dataBean != null) {
                            String url = (String) dataBean.getEndpointValue("pageUrl");
                            String portalDesc = (String) dataBean.getEndpointValue("portalDesc");
                            String portalName = (String) dataBean.getEndpointValue("portalName");
                            String logo = (String) dataBean.getEndpointValue("logo");
                            String percent = (String) dataBean.getEndpointValue("percentArea");
                            // A hidden portal is stored as a share of 0, which gives the web
                            // header zero height.
                            if (1 == (Integer) dataBean.getEndpointValue("isHidden")) {
                                percent = "0%";
                            }
                            // Each value is only written when present, so a missing field keeps
                            // the value stored before.
                            if (null != url) {
                                sp.edit().putString(MAIN_URL + SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), url).commit();
                            }

                            if (null != portalDesc) {

                                sp.edit().putString(PORTALDESC + SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), portalDesc).commit();
                            }
                            if (null != portalName) {

                                sp.edit().putString(PORTALNAME + SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), portalName).commit();
                            }
                            if (null != logo) {

                                sp.edit().putString(LOGO + SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), logo).commit();
                            }


                            // The share arrives as a percentage string: "40%" becomes 40 / 100f =
                            // 0.4. The grid is rebuilt only when this differs from the stored
                            // value.
                            if (null != percent) {
                                if (sp.getFloat(MAIN_AREA_PERCENT + SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), 0)
                                        != new Float(percent.substring(0, percent.indexOf("%"))) / 100f) {
                                    sp.edit().putFloat(MAIN_AREA_PERCENT + SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(),
                                            new Float(percent.substring(0, percent.indexOf("%"))) / 100f)
                                            .commit();
                                    // Recreates the adapter so the header picks up the new height,
                                    // adds the header again, and refills the grid from cached
                                    // categories when any are stored.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initRecycleView(layoutView);
                                            addWebViewToRecycle();
                                            List<AppTypeBean> tempList = AppTypeDao.getAppTypeBean(context);
                                            if (tempList != null && tempList.size() > 0) {
                                                mTypeList = tempList;
                                                initConfigableAppList(false, true);
                                            }
                                        }
                                    });
                                }
                                // The title is refreshed whenever a share is received, whether or
                                // not it changed.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTitleView.refreshView();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 从网络获取数据，刷新本地
     */
    private void getConfigAppList(final boolean isNet) {
        // Fetches the app list for this user, replaces the stored "main" MenuItem rows with it,
        // and rebuilds the grid; isNet is passed on to initConfigableAppList.
        NSMeapLogger.e("wx_getConfigAppList::");
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setForce(true);
        httpRequest.setUrl(UcManager.getInstance(this.context).getRequestUrl());

        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.app.service.IAppApiService"));
        head.setMethod(StringEndpoint.get("findAppList"));

        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));
        // Fixed query parameters sent with each request.
        body.putParameter("paramMap", StringEndpoint.get("{\"LI_platformType\":\"2\",\"isEnforce\":1}"));

        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    if (code == 0 && response.getBody() != null && response.getBody().getResponseBean() != null) {
                        // Each entry becomes a MenuItem with a new id; optional fields that are
                        // missing are stored as empty strings.
                        List<DataBean> dataBeanList = response.getBody().getResponseBean().getListDataBean("List.App");
                        if (dataBeanList != null) {
                            List<MenuItem> items = new ArrayList<MenuItem>();
                            for (int i = 0; i < dataBeanList.size(); i++) {
                                DataBean dataBean = dataBeanList.get(i);
                                MenuItem menuItem = new MenuItem();
                                menuItem.setId(UUIDUtils.getIqId());
                                menuItem.setKey((String) dataBean.getEndpointValue("appKey"));
                                menuItem.setBelong("main");
                                menuItem.setIconurl((String) dataBean.getEndpointValue("logoAppFile"));
                                menuItem.setName((String) dataBean.getEndpointValue("appName"));
                                menuItem.setAppVersion((String) dataBean.getEndpointValue("versionNumber"));
                                menuItem.setAppTypeName((String) dataBean.getEndpointValue("categoryName"));
                                menuItem.setShowMode((String) dataBean.getEndpointValue("showMode"));
                                String mainXml = "";
                                if (dataBean.getEndpointValue("mainXml") != null) {
                                    mainXml = (String) dataBean.getEndpointValue("mainXml");
                                }
                                String homePreviewAppFile = "";
                                if (dataBean.getEndpointValue("homePreviewAppFile") != null) {
                                    homePreviewAppFile = (String) dataBean.getEndpointValue("homePreviewAppFile");
                                }
                                String appTagWord = "";
                                if (dataBean.getEndpointValue("appTagWord") != null) {
                                    appTagWord = (String) dataBean.getEndpointValue("appTagWord");
                                }
                                menuItem.setMainXml(mainXml);
                                String appType = "";
                                if (dataBean.getEndpointValue("appType") != null) {
                                    appType = (String) dataBean.getEndpointValue("appType");
                                }
                                String appUrl = "";
                                if (dataBean.getEndpointValue("downloadAppVersionFile") != null) {
                                    appUrl = (String) dataBean.getEndpointValue("downloadAppVersionFile");
                                }
                                String url = "";
                                if (dataBean.getEndpointValue("appUrl") != null) {
                                    url = (String) dataBean.getEndpointValue("appUrl");
                                }
                                // 按技术类型修正应用类型与地址
                                if (appType.equals("3")) {
                                    // For appType "3", technology type "1" keeps type "3" and the
                                    // download file; "2", "3" or any other value turns it into "4"
                                    // and uses appUrl when non-empty. Example: appType "3",
                                    // technologyType "2", appUrl "u" -> technology type "4", URL
                                    // "u". Without a technology type, appType stays "3".
                                    if (dataBean.getEndpointValue("technologyType") != null) {
                                        String technologyType = (String) dataBean.getEndpointValue("technologyType");
                                        if ("3".equals(technologyType)) {
                                            appType = "4";
                                            if (!TextUtils.isEmpty(url)) {
                                                appUrl = url;
                                            }
                                        } else if ("2".equals(technologyType)) {
                                            appType = "4";
                                            if (!TextUtils.isEmpty(url)) {
                                                appUrl = url;
                                            }
                                        } else if ("1".equals(technologyType)) {
                                            appType = "3";
                                        } else {
                                            appType = "4";
                                            if (!TextUtils.isEmpty(url)) {
                                                appUrl = url;
                                            }
                                        }
                                    }
                                } else if (appType.equals("2")) {
                                    if (!TextUtils.isEmpty(url)) {
                                        appUrl = url;
                                    }
                                }

                                menuItem.setHomePreviewAppFile(homePreviewAppFile);
                                menuItem.setAppTagWord(appTagWord);
                                menuItem.setUrl(appUrl);
                                menuItem.setTechnologyType(appType);
                                items.add(menuItem);
                            }

                            // Delete then save replaces the whole "main" set, so apps the server
                            // no longer lists drop out; a database error is only printed, and the
                            // rebuild still runs.
                            try {
                                SingleDB.getInstance(context).delete(MenuItem.class,
                                        WhereBuilder.b("belong", "=", "main"));
                                SingleDB.getInstance(context).saveAll(items);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            NSMeapLogger.e("wx_getConfigAppList>>initConfigableAppList");
                            initConfigableAppList(isNet, true);
                        }
                    }
                    // Runs for every successful reply, including non-zero codes, so the refresh
                    // indicator never stays on.
                    swipeRefreshLayout.setRefreshing(false);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds mInstalledList on a background task from the stored "main" rows and the local app
     * list, then fills the grid on the main thread; count stays negative until the task finishes.
     */
    private void initConfigableAppList(final boolean isNet, final boolean isFirstAdded) {
        NSMeapLogger.e("wx_initConfigableAppList is called");
        count--;
        new AsyncTask<Void, Void, List<AppBean>>() {
            @Override
            protected List<AppBean> doInBackground(Void... params) {
                long startData = System.currentTimeMillis();
                List<AppBean> tempList = new ArrayList<>();

                List<MenuItem> items = null;
                try {
                    items = SingleDB.getInstance(context)
                            .findAll(Selector.from(MenuItem.class).where("belong", "=", "main"));

                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Every server app starts with enforce 1; status, registration and version come
                // from the local list below.
                if (items != null && items.size() > 0) {
                    for (MenuItem item : items) {
                        AppBean bean = new AppBean();
                        bean.setAppKey(item.getKey());
                        bean.setAppName(item.getName());
                        bean.setAppUrl(item.getUrl());
                        bean.setEnforce(1);
                        bean.setAppLogoFileUrl(item.getIconurl());
                        bean.setTechnologyType(item.getTechnologyType());
                        bean.setAppVersion(item.getAppVersion());
                        bean.setMainXml(item.getMainXml());
                        bean.setAppTypeName(item.getAppTypeName());
                        bean.setAppShowMode(item.getShowMode());
                        bean.setHomePrefUrl(item.getHomePreviewAppFile());
                        bean.setAppTagWord(item.getAppTagWord());
                        tempList.add(bean);
                    }
                }
                // After a network load, AppBeanDao.changeEnforce receives the stored rows, which
                // may be null if the query failed.
                if (isNet) {
                    AppBeanDao.changeEnforce(context, items);
                }

                List<AppBean> list;
                try {
                    list = MyAppUtil.getMyAppFromDB(context);
                } catch (Exception e) {
                    list = new ArrayList<>();
                    e.printStackTrace();
                }
                if (list == null) {
                    list = new ArrayList<>();
                }
                {
                    List<AppBean> list2 = new ArrayList<>();
                    // Local apps also listed by the server, as decided by AppBean.equals, pass
                    // their status, registration and version to the server entry; the others are
                    // appended after all server apps.
                    for (AppBean appBean : list) {
                        if (!tempList.contains(appBean)) {
                            list2.add(appBean);
                        } else {
                            tempList.get(tempList.indexOf(appBean)).setStatus(appBean.getStatus());
                            tempList.get(tempList.indexOf(appBean)).setIsReg(appBean.isReg());
                            tempList.get(tempList.indexOf(appBean)).setAppVersion(appBean.getAppVersion());
                        }
                    }
                    tempList.addAll(list2);
                }
                List<AppBean> newAppBeanList = new ArrayList<>();
                List<AppTypeBean> typeList = mTypeList;
                // Applies each category's show mode to its apps and saves them. Each category pass
                // inserts every app again at its own index, so with 2 categories and 3 apps the
                // list holds 6 entries; duplicates are removed in onPostExecute.
                if (typeUpdate && typeList != null) {
                    for (int i = 0; i < typeList.size(); i++) {
                        AppTypeBean appTypeBean = typeList.get(i);
                        for (int j = 0; j < tempList.size(); j++) {
                            AppBean appBean = tempList.get(j);
                            if (appBean.getAppTypeName() != null && appTypeBean.getCategoryName() != null) {
                                if (appBean.getAppTypeName().equals(appTypeBean.getCategoryName())) {

                                    if (appTypeBean.getShowMode() != null) {
                                        appBean.setAppShowMode(appTypeBean.getShowMode());
                                        AppBeanDao.saveOrUpdate(getActivity(), appBean);
                                    }
                                }
                            }
                            newAppBeanList.add(j, appBean);
                        }
                    }
                }
                if (typeUpdate) {
                    if (newAppBeanList != null) {
                        for (int i = 0; i < newAppBeanList.size(); i++) {
                            NSMeapLogger.i("wx_newAppBeanList结果:" + newAppBeanList.get(i).toString());
                        }
                    }
                    // When categories come from the network, the result is only this list; with an
                    // empty category list it is empty.
                    tempList = newAppBeanList;
                }
                return tempList;
            }

            @Override
            protected void onPostExecute(List<AppBean> result) {
                super.onPostExecute(result);
                // Balances the decrement made before the task started.
                count++;
                // Removes the repeated entries built by the category passes before the grid is
                // filled.
                mInstalledList = DataUtil.removeDuplicate(result);
                if (mInstalledList != null) {
                    for (int i = 0; i < mInstalledList.size(); i++) {
                        NSMeapLogger.i("wx_mInstalledList结果:" + mInstalledList.get(i).toString());
                    }
                }
                addDataToRecycle(isNet, isFirstAdded);
            }
        }.execute();
    }

    /**
     * Leaves edit mode on a touch anywhere, except just after a long press; returning false keeps
     * the activity's own touch handling.
     */
    @Override
    public boolean homeTouch(MotionEvent ev) {
        NSMeapLogger.e("fff,homeTouch回调");
        if (adapter != null && adapter.isShow()) {
            if (!mLongClick) {
                adapter.setIsShow(false);
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        NSMeapLogger.e("wx_onResume::");
        super.onResume();
        // When the activity has set isRecover, the flag is cleared and the categories and grid are
        // reloaded from the cache and the network.
        if (MainAppActivity.isRecover) {
            MainAppActivity.isRecover = false;
            mHandler.sendEmptyMessage(2001);
        }
        if (adapter != null) {
            adapter.onResume();
            adapter.notifyChanged();
        }

    }

    /**
     * Leaves edit mode when the fragment is paused.
     */
    @Override
    public void onPause() {
        NSMeapLogger.e("wx_onPause::");
        super.onPause();
        if (adapter != null && adapter.isShow()) {
            adapter.setIsShow(false);
        }
    }

    @Override
    public void onStop() {
        NSMeapLogger.e("wx_onStop::");
        super.onStop();
        if (adapter != null) {
            adapter.onStop();

            // Saves the current grid order each time the fragment stops, after the adapter's own
            // stop handling.
            saveIndex();

        }
    }

    /**
     * Unregisters the four receivers registered in onCreate; each of them must stay registered
     * until now for these calls to succeed.
     */
    @Override
    public void onDestroy() {
        NSMeapLogger.e("wx_onDestroy::");
        super.onDestroy();
        context.unregisterReceiver(regReceiver);
        context.unregisterReceiver(openReceiver);
        context.unregisterReceiver(lightReceiver);
        context.unregisterReceiver(updateConfigReceiver);
    }
}
