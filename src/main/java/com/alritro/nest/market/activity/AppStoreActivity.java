/*
 * Shows a store of apps grouped into category tabs, fetched from the server and merged with apps
 * installed locally, and lets the user open each app or download it through a bound download
 * service. Loading is a chain of steps that all report to the main-thread handler: loadType, then
 * handleAppTypeList, loadData, handleAppList, loadInstallAppAndCheckUpdate, the update check (or
 * no update check when nothing is installed), initData and finally loadForceAppListFromServer.
 * dataMap holds one list per category, and the adapter shows one of those lists directly, so
 * changing a list and calling notifyDataSetChanged updates the screen. urlAppBeanMap links each
 * download URL to its AppBean, so that DownLoadStateMonitor callbacks can update the matching
 * bean's download state. Install and removal broadcasts edit dataMap in place through
 * LightBroadcastReceiver.
 */
package com.alritro.nest.market.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.adapter.AppStoreAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.market.net.AppListRequest;
import com.alritro.nest.market.net.AppTypeListRequest;
import com.alritro.nest.utils.AutoUpdate;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.net.json.AppTypeListJson;
import com.alritro.nest.market.net.json.AppUpdateListJson;
import com.alritro.nest.market.net.json.MenuItemListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.DateUtil;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.AppToast;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.MobileDataAlertDialogHelper;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

/**
 * 应用商店
 */
public class AppStoreActivity extends BasicActivity implements Handler.Callback {
    private static final String TAG = AppStoreActivity.class.getSimpleName();

    /**
     * The view fields below are filled by ButterKnife.bind in onCreate, so they stay null until
     * setContentView and bind have both run.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(com.alritro.rmad.R.id.title)
    TitleView titleView;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    /**
     * Intent extra naming the category tab to select first; when it is missing, empty or matches
     * no tab, initData ends up selecting the first tab.
     */
    public static final String EXTRA_CATEGORY_NAME = "CATEGORY_NAME";

    /**
     * 当前选中的tab
     */
    private String currentCategoryName;

    /**
     * 当前的appTypeList
     */
    private List<AppTypeBean> mTypeList = new ArrayList<AppTypeBean>();//! 应用分类list

    /**
     * 主界面显示的数据
     */
    private Map<String, List<AppBean>> dataMap = new HashMap<String, List<AppBean>>();//! 应用分类名和应用list的映射

    /**
     * Keyed by appKey and rebuilt on every load from the local database; entries are swapped for
     * upgrade beans after the update check, then merged into dataMap by initData and consulted by
     * the forced-list request.
     */
    private Map<String, AppBean> installApps = new HashMap<String, AppBean>();//! 安装的应用

    /**
     * 存储url与所属应用AppBean的映射表，url作为key
     */
    private Map<String, AppBean> urlAppBeanMap = new ConcurrentHashMap<String, AppBean>();

    /**
     * 应用列表的适配器
     */
    private AppStoreAdapter adapter;
    /**
     * Built with the callback constructor on the thread that creates the activity, so
     * handleMessage and every runnable posted by DownLoadStateMonitor run on the main thread.
     */
    private Handler handler = new Handler(this);

    /**
     * 下载服务的代理
     */
    private NSMeapDownLoadService.DownloadBinder downLoadBinder;

    /**
     * 下载服务连接
     */
    private DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();

    /**
     * 状态回调
     */
    private DownLoadStateMonitor downLoadStateMonitor = new DownLoadStateMonitor();

    /**
     * 轻应用添加、删除的广播接收器
     */
    private LightBroadcastReceiver mLightReceiver = new LightBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding completes asynchronously; until onServiceConnected runs, downLoadBinder is null
        // and startDownload does nothing.
        Intent serviceIntent = new Intent(this, NSMeapDownLoadService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        setContentView(R.layout.activity_app_store_layout);
        ButterKnife.bind(this);
        // May be null when the extra is absent; initData then falls back to the first category.
        this.currentCategoryName = this.getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        titleView.setTitleText(R.string.app_download);
        titleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightText("");
        titleView.setRightIcon2(R.drawable.icon_search);
        titleView.setRightIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppStoreActivity.this, SearchActivity.class);
                intent.putExtra("singleMode", false);
                intent.putExtra("entryFrom", 4);
                AppManager.getAppManager().startActivity(getActivity(), intent, "");
            }
        });
        // The adapter starts empty and is given one category list from dataMap each time a tab is
        // selected.
        this.adapter = new AppStoreAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setOnDownloadButtonClickListener(new AppStoreAdapter.DownloadButtonClickListener() {
            @Override
            public void onDownloadButtonClicked(AppBean appBean) {
                handleDownloadButtonClick(appBean);
            }
        });
        adapter.setOnAppItemClickListener(new AppStoreAdapter.AppItemClickListener() {
            @Override
            public void onAppItemClicked(AppBean appBean) {
                AppBeanOperate.openAppDetail(AppStoreActivity.this,appBean.getAppKey(),appBean.getAppName());
            }
        });
        // Because the adapter receives the same list object that is stored in dataMap, later
        // in-place edits by updateAfterAdd, updateAfterRemove and the download callbacks appear
        // after notifyDataSetChanged, with no need to call setData again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The category comes from the tab's own tag, which initTabLayout sets for every
                // tab.
                currentCategoryName = ((AppTypeBean) tab.getTag()).getCategoryName();
                adapter.setData(dataMap.get(currentCategoryName));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Covers a select() call on the tab that is already selected, so the adapter still
            // gets a fresh list from dataMap.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                currentCategoryName = ((AppTypeBean) tab.getTag()).getCategoryName();
                adapter.setData(dataMap.get(currentCategoryName));
            }
        });

        // Registered here and unregistered in onDestroy; LightBroadcastReceiver dispatches on
        // these three action strings, so the names must match on both sides.
        IntentFilter addIntentFilter = new IntentFilter("action_light_add");//! 添加应用
        addIntentFilter.addAction("action_reg_delete");//! 删除应用
        addIntentFilter.addAction("action_reg_unlegal");//! 应用不合法
        registerReceiver(mLightReceiver, addIntentFilter);
        // A pull-to-refresh restarts the whole chain from the category request; the spinner is
        // stopped when that request reports success or failure in handleMessage.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadType();
            }
        });
        loadType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached before unbinding so the service stops calling back into this
        // activity; the null check covers a service that never connected.
        if (downLoadBinder != null) {
            downLoadBinder.removeNSMeapOnStateChangeListener(downLoadStateMonitor);
        }
        unbindService(serviceConnection);
        unregisterReceiver(mLightReceiver);
    }

    /**
     * 加载应用类别，成功后会加载应用列表
     */
    private void loadType() {
        // The result comes back to handler as message 2001 or 2002.
        AppTypeListRequest.getRequestAppTypes(handler, this, false);
    }

    /**
     * 加载应用列表，必须在加载应用种类后调用
     */
    private void loadData() {
        // The result comes back as 103 or 104. This must run only after mTypeList is filled,
        // because handleAppList builds one dataMap list for each category and drops apps whose
        // type matches none.
        AppListRequest.getAppListRequest(handler, getActivity(), 1, "",
                "", 0, 1000, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Network results can arrive after the activity is gone; returning early keeps them from
        // touching destroyed views.
        if(isDestroyed()){
            return false;
        }
        switch (msg.what) {
            // Both outcomes go to handleAppTypeList, which checks for a usable response itself,
            // and the refresh spinner stops in either case.
            case 2001://应用类别请求成功
            case 2002://应用类别请求失败
                handleAppTypeList(msg);
                refreshLayout.setRefreshing(false);
                break;
            case 103://应用列表请求成功
                handleAppList(msg);
                break;
            // On failure the chain ends here, so the tabs are not rebuilt and initData is not
            // reached.
            case 104://应用列表请求失败
                NSMeapLogger.i(TAG, "mHandler --> MSG_APPLIST_FAILURE");
                break;
            case 100://应用更新请求成功
                if (null != msg.obj) {
                    if (msg.obj instanceof NSMeapHttpResponse) {
                        List<AppBean> updateList = null;
                        NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                        if (null != response) {
                            DataBean dataBean = response.getBody()
                                    .getResponseBean();
                            if (null != dataBean) {
                                AppUpdateListJson updateJsonList = new AppUpdateListJson();
                                updateList = updateJsonList
                                        .appVersionListJson(dataBean);
                            } else {
                                NSMeapLogger.i(TAG,
                                        "New version dataBean is null.");
                            }

                            //如果请求到更新数据，要和原有的合并
                            MyAppUtil.checkAndReplaceUpdate(updateList, new ArrayList<AppBean>(installApps.values()),this);
                            // Only beans marked upgrade 1 whose appKey is already installed
                            // replace the stored entry. Example: installed {A, B} and updates
                            // [A(upgrade 1), C(upgrade 1)] leave installApps as {A from the
                            // update, B}, and C is ignored.
                            if (updateList != null && updateList.size() > 0) {
                                for (AppBean bean : updateList) {
                                    if (bean.getUpgrade() == 1 && installApps.containsKey(bean.getAppKey())) {
                                        installApps.put(bean.getAppKey(), bean);
                                    }
                                }
                            }
                        }
                    }
                }
            // Case 100 has no break, so after the merge above control continues here; initData
            // therefore runs whether the update check succeeded or failed.
            case 101://应用更新请求失败
                initData();
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    private void handleAppTypeList(Message msg) {
        try {
            if (null != msg.obj && msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = response.getBody().getResponseBean();
                // 服务端成功返回值的解析
                if (null != dataBean) {
                    // The old categories are cleared only when a response bean arrived, so a
                    // failed refresh keeps the categories already shown.
                    mTypeList.clear();
                    // 解析返回值
                    List<AppTypeBean> appTypeList = AppTypeListJson.getAppTypeList(dataBean);
                    for (AppTypeBean appTypeBean : appTypeList) {
                        // Categories with id "1" get neither a tab nor a dataMap list, so
                        // handleAppList also skips the apps in them.
                        if("1".equals(appTypeBean.getCategoryId())){
                            continue;
                        }
                        mTypeList.add(appTypeBean);
                    }
                    // With no categories left, the chain stops here and the tabs keep their
                    // previous state.
                    if (!mTypeList.isEmpty()) {
                        loadData();
                    }
                } else {
                    DataBean errorBean = response.getBody().getErrorBean();
                    NSMeapLogger.i(TAG, "errorBean :: " + errorBean);
                }
            } else {
                NSMeapLogger.e(TAG, "NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
            }
        } catch (Exception e) {
            // Any parsing error is logged and swallowed, which also ends the loading chain for
            // this round.
            NSMeapLogger.e(TAG, "exception occur when handle app type list!");

        }
    }

    private void handleAppList(Message msg) {
        try {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = response.getBody().getResponseBean();
                // 服务端成功返回值的解析
                if (null != dataBean) {
                    List<AppBean> list = null;
                    AppListJson appListJson = new AppListJson();
                    list = appListJson.appListJson(this,dataBean, "yyyy.MM.dd");
                    NSMeapLogger.i(TAG, "list.size() :: " + list.size());

                    // Sorting comes before the apps are placed into their lists, so each category
                    // list is newest first; initData later appends installed apps that the server
                    // list lacked to the end.
                    Collections.sort(list, new TimeComparator());
                    // Both maps are rebuilt on every load, so download callbacks resolve only to
                    // beans from the current list.
                    dataMap.clear();
                    urlAppBeanMap.clear();
                    for (AppTypeBean bean : mTypeList) {
                        dataMap.put(bean.getCategoryName(), new ArrayList<AppBean>());
                    }
                    for (AppBean bean : list) {
					    /*
						 * 查询安装的应用老的logo和新的logo
						 * 判断两者是否相同
						 * 不相同则更新*/
                        if (AppBeanDao.isExists(this, bean.getAppKey())) {
                            AppBean currentAppBean = AppBeanDao.getAppBean(this, bean.getAppKey());
                            if (currentAppBean != null && !TextUtils.equals(currentAppBean.getAppLogoFileUrl(),
                                    bean.getAppLogoFileUrl())) {
                                currentAppBean.setAppLogoFileUrl(bean.getAppLogoFileUrl());
                                AppBeanDao.saveOrUpdate(this, currentAppBean);
                            }
                        }
                        // The app's type name must equal a category name from mTypeList; apps with
                        // no matching list are neither shown nor given a download bean.
                        List<AppBean> sortedList = dataMap.get(bean.getAppTypeName());
                        if (sortedList != null) {
                            sortedList.add(bean);
                            initDownloadBean(bean);
                        }
                    }
                    // Runs only after dataMap is complete, because initData merges installed apps
                    // into these lists.
                    loadInstallAppAndCheckUpdate();
                } else {
                    DataBean errorBean = response.getBody().getErrorBean();
                    NSMeapLogger.i(TAG, "errorBean :: " + errorBean);
                }
            } else {
                NSMeapLogger.e(TAG,
                        "NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
            }
        } catch (Exception e) {
            NSMeapLogger.e(TAG, "exception occur when handle recommend app list!");
        }
    }

    /**
     * Used by handleAppList to sort the server list before it is split into categories.
     */
    static class TimeComparator implements Comparator<AppBean> {

        @Override
        public int compare(AppBean lhs, AppBean rhs) {
            // Orders by createTime, newest first. Apps with an empty createTime, or a date that
            // does not parse, sort after dated apps and compare as equal to each other. The
            // "yyyy.MM.dd" pattern must match
            // the one passed to AppListJson in handleAppList.
            Date lhsDate = null;
            Date rhsDate = null;
            if (!TextUtils.isEmpty(lhs.getCreateTime())) {
                lhsDate = DateUtil.stringToDate(lhs.getCreateTime(), "yyyy.MM.dd");
            }
            if (!TextUtils.isEmpty(rhs.getCreateTime())) {
                rhsDate = DateUtil.stringToDate(rhs.getCreateTime(), "yyyy.MM.dd");
            }
            if (lhsDate != null && rhsDate != null) {
                if (lhsDate.after(rhsDate)) {
                    return -1;
                } else if (rhsDate.after(lhsDate)) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (lhsDate != null) {
                return -1;
            } else if (rhsDate != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 记录下载中的应用AppBean，状态改变时通知Adapter进行数据绑定更新
     */
    public void initDownloadBean(AppBean info) {
        // For technologyType "4" the main XML URL is the download key; any other type uses the app
        // URL. A null URL becomes "", so the key is never null.
        String technologyType = info.getTechnologyType();
        String mainXmlUrl = "";
        if ("4".equals(technologyType)) {
            mainXmlUrl = info.getMainXml();
        } else {
            mainXmlUrl = info.getAppUrl();
        }
        mainXmlUrl = mainXmlUrl == null ? "" : mainXmlUrl;
        // The helper looks up a download record already stored for this URL, so state and progress
        // carry over when the screen is reopened.
        NSMeapDownloadHelper mDownLoader = NSMeapDownloadHelper.getInstance(this,
                FilePathUtil.getDefaultDataBasePath(this));
        NSMeapDownloadBean bean = mDownLoader.getDownLoadBeanByUrl(mainXmlUrl);
        // A fresh record starts in state 1, which handleDownloadButtonClick routes through the
        // mobile-data check before downloading.
        if (bean == null) {
            bean = new NSMeapDownloadBean();
            bean.setFileName(info.getAppName());
            bean.setUrl(mainXmlUrl);
            bean.setState(1);
        } else {
            // An existing record keeps its stored state; only the name and URL are refreshed from
            // the current AppBean.
            bean.setFileName(info.getAppName());
            bean.setUrl(mainXmlUrl);
        }
        // Every bean placed in dataMap passes through here, and handleDownloadButtonClick reads
        // downLoadBean without a null check, so a bean added some other way needs this call first.
        info.downLoadBean = bean;
        // The last bean registered for a URL wins, and the state callbacks update that bean.
        urlAppBeanMap.put(mainXmlUrl, info);
    }

    /**
     * 初始化顶部TabLayout，依次添加分类
     *
     * @param list 分类list
     */
    private void initTabLayout(List<AppTypeBean> list) {
        // Tabs are rebuilt on every load and added unselected, so no selection event fires until
        // setTabSelected picks one.
        tabLayout.removeAllTabs();
        if (list != null && !list.isEmpty()) {
            for (AppTypeBean typeBean : list) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(typeBean.getCategoryName());
                // The tab tag holds the AppTypeBean that the tab listener and setTabSelected read
                // back.
                tab.setTag(typeBean);
                tabLayout.addTab(tab, false);
            }
        }
    }

    /**
     * Selects the first tab whose category name equals the argument, otherwise the first tab, and
     * does nothing when there are no tabs. Because initTabLayout adds every tab unselected,
     * select() fires onTabSelected, which gives the adapter its list. Example: tabs [Office,
     * Tools] and name "Games" select Office.
     */
    private void setTabSelected(String categoryName) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            AppTypeBean appTypeBean = (AppTypeBean) tabLayout.getTabAt(i).getTag();
            if (appTypeBean != null && appTypeBean.getCategoryName().equals(categoryName)) {
                tabLayout.getTabAt(i).select();
                return;
            }
        }
        if (tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * 加载安装的应用，并请求检查更新
     */
    private void loadInstallAppAndCheckUpdate() {
        // Cleared so that apps removed since the last load do not stay marked as installed.
        installApps.clear();
        List<AppBean> installAppList = MyAppUtil.getMyAppFromDB(this);
        if (installAppList != null && !installAppList.isEmpty()) {
            for (AppBean bean : installAppList) {
                // handleDownloadButtonClick uses this flag to open an installed app instead of
                // downloading it, unless its upgrade value is 1.
                bean.setInstalled(true);
                installApps.put(bean.getAppKey(), bean);
            }
            //加载到了数据
            AutoUpdate.update(getActivity(), handler, new ArrayList<AppBean>(installApps.values()));
        } else {
            // With nothing installed there is nothing to check, so the chain goes straight to
            // initData.
            initData();
        }
    }

    //初始化数据
    private void initData() {
        // Runs even when mTypeList is empty, so the tabs are then cleared and nothing else
        // happens.
        initTabLayout(mTypeList);
        if (mTypeList.size() > 0) {
            //更新显示的安装应用
            for (AppBean installedApp : installApps.values()) {
                if (!TextUtils.isEmpty(installedApp.getAppTypeName())) {
                    List<AppBean> appBeans = dataMap.get(installedApp.getAppTypeName());
                    if (appBeans != null) {
                        boolean findReplace = false;
                        for (int i = 0; i < appBeans.size(); i++) {
                            AppBean bean = appBeans.get(i);
                            if (installedApp.getAppKey().equals(bean.getAppKey())) {
                                //这样设计才能有更新的显示
                                appBeans.set(i, installedApp);
                                findReplace = true;
                                break;
                            }
                        }
                        if (!findReplace) {
                            appBeans.add(installedApp);
                        }
                    } else {
                        appBeans = new ArrayList<AppBean>();
                        appBeans.add(installedApp);
                        dataMap.put(installedApp.getAppTypeName(), appBeans);
                    }
                    // The installed bean needs its own download bean and urlAppBeanMap entry,
                    // since the entry for its URL may still point at the server bean it replaced.
                    initDownloadBean(installedApp);
                }
            }
            //根据数据情况选择TAB
            if (!TextUtils.isEmpty(currentCategoryName)) {
                setTabSelected(currentCategoryName);
            } else {
                setTabSelected(mTypeList.get(0).getCategoryName());
            }
            // This request searches dataMap, so it is sent only once dataMap holds its final
            // contents.
            loadForceAppListFromServer();
        }
    }

    /**
     * 处理点击下载按钮的回调
     */
    private void handleDownloadButtonClick(final AppBean appBean) {
        if (appBean != null) {
            // An installed app with no pending upgrade is opened; every other app is handled
            // according to its download state.
            if (appBean.isInstalled() && appBean.getUpgrade() != 1) {//equls update 1
                AppBeanOperate.openApp(this, appBean);
            } else {
                switch (appBean.downLoadBean.getState()) {
                    // States 1 and 5 start a download only after MobileDataAlertDialogHelper calls
                    // onNext, state 4 starts at once, and any other state, such as the 2 set while
                    // a download runs, ignores the tap.
                    case 1:
                    case 5:
                        MobileDataAlertDialogHelper.check(this, new MobileDataAlertDialogHelper.AbstractOperationListener() {
                            @Override
                            public void onNext() {
                                startDownload(appBean);
                            }

                            @Override
                            public void onNoNetwork() {
                                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
                            }
                        });
                        break;
                    case 4:
                        startDownload(appBean);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void startDownload(final AppBean appBean) {
        // Does nothing until the service has connected. The listener is added for this URL before
        // the download starts so the first callbacks are not missed, and the file goes under the
        // default download path in a folder named by appKey.
        if (downLoadBinder != null && appBean.downLoadBean != null) {
            //添加下载监听
            downLoadBinder.addNSMeapOnStateChangeListener(appBean.downLoadBean.getUrl(), downLoadStateMonitor);
            //下载
            downLoadBinder.startDownLoadByUrl(
                    appBean.downLoadBean.getUrl(),
                    FilePathUtil.getDefaultDownLoadPath(AppStoreActivity.this)
                            + File.separator + appBean.getAppKey(),
                    true, appBean);
        }
    }

    /**
     * 根据url找到所对应的加了新的下载状态的应用
     */
    private AppBean getAppBeanByUrl(String url) {
        // A blank URL returns null so that callbacks do not match the "" key that initDownloadBean
        // stores for apps with no URL.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            return urlAppBeanMap.get(url);
        }
    }

    /**
     * 安装应用后，更新数据
     *
     * @param appkey appkey
     */
    private void updateAfterAdd(String appkey) {
        // Only the first bean with this appKey is updated, and only when checkInstalled confirms
        // the install are the flag set and upgrade cleared; the list is redrawn either way. An
        // appKey found in no list is loaded from the database instead.
        for (List<AppBean> list : dataMap.values()) {
            for (AppBean bean : list) {
                if (appkey.equals(bean.getAppKey())) {
                    boolean installed = AppBeanOperate.checkInstalled(this, bean);
                    if (installed) {
                        bean.setInstalled(installed);
                        bean.setUpgrade(0);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        //若未找到，则为新添加的应用，从数据库获取
        AppBean app = AppBeanDao.getAppBean(this, appkey);
        if (app != null) {
            List<AppBean> beans = dataMap.get(app.getAppTypeName());
            if (beans != null) {
                // Index 0 puts the newly added app at the top of its category, and the app appears
                // only when that category already has a list.
                beans.add(0, app);
                initDownloadBean(app);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 卸载应用后，更新数据
     *
     * @param appkey appkey
     */
    private void updateAfterRemove(String appkey) {
        // Removes only the first bean with this appKey and stops; the adapter shares the list, so
        // notifyDataSetChanged is enough to redraw it.
        for (List<AppBean> list : dataMap.values()) {
            for (int i = 0; i < list.size(); i++) {
                if (appkey.equals(list.get(i).getAppKey())) {
                    list.remove(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void updateAfterUnLegal(String appkey) {
    }

    private class DownLoadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("download service ------" + service);
            // The binder stored here is what startDownload and onDestroy check for null.
            downLoadBinder = (NSMeapDownLoadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");
            if (downLoadBinder != null) {
                downLoadBinder.stopAllDownLoad();
            }
        }
    }

    /**
     * One instance serves every download. Each callback finds the AppBean by URL, sets its
     * download state and refreshes the adapter. UI work is posted to the main-thread handler;
     * onLoading writes the progress fields on the calling thread and posts only the refresh.
     */
    class DownLoadStateMonitor implements DataTransferThread.NSMeapOnStateChangeListener {
        /**
         * Minimum gap in milliseconds between progress refreshes. lastTime is shared by all
         * downloads, so the limit applies to all of them together: with calls at 0, +300 and +600
         * ms after a refresh, only the one at +600 redraws.
         */
        private final long updateTimme = 500;
        private long lastTime = 0;

        @Override
        public void onWaiting(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppBean appBean = getAppBeanByUrl(url);
                    if (appBean != null) {
                        // Waiting, start and loading all set state 2, so taps during a download
                        // are ignored.
                        appBean.downLoadBean.setState(2);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onStart(final String url, String fileToken) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NSMeapLogger.i("开始下载" + url);
                    AppBean appBean = getAppBeanByUrl(url);
                    if (appBean != null) {
                        appBean.downLoadBean.setState(2);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onLoading(String url, int total, int progress, int current_rate) {
            AppBean appBean = getAppBeanByUrl(url);
            if (appBean != null) {
                appBean.downLoadBean.setProgress(progress);
                appBean.downLoadBean.setRate(current_rate);
                appBean.downLoadBean.setAllSize(total);
                appBean.downLoadBean.setState(2);
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > updateTimme) {
                    lastTime = currentTime;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onStop(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NSMeapLogger.i("下载暂停");
                    AppBean appBean = getAppBeanByUrl(url);
                    if (appBean != null) {
                        // State 5 lets the next tap resume the download after the mobile-data
                        // check.
                        appBean.downLoadBean.setState(5);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onSuccess(final String url, final String filePath, String fileToken) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppBean appBean = getAppBeanByUrl(url);
                    if (appBean != null) {
                        // The saved path goes on both the app and its download record, and the
                        // state returns to 1. The install check then marks an upgraded app as
                        // installed with upgrade 0, so its button opens it.
                        appBean.setAppFilePath(filePath);
                        appBean.downLoadBean.setState(1);
                        appBean.downLoadBean.setSavePath(filePath);
                        //处理升级的应用显示
                        boolean installed = AppBeanOperate.checkInstalled(AppStoreActivity.this, appBean);
                        if (installed) {
                            appBean.setInstalled(installed);
                            appBean.setUpgrade(0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFailure(final String url, final String error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppToast.show(R.string.down_fail);
                    NSMeapLogger.i("下载出错 :: " + error);
                    AppBean appBean = getAppBeanByUrl(url);
                    if (appBean != null) {
                        // Resetting to state 1 means the next tap starts over through the
                        // mobile-data check.
                        appBean.downLoadBean.setState(1);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Sends a forced request with a fixed parameter map. For each returned menu item that matches
     * an app in dataMap, that app is queued for download if it is not installed or is installed
     * with upgrade 1. The returned items then replace the stored menu items whose belong column is
     * "main".
     */
    private void loadForceAppListFromServer() {
        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        request.setForce(true);
        request.setUrl(UcManager.getInstance(this).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = request.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.app.service.IAppApiService"));
        head.setMethod(StringEndpoint.get("findAppList"));
        NSMeapHttpRequest.RequestBody body = request.getBody();
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(this).getSSoTicket()));
        body.putParameter("paramMap", StringEndpoint.get("{\"LI_platformType\":\"2\",\"isEnforce\":1}"));
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(request, new HttpResponseHandler(request, this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      Object object) {
                    super.onSuccess(statusCode, headers, object);
                    final NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();

                    // 成功
                    if (code == 0 && response.getBody() != null
                            && response.getBody().getResponseBean() != null) {
                        // 获得回调结果
                        DataBean data = response.getBody().getResponseBean();
                        // 解析返回值
                        List<MenuItem> items = MenuItemListJson.toMenuItemList(data);
                        if (items != null) {
                            // Example: items [X, Y], where X is not installed and Y is installed
                            // with upgrade 0, queue only X.
                            final List<AppBean> needInstallBeanList = new ArrayList<AppBean>();
                            for (MenuItem menuItem : items) {
                                for (List<AppBean> appBeanList : dataMap.values()) {
                                    for (AppBean bean : appBeanList) {
                                        if (TextUtils.equals(bean.getAppKey(), menuItem.getKey())) {
                                            if(!installApps.containsKey(menuItem.getKey())){
                                                needInstallBeanList.add(bean);
                                            }else{
                                                if(installApps.get(menuItem.getKey()).getUpgrade()==1){
                                                    needInstallBeanList.add(bean);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (needInstallBeanList.size() > 0) {
                                // Downloads start through runOnUiThread, and the isFinishing check
                                // skips them once the activity is closing.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!isFinishing()){
                                            for(AppBean bean:needInstallBeanList){
                                                startDownload(bean);
                                            }
                                        }
                                    }
                                });
                            }
                            try {
                                // The delete runs before the save, and a DbException from either
                                // call is only printed.
                                SingleDB.getInstance(AppStoreActivity.this).delete(MenuItem.class, WhereBuilder.b("belong", "=", "main"));
                                SingleDB.getInstance(AppStoreActivity.this).saveAll(items);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while sending the request are printed and the forced list is skipped.
            e.printStackTrace();
        }
    }

    /**
     * The action is compared against each of the three names in turn, and broadcasts with an empty
     * appkey are ignored.
     */
    class LightBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String appkey = intent.getStringExtra("appkey");
                if (intent.getAction().equals("action_light_add")) {
                    NSMeapLogger.i(TAG, "ACTION_LIGHT_ADD........................");
                    if (!TextUtils.isEmpty(appkey)) {
                        updateAfterAdd(appkey);
                    }
                }
                if (intent.getAction().equals("action_reg_delete")) {
                    NSMeapLogger.i(TAG, "ACTION_LIGHT_delete, key is " + appkey);
                    if (!TextUtils.isEmpty(appkey)) {
                        updateAfterRemove(appkey);
                    }
                }
                if (intent.getAction().equals("action_reg_unlegal")) {
                    NSMeapLogger.i(TAG, "ACTION_LIGHT_unlegal, key is" + appkey);
                    if (!TextUtils.isEmpty(appkey)) {
                        updateAfterUnLegal(appkey);
                    }
                }
            }
        }
    }
}
