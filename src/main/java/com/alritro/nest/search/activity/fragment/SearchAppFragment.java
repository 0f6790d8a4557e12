/*
 * Shows app search results in a pull-to-refresh list. A keyword from onChanged first runs a local
 * database search through AppBeanDao. The server-search button, a pull-down or a pull-up then
 * sends SearchAppRequest, whose reply comes back on mHandler. A page-0 reply replaces the list and
 * a later page is appended. The fields page, hasMore, mList and adapter_category are shared across
 * these callbacks. onCreate binds the download service and registers three broadcast receivers,
 * and onDestroy undoes all four; the receivers mark matching AppBean items and redraw the current
 * adapter.
 */
package com.alritro.nest.search.activity.fragment;

import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.AppAdapterState;
import com.alritro.nest.search.net.SearchAppRequest;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAppFragment extends SearchBaseFragment {
    /**
     * 上下文
     */
    private Activity context;

    /**
     * 文本
     */
    private TextView textView;

    /**
     * 分类列表
     */
    private PullToRefreshListView listView;

    /** 我的应用列表 */
    private List<AppBean> myApps;

    /** 搜索分类适配器 */
    private AppAdapterState adapter_category;
    /** 数据集合 */
    private List<AppBean> mList = new ArrayList<AppBean>();
    /** 搜索关键字 */
    private String keyword = "";
    /** 当前循环到的页码 */
    private int page = 0;
    /** 是否有更多数据 */
    private boolean hasMore = false;
    /** 下载Binder对象 */
    public NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /** 下载Service意图 */
    private Intent serviceIntent;
    /** 下载Service绑定对象 */
    public DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();
    /** 注册状态改变接收器 */
    private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();
    // 监听 软件安装卸载 改变接收器
    private InstallReceiver installReceiver = new InstallReceiver();
    // 点亮状态 改变接收器
    private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();

    private SearchTabActivity.KeywordChangedListener keywordChangedListener;


    /** 处理Handler */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                /** 请求成功 */
                case 100:
                    // page was stored by sendRequest before the request went out, so it tells
                    // whether this reply is the first page, which replaces the list, or a later
                    // page, which extends it.
                    if (page == 0) {
                        handleSuccess(msg);
                    } else {
                        handlePageSuccess(msg);
                    }
                    break;
                /** 请求失败 */
                case 101:
                    handleFailure(msg);
                    break;
            }
            return false;
        }
    });

    /**
     * The type is stored as a Serializable and read back with getString in onCreate, which works
     * because a String is Serializable; it is only logged there.
     */
    public static SearchAppFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        SearchAppFragment searchAppFragment = new SearchAppFragment();
        searchAppFragment.setArguments(bundle);
        return searchAppFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host Activity is kept for receivers, toasts and adapters; handleSuccess casts it to
        // SearchTabActivity, so the fragment must live in that activity.
        this.context = this.getActivity();
        String type = getArguments().getString("type");
        NSMeapLogger.i("type :: " + type);
        // myApps is loaded once here and reloaded only in updateData; each adapter build passes it
        // to checkAndReplaceUpdate together with the result list.
        myApps = MyAppUtil.getMyAppFromDB(context);
        // downloadBinder stays null until onServiceConnected runs, so any adapter built before
        // then receives a null binder.
        bindDownService();
        // 注册状态改变接收器
        IntentFilter regFileter = new IntentFilter();
        regFileter.addAction("action_reg_add");
        context.registerReceiver(regReceiver, regFileter);

        /** 注册安装和卸载接收器 */
        IntentFilter install = new IntentFilter();
        install.addAction(Intent.ACTION_PACKAGE_ADDED);
        install.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: URI, so without this data scheme the
        // filter would match none of them.
        install.addDataScheme("package");
        context.registerReceiver(installReceiver, install);


        // 点亮状态 改变
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_light_add");//点亮
        intentFilter.addAction("action_reg_delete");//删除
        intentFilter.addAction("action_reg_unlegal");//未授权状态
        //  注册接收器
        context.registerReceiver(lightReceiver, intentFilter);

        //得到注册的关键字
        if (keywordChangedListener != null) {
            keywordChangedListener = ((SearchTabActivity) context).getKeywordChangedListener();
            String keyWord = keywordChangedListener.onChanged();
            NSMeapLogger.i("keyWord :: " + keyWord);
            NSMeapToast.showToast(context, keyWord);

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.fragment_search_result_local, container, false);
        textView = (TextView) viewRoot.findViewById(R.id.search_result_0);
        listView = (PullToRefreshListView) viewRoot.findViewById(R.id.listview_search_result);
        // Passing this as the click listener routes the button to onClick below.
        viewRoot.findViewById(R.id.button_search_from_server).setOnClickListener(this);
        return viewRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first adapter is built on the still-empty mList and empty keyword. Pulling is
        // disabled until sendRequest switches the list to both directions.
        adapter_category = new AppAdapterState(context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(mList, myApps, context), keyword);
        listView.setAdapter(adapter_category);
        listView.setOnItemClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        textView.setText(R.string.text_search_result_app_0);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in onActivityCreated, so this guard covers a resume that comes
        // before it exists.
        if (adapter_category != null) {
            adapter_category.onResume();
            adapter_category.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter_category != null) {
            adapter_category.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each call pairs with a registration in onCreate and the unbind with bindDownService, so
        // these lines must change together with those.
        context.unregisterReceiver(regReceiver);
        context.unregisterReceiver(installReceiver);
        context.unregisterReceiver(lightReceiver);
        context.unbindService(serviceConnection);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /** 处理应用 */
        if (position <= adapter_category.getCount()) {
            AppBean appBean = adapter_category.getItem(position - 1);
            MarketFragment.goAppDeailActivity(context, appBean,getString(R.string.search));
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search_from_server:
                // A server search only runs after a keyword has arrived through onChanged. It
                // starts from page 0 so the results replace the list.
                if (!keyword.equals("")) {
                    sendRequest(0, keyword);
                }
                break;
        }
    }

    /**
     * The loading dialog shown here is dismissed at the start of handleSuccess, handlePageSuccess
     * and handleFailure. Enabling both pull directions and the refresh listener here is what first
     * lets pull-down and pull-up call back into this fragment.
     */
    private void sendRequest(int page, String keyword) {
        showDialogLoading();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // page must be set before the request, because the handler decides between replace and
        // append by this field.
        this.page = page;
        SearchAppRequest.getSearchResult(mHandler, context, keyword, page);
    }

    /**
     * 处理成功
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void handleSuccess(Message msg) {
        // The dialog and the refresh animation are closed before parsing, so they also close when
        // the body is null or parsing throws.
        dismissDialogLoading();
        listView.onRefreshComplete();
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = response.getBody().getResponseBean();
                    if (dataBean != null) {
                        StatisticsLog.getInstance(context).i(OperateCategoryConstant.MUST_APP_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "success");
                        /** 处理总条数 */
                        if (dataBean.getEndpointValue("List.count") != null) {
                            // List.count is the total hit count, forwarded to the host activity's
                            // count listener. A value that is not an Integer throws
                            // ClassCastException, which the catch below absorbs.
                            int appListCount = (Integer) dataBean.getEndpointValue("List.count");
                            NSMeapLogger.i("count :: " + appListCount);
                            if (((SearchTabActivity) context).getCountListener() != null) {
                                ((SearchTabActivity) context).getCountListener().count(appListCount);
                            }
                        }
                        AppListJson json = new AppListJson();
                        List<AppBean> list = json.appListJson(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        // An empty result shows the no-result text instead of the list and leaves
                        // mList and the adapter unchanged.
                        if (list.size() > 0) {
                            textView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            this.mList = list;
                            // The adapter is rebuilt from the new mList rather than updated, so
                            // any state the old adapter held is dropped.
                            adapter_category = new AppAdapterState(context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(mList, myApps, context), keyword);
                            listView.setAdapter(adapter_category);
                            // Ten is taken as the page size. For example, 7 results set hasMore
                            // false and allow only pull-down, while exactly 10 allow pull-up; if
                            // the next page is then empty, handlePageSuccess disables pull-up.
                            if (list.size() < 10) {
                                hasMore = false;
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        StatisticsLog.getInstance(context).i(OperateCategoryConstant.MUST_APP_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                        DataBean errorBean = response.getBody().getErrorBean();
                        NSMeapLogger.i("errorBean :: " + errorBean);
                    }
                } else {
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.MUST_APP_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                    NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
                }
            } else {
                StatisticsLog.getInstance(context).i(OperateCategoryConstant.MUST_APP_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分页处理成功
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void handlePageSuccess(Message msg) {
        dismissDialogLoading();
        listView.onRefreshComplete();
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = response.getBody().getResponseBean();
                    if (dataBean != null) {
                        AppListJson json = new AppListJson();
                        List<AppBean> list = json.appListJson(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            // New items are added to the existing server list and the adapter is
                            // rebuilt on the whole of it. For example, two full pages give 20
                            // rows.
                            mList.addAll(list);
                            adapter_category = new AppAdapterState(context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(mList, myApps, context), keyword);
                            listView.setAdapter(adapter_category);
                            if (list.size() < 10) {
                                hasMore = false;
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // An empty later page means the end was reached. Pull-up is turned off
                            // and a no-more-data toast is shown.
                            hasMore = false;
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context, R.string.text_document_no_data_more);
                        }
                    } else {
                        // Rolling page back makes the next pull-up request the same page again.
                        // For example, a failed page 2 sets page to 1, and the next pull-up raises
                        // it back to 2.
                        page--;
                        DataBean errorBean = response.getBody().getErrorBean();
                        NSMeapLogger.i("errorBean :: " + errorBean);
                    }
                } else {
                    NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理失败
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void handleFailure(Message msg) {
        dismissDialogLoading();
        listView.onRefreshComplete();
        // The rollback stops at 0 so page never goes negative; a failed first page stays at 0.
        if (page > 0) {
            page--;
        }
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = exception.serverCode;
                String message = exception.message;
                String detail = exception.detail;
                // Code, message and detail are joined with no separators into a single toast.
                NSMeapToast.showToast(context, serverCode + message + detail);
            } else {
                // Failure objects of any other type go to the two-argument handleFailure overload,
                // which takes the context and the message.
                handleFailure(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    /**
     * startService comes before bindService so the service keeps running after onDestroy unbinds
     * it. BIND_AUTO_CREATE creates it if it is not yet running.
     */
    private void bindDownService() {
        serviceIntent = new Intent(context, NSMeapDownLoadService.class);
        context.startService(serviceIntent);
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    private class DownLoadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            /** 设置Binder对象 */
            NSMeapLogger.d("download service ------" + service);
            // Only adapters built after this point get the binder; the adapter that already exists
            // keeps the value it was given.
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");
            // After an unexpected disconnect, all downloads are stopped through the last binder
            // received. downloadBinder itself is not cleared.
            if (downloadBinder != null) {
                downloadBinder.stopAllDownLoad();
            }
        }
    }

    /**
     * Marks the first adapter item whose app key equals appkey by setting upgrade to 0 and, if it
     * has a download record, its state to 1. myApps is reloaded first so later adapter builds see
     * the change. Nothing happens if the adapter is missing or empty, or if no key matches.
     */
    private void updateData(Context context, String appkey) {
        if (adapter_category != null) {
            if (adapter_category.getData() != null && adapter_category.getData().size() > 0) {
                myApps = MyAppUtil.getMyAppFromDB(context);
                for (AppBean appBean : adapter_category.getData()) {
                    if (appkey.equals(appBean.getAppKey())) {
                        appBean.setUpgrade(0);
                        if (appBean.downLoadBean != null)
                            appBean.downLoadBean.setState(1);
                        adapter_category.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }


    public class InstallReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // For a package: URI the scheme-specific part is the package name, so app keys are
                // compared against installed package names.
                String appkey = intent.getData().getSchemeSpecificPart();
                NSMeapLogger.e("intent.getAction():::::::::::" + intent.getAction());
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

                    if (!TextUtils.isEmpty(appkey)) {
                        updateData(context, appkey);
                    }
                } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // On removal no item field is changed; the adapter is only asked to redraw.
                    adapter_category.notifyDataSetChanged();
                }
            }
        }
    }


    public class LightBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The appkey extra is used only for the light action; the other two actions only
                // redraw.
                String key = intent.getStringExtra("appkey");
                if (intent.getAction().equals("action_light_add")) {
                    NSMeapLogger.i("ACTION_LIGHT_ADD........................");
                    //注册后，更改状态  点亮
                    if (!TextUtils.isEmpty(key)) {
                        updateData(context, key);
                    }
                }
                // These are separate checks rather than else-if, but an intent has one action, so
                // at most one branch runs.
                if (intent.getAction().equals("action_reg_delete")) {
                    //注册后，禁用 或者删除了应用
                    adapter_category.notifyDataSetChanged();
                }
                if (intent.getAction().equals("action_reg_unlegal")) {
                    //注册后，禁用 或者删除了应用
                    adapter_category.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 注册状态改变接收器
     */
    public class RegBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // This receiver reads the intent_appkey extra, while LightBroadcastReceiver reads
                // appkey.
                String appkey = intent.getStringExtra("intent_appkey");
                if (!TextUtils.isEmpty(appkey)) {
                    if (adapter_category != null && adapter_category.getData() != null && adapter_category.getData().size() > 0) {
                        for (AppBean appBean : adapter_category.getData()) {
                            if (appkey.equals(appBean.getAppKey())) {
                                // Only the first item with a matching key is marked as registered
                                // before the loop stops.
                                appBean.setIsReg(true);
                                adapter_category.notifyDataSetChanged();
                                break;

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The host passes each new keyword here. It is stored for later server searches and pull
     * refreshes, and the local database search runs at once.
     */
    @Override
    public void onChanged(Context context, String keyword) {
        super.onChanged(context, keyword);
        NSMeapLogger.i("keyword :: " + keyword);
        this.keyword = keyword;
        getDataFormDB(context, keyword);
    }

    /**
     * Local matches go only into the new adapter, while mList keeps the last server results. With
     * no local match, the no-result text is shown and the list is hidden.
     */
    private void getDataFormDB(Context context, String keyword) {
        StatisticsLog.getInstance(context).i(OperateCategoryConstant.SEARCH_APP);//统计
        List<AppBean> appBeanList = AppBeanDao.getSearchList(context, keyword);
        NSMeapLogger.i("appBeanList.size() :: " + appBeanList.size());
        if (appBeanList.size() > 0) {
            showEmptyView(textView, false);
            showEmptyView(listView, true);
            // The adapter gets the fragment's Activity, while the DAO and checkAndReplaceUpdate
            // get the context that was passed in.
            adapter_category = new AppAdapterState(this.context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(appBeanList, myApps, context), keyword);
            listView.setAdapter(adapter_category);
            adapter_category.notifyDataSetChanged();
        } else {
            showEmptyView(textView, true);
            showEmptyView(listView, false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // With no keyword a server search has nothing to ask for, so the refresh is ended at once
        // and a toast is shown.
        if (TextUtils.isEmpty(keyword)) {
            listView.onRefreshComplete();
            NSMeapToast.showToast(context, R.string.toast_search_all_app);
        } else {
            // Resetting page to 0 routes the reply to handleSuccess, so the list is replaced
            // rather than extended.
            page = 0;
            hasMore = true;
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, keyword);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // page is raised before sending, so the reply takes the append path; handlePageSuccess and
        // handleFailure roll it back if that page fails.
        if (hasMore) {
            page++;
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, keyword);
        } else {
            // With no more pages, the pending refresh is closed and only pull-down stays enabled.
            hasMore = false;
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
