/*
 * Shows the app market screen: a rotating banner of apps above a tab strip and pager with one
 * category page per app type. When the activity is created, the fragment first shows app types
 * cached on the device, then refreshes them from the network, and requests the banner list. Two
 * handlers split the work: results on mHandler come from the first pass, and each of its cases
 * then issues a network request on mNetHandler, which only updates views. mTypeList, fragments and
 * the tab header row are rebuilt together by initViewPager, and a category name handed over
 * through the host activity's typeName field selects a tab once types exist. Static helpers open
 * the app detail screen with either a full bean or just an app key.
 */
package com.alritro.nest.market;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.widget.NSMeapPagerSlidingTabStrip;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.adapter.MarketPageAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.dao.AppTypeDao;
import com.alritro.nest.market.net.AppListRequest;
import com.alritro.nest.market.net.AppTypeListRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.net.json.AppTypeListJson;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.view.convenientbanner.CBViewHolderCreator;
import com.alritro.nest.market.view.convenientbanner.ConvenientBanner;
import com.alritro.nest.market.view.convenientbanner.NetworkImageHolderView;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 应用界面
 */
public class MarketFragment extends BaseFragment implements View.OnClickListener {

    private final String all = "all";
    public static final String typeCodeAll = "all";
    private TextView mTypeLoadFailure;
    private TitleView mTitleView;
    private ViewPager mPager;
    private NSMeapPagerSlidingTabStrip pagerTab;
    private LinearLayout mPagerSlidingLL;

    /**
     * Category name waiting to be selected, copied from the activity; it is not cleared after
     * selection, so every later pager rebuild selects it again.
     */
    private String typeName = "";
    private ProgressDialog dialog;
    private String typeNameAll = "全部类型";
    /**
     * Host activity, set in onCreate; the cast there requires the fragment to be hosted by
     * MainAppActivity.
     */
    private MainAppActivity context;
    /** 轮播条  对象和界面 */
    private ConvenientBanner convenientBanner;
    private List<AppBean> networkImages;
    /** 加载失败 */
    private TextView tv_load_failure;
    /** 应用类型对象集合 */
    private List<AppTypeBean> mTypeList = new ArrayList<AppTypeBean>();
    private AppTypeDao mAppTypeDao;
    /**
     * Page fragment currently shown; null until types load, reset to the first page on each
     * rebuild and updated on every page selection.
     */
    public RecycleMarketCategoryFragment mCurrentFragment;
    private View textView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainAppActivity) getActivity();
        NSMeapLogger.d("life:::::onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NSMeapLogger.d("life:::::onCreateView");
        View view = inflater.inflate(R.layout.fragment_market, null);
        textView = inflater.inflate(R.layout.view_no_more, null);

        tv_load_failure = (TextView) view.findViewById(R.id.tv_load_failure);
        tv_load_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry result goes to mNetHandler, which has no 104 case, so a failed retry
                // leaves the retry text showing.
                AppListRequest.getAppListRequest(mNetHandler, context, 1, "", "1", 0, 1000, true);
            }
        });

        mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
        mTitleView.setRightIcon(R.drawable.button_title_right_search);
        mTitleView.setRightClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                Intent localIntent = new Intent(context, SearchActivity.class);
                localIntent.putExtra("index", 0);
                AppManager.getAppManager().startActivity(context, localIntent, "");
            }
        });
        mTitleView.setTitle("应用");

        initDialogLoading();
        mPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one category page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        pagerTab = (NSMeapPagerSlidingTabStrip) view.findViewById(R.id.slidingTabStrip);
        mPagerSlidingLL = (LinearLayout) view.findViewById(R.id.pager_sliding_ll);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.banner);
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        mTypeLoadFailure = (TextView) view.findViewById(R.id.tv_loadtype_failure);
        mTypeLoadFailure.setOnClickListener(this);

        pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a selection event arriving while the list is being rebuilt or is
                // shorter than the pager.
                if (fragments != null && position < fragments.size()) {
                    // Selecting a pager page does not resume its fragment, so onResume is called
                    // here so its resume work runs each time the page becomes current.
                    fragments.get(position).onResume();
                    mCurrentFragment = (RecycleMarketCategoryFragment) fragments.get(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        networkImages = new ArrayList<AppBean>();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NSMeapLogger.d("life::::onActivityCreated");

        // Sent with no obj: case 2001 on mHandler reads the cached types, then starts the network
        // refresh.
        mHandler.sendEmptyMessage(2001);//是加载缓存还是请求网络
        // The first banner request reports to mHandler; both its 103 and 104 cases issue a second
        // request on mNetHandler.
        AppListRequest.getAppListRequest(mHandler, context, 1, "", "1", 0, 1000, false);//加载轮播数据

        // A category chosen elsewhere before this fragment existed; clearing it on the activity
        // means it is consumed once.
        if (!TextUtils.isEmpty(context.typeName )){
            typeName = context.typeName;
            context.typeName = "";
            selectType();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts automatic banner paging with an interval of 5000; onPause stops it, so it only
        // turns while the fragment is resumed.
        convenientBanner.startTurning(5000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        NSMeapLogger.d("onHiddenChanged执行了");
        // Same hand-over as in onActivityCreated, for when the fragment is shown again instead of
        // recreated; nothing happens while hidden.
        if (!hidden && !TextUtils.isEmpty(context.typeName)){
            typeName = context.typeName;
            context.typeName = "";
            selectType();
        }
    }

    private void selectType() {
        // With no types loaded this does nothing; initViewPager calls it again so a pending name
        // is applied once tabs exist.
        if(mTypeList != null && mTypeList.size() > 0 && !TextUtils.isEmpty(typeName)) {
            for (int i = 0; i < mTypeList.size(); i++){
                // Exact, case-sensitive match on the category name; the first matching index wins,
                // e.g. a name at position 2 opens the third page.
                if(typeName.equals(mTypeList.get(i).getCategoryName())){
                    mPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loadtype_failure:
                // This retry reports to mHandler, so a success runs its 2001 case (reload cache,
                // then network refresh) instead of handleTypeList.
                AppTypeListRequest.getRequestAppTypes(mHandler, context, true);
                break;
        }
    }

    /** 加载dialog */
    private void initDialogLoading() {
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在加载数据……");
        // Blocks both the back key and outside touches, so the dialog only closes through
        // dismissDialogLoading.
        dialog.setCancelable(false);// 不能取消
        dialog.setCanceledOnTouchOutside(false);
    }

    /** 显示加载Dialog */
    private void showDialogLoading() {
        dialog.show();
    }

    /** 隐藏加载dialog */
    private void dismissDialogLoading() {
        // Safe to call before the dialog exists or when it is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Parallel to mTypeList and the header row: index i is both page i and header item i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private void initViewPager(List<AppTypeBean> mTypeList) {
        // Clearing first makes a rebuild replace the pages and headers instead of appending
        // duplicates.
        fragments.clear();
        mPagerSlidingLL.removeAllViews();
        if (null != mTypeList && mTypeList.size() > 0) {
            for (AppTypeBean bean : mTypeList) {
                fragments.add(RecycleMarketCategoryFragment.newInstance(bean));
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_search_navigate, null);
                TextView tv = (TextView) itemView.findViewById(R.id.item_search_navigate);
                tv.setText(bean.getCategoryName());
                mPagerSlidingLL.addView(itemView);
            }
            // The first category becomes current after every rebuild, unless selectType below
            // moves the pager.
            mCurrentFragment = (RecycleMarketCategoryFragment) fragments.get(0);
        }
        // The adapter is set even for an empty list, leaving the pager with no pages.
        mPager.setAdapter(new MarketPageAdapter(getChildFragmentManager(), fragments));
        pagerTab.setViewPager(mPager);
        // Re-applies the pending typeName now that the tabs exist.
        selectType();
    }

    /** 此处写 handler 处理消息 */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    mTypeLoadFailure.setVisibility(View.GONE);
                    // Reads the cache through the home package DAO, not the imported market one,
                    // and replaces the mTypeList reference.
                    mTypeList = com.alritro.nest.home.dao.AppTypeDao.getAppTypeBean(context);
                    if (mTypeList != null && mTypeList.size() > 0) {
                        initViewPager(mTypeList);
                    }
                    // Refresh runs even when the cache filled the pager; its result goes through
                    // handleTypeList on mNetHandler.
                    AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);
                    break;
                case 2002:
                    mTypeLoadFailure.setVisibility(View.VISIBLE);
                    handleError(msg);
                    AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);
                    dismissDialogLoading();
                    break;
                case 103:
                    convenientBanner.setVisibility(View.VISIBLE);
                    tv_load_failure.setVisibility(View.GONE);
                    handleAppList(msg);
                    // After a first successful banner load, a second request refreshes it through
                    // mNetHandler.
                    AppListRequest.getAppListRequest(mNetHandler, context, 1, "", "1", 0, 1000, true);//加载轮播数据
                    break;
                case 104:
                    convenientBanner.setVisibility(View.GONE);
                    tv_load_failure.setText("加载失败，点击重试");
                    tv_load_failure.setVisibility(View.VISIBLE);
                    // After a failed banner load, one retry goes through mNetHandler; the retry
                    // text stays until it succeeds.
                    AppListRequest.getAppListRequest(mNetHandler, context, 1, "", "1", 0, 1000, true);
                    break;
            }
            return false;
        }
    });

    /**
     * Handles 2001, 2002 and 103; a failed type load shows the retry text only when no types are
     * shown, and other failed refreshes leave whatever the cached or first load already shows.
     */
    private Handler mNetHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 获取应用类型网络
                case 2001:
                    mTypeLoadFailure.setVisibility(View.GONE);
                    handleTypeList(msg);
                    break;
                case 2002:
                    if (mTypeList == null || mTypeList.isEmpty()) {
                        mTypeLoadFailure.setVisibility(View.VISIBLE);
                    }
                    break;
                case 103:
                    convenientBanner.setVisibility(View.VISIBLE);
                    tv_load_failure.setVisibility(View.GONE);
                    handleAppList(msg);
                    break;
            }
            return false;
        }

    });

    /**
     * 处理应用类型列表消息
     */
    @SuppressWarnings("unchecked")
    private void handleTypeList(Message msg) {
        try {
            if (null != msg.obj && msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = httpResponse.getBody().getResponseBean();

                if (dataBean != null) {
                    // The list is cleared only when a response bean arrived; if it parses to an
                    // empty list, mTypeList stays empty while the pager keeps its old pages.
                    mTypeList.clear();
                    List<AppTypeBean> list = AppTypeListJson.getAppTypeList(dataBean);
                    if (list != null && list.size() > 0) {
                        mTypeList.addAll(list);
                        // Passes mTypeList itself, so the pager is built from the same list later
                        // cleared by the next refresh.
                        initViewPager(mTypeList);
                        // Saves the new types so the next start's 2001 case shows them from cache.
                        com.alritro.nest.home.dao.AppTypeDao.saveAllData(context, list);
                    }
                } else {
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    if (errorBean != null) {
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                        // The server message is only logged; no view changes on this path.
                        String message = (String) errorBean.getEndpointValue("message");
                        NSMeapLogger.e("errorBean message :: " + message);
                    }
                }
            } else {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj);
            }
        } catch (Exception e) {
            // Any exception is only printed; the pager and retry text stay as they were.
            e.printStackTrace();
        }
    }

    public static void goAppDeailActivity(Activity context, AppBean appBean, String title) {
        // Technology type "3" is checked with the extra "main.xml" argument, other types with the
        // plain check; the result is written onto the caller's bean before it is sent.
        if ("3".equals(appBean.getTechnologyType())) {
            // is app installed
            if (AppInstalledUtil.isAppInstalled(context, appBean.getAppKey(), "main.xml")) {
                appBean.setInstalled(true);
            } else {
                appBean.setInstalled(false);
            }
        } else {
            // is app installed
            if (AppInstalledUtil.isAppInstalled(context, appBean.getAppKey())) {
                appBean.setInstalled(true);
            } else {
                appBean.setInstalled(false);
            }
        }

        Intent intent = new Intent(context, MarketAppDetailActivity.class);
        // Sending the bean as an extra requires AppBean to be Serializable or Parcelable.
        intent.putExtra("AppInfo", appBean); //将AppBean传入详细信息界面
        AppManager.getAppManager().startActivity(context, intent, title);
    }


    public static void goAppDeailActivity(Activity context, String appkey, String title) {
        Intent intent = new Intent(context, MarketAppDetailActivity.class);
        // Sends only the key under "appkey"; unlike the bean overload, no installed flag is worked
        // out here.
        intent.putExtra("appkey", appkey);
        AppManager.getAppManager().startActivity(context, intent, title);
    }

    public static void goAppDeailActivityFromQR(Activity context, String appkey, String title) {
        Intent intent = new Intent(context, MarketAppDetailActivity.class);
        intent.putExtra("appkey", appkey);
        // Same as the key-only overload plus an "is_from_qr" flag for the detail screen.
        intent.putExtra("is_from_qr", true);
        AppManager.getAppManager().startActivity(context, intent, title);
    }

    /**
     * 处理应用列表消息
     */
    private void handleAppList(Message msg) {
        try {
            if (null != msg.obj && msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = httpResponse.getBody().getResponseBean();

                if (dataBean != null) {
                    AppListJson mAppListJson = new AppListJson();
                    List<AppBean> list = mAppListJson.appListJson(context, dataBean);
                    NSMeapLogger.i("list.size() :: " + list.size());

                    // Success is logged to statistics only for a non-empty list; empty or failed
                    // results log "fail".
                    if (list.size() > 0) {
                        StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST,
                                "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "success");
                        // A single item turns paging off and stops the timer; two or more turn it
                        // on with an interval of 5000.
                        if (list.size() > 1) {
                            convenientBanner.setCanTurn(true);
                            convenientBanner.startTurning(5000L);
                        } else {
                            convenientBanner.setCanTurn(false);
                            convenientBanner.stopTurning();
                        }
                        convenientBanner.setVisibility(View.VISIBLE);
                        tv_load_failure.setVisibility(View.GONE);
                        // The previous banner list is emptied before the field switches to the
                        // newly parsed list.
                        networkImages.clear();
                        networkImages = list;

                        // Repeats the same paging decision on the same list, so the outcome
                        // matches the block above.
                        if (networkImages.size() > 1) {
                            convenientBanner.setCanTurn(true);
                            convenientBanner.startTurning(5000L);
                        } else {
                            convenientBanner.setCanTurn(false);
                            convenientBanner.stopTurning();
                        }

                        if (networkImages.size() > 8) {
                            // The banner shows at most 8 apps: for 12 parsed apps, subList keeps
                            // indexes 0 to 7 as a view of the parsed list.
                            networkImages = networkImages.subList(0, 8);
                        }
                        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, networkImages)
                                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                    } else {
                        StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST,
                                "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                        // An empty list hides both the banner and the retry text, so the area
                        // collapses with nothing to tap.
                        convenientBanner.setVisibility(View.GONE);
                        tv_load_failure.setVisibility(View.GONE);
                    }
                } else {
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST,
                            "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                    // A missing response bean only logs; the banner and retry text stay as the
                    // calling handler set them.
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.i("errorBean :: " + errorBean);
                }

            } else {
                StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST,
                        "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
                // A message without an HTTP response hides the banner and shows the retry text.
                convenientBanner.setVisibility(View.GONE);
                tv_load_failure.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing or view error also falls back to the retry text.
            convenientBanner.setVisibility(View.GONE);
            tv_load_failure.setVisibility(View.VISIBLE);
        }
    }
    
}
