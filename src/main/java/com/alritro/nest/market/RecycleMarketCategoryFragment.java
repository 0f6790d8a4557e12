/*
 * Shows one app category as a paged list and keeps each row in step with download and registration
 * broadcasts. The first view creation requests page 0 through mHandler; a page-0 reply there
 * starts a second page-0 request through mNetHandler, whose reply replaces the list and sets
 * isNet. Both handlers feed handleAppList, which merges pages into mAppInfoList, advances page and
 * rebuilds the adapter. Pull-to-refresh resets page and goes through mNetHandler, while load-more
 * goes through mHandler. The three receivers are registered on the activity in onCreate and
 * released in onDestroy, so those two calls must stay paired.
 */
package com.alritro.nest.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.adapter.RecycleAppAdapterState;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.net.AppListRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.DividerItemDecoration;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class RecycleMarketCategoryFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the category and onCreateView reads it back.
     */
    private static final String CATEGORYKEY = "category_key";
    /**
     * Fields outlive view recreation, so this flag keeps the initial request to the first
     * onCreateView only.
     */
    private boolean isFrist = true;

    private RecyclerView listview_category;
    public RecycleAppAdapterState adapter_category;
    private View textView;
    private TextView textView_0;
    /**
     * Accumulates every page loaded so far; page 0 clears it, later pages append items it does not
     * already contain.
     */
    private List<AppBean> mAppInfoList = new ArrayList<>();
    /**
     * Reloaded from the database on each non-empty page so checkAndReplaceUpdate compares against
     * current installed-app data.
     */
    private List<AppBean> myApps;
    /**
     * Number of pages merged since the last reset; requests use page * 10 as the offset with a
     * page size of 10, so page 2 asks for items 20 to 29.
     */
    private int page = 0;
    /**
     * Becomes true once mNetHandler has delivered a list, and then decides the last argument of
     * load-more requests.
     */
    private boolean isNet = false;
    private AppTypeBean mCategory;
    private MainAppActivity context;
    private MaterialRefreshLayout swipeRefreshLayout;
    private TextView tv_load_failure;
    //加载到底了，空列表提示
    private TextView tv_load_empty;
    /**
     * These three flags keep load state across view recreation so onCreateView can restore the
     * failure text and the empty message.
     */
    private boolean hasMore = true;
    private boolean isEmpty = false;
    private boolean isFailure = false;
    private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();
    private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();
    private NeedUpadtetBroadcastReceiver updateReceiver = new NeedUpadtetBroadcastReceiver();


    /**
     * Stores the category as a Serializable argument so it survives fragment recreation;
     * onCreateView dereferences it without a null check, so callers must pass a category.
     */
    public static RecycleMarketCategoryFragment newInstance(AppTypeBean category) {
        Bundle args = new Bundle();
        args.putSerializable(CATEGORYKEY, category);
        RecycleMarketCategoryFragment fragment = new RecycleMarketCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast assumes the host is MainAppActivity; its downloadBinder is passed to every adapter
        // built here.
        context = (MainAppActivity) getActivity();
        regReceiver();

        // Loads installed-app data early; handleAppList refreshes it before each merge.
        myApps = MyAppUtil.getMyAppFromDB(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mCategory = args != null ? (AppTypeBean) args.getSerializable(CATEGORYKEY) : null;
        View v = inflater.inflate(R.layout.fragment_category_recycle, null);
        textView = inflater.inflate(R.layout.view_no_more, null);
        textView_0 = (TextView) textView.findViewById(R.id.textViewMessage);
        tv_load_failure = (TextView) v.findViewById(R.id.tv_load_failure);
        tv_load_empty = (TextView) v.findViewById(R.id.tv_load_empty);
        listview_category = (RecyclerView) v.findViewById(R.id.listview_category);
        listview_category.setHasFixedSize(true);
        listview_category.addItemDecoration(new DividerItemDecoration(
                context, 1));
        listview_category.setLayoutManager(new LinearLayoutManager(context));
        tv_load_failure.setOnClickListener(this);
        if (mCategory != null) {

        }
        initRefreshLayout(v);

        NSMeapLogger.d("life::::" + mCategory.getCategoryId() + ",isFrist:" + isFrist);
        // Offset 0 and size 10 make this the first page; its reply arrives on mHandler, which then
        // starts the mNetHandler request.
        if (isFrist) {
            AppListRequest.getAppListRequest(mHandler, context, 0, mCategory.getCategoryId(), "", 0, 10, false);
        }
        isFrist = false;


        // When the view is recreated after a failed first load with no items, the failure text is
        // shown again.
        if (mAppInfoList == null || mAppInfoList.size() <= 0) {
            if (isEmpty) {
            }
            if (isFailure) {
                tv_load_failure.setVisibility(View.VISIBLE);
            }
        }
        // The adapter wraps mAppInfoList directly, so items already loaded reappear after view
        // recreation without another request.
        adapter_category = new RecycleAppAdapterState(context, 1, context.downloadBinder, mAppInfoList);
        listview_category.setAdapter(adapter_category);
        initListListener();
        // Shows the empty-category text once paging has ended with nothing to show.
        if (!hasMore && adapter_category.getItemCount() <= 0) {
            textView_0.setText(R.string.type_load_empty);
        }

        return v;
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the root view whenever the fragment is marked not visible, and shows it again when
        // it is marked visible.
        if (getView() == null) {
        } else {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter_category != null) {
            adapter_category.onResume();
            // Full refresh so rows pick up download or install changes made while the fragment was
            // paused.
            adapter_category.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter_category != null) {
            adapter_category.onStop();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter with the view; handleAppList does the same before replacing it.
        adapter_category.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregReceiver();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_load_failure:
                // Retry asks for page 0 again through mNetHandler, so success resets page and
                // replaces the list.
                AppListRequest.getAppListRequest(mNetHandler, context, 0, mCategory.getCategoryId(), "", 0, 10, true);
                break;
        }
    }


    private void initListListener() {
        if (adapter_category != null) {
            // Must be called again after every adapter replacement, since each new adapter starts
            // without a listener.
            adapter_category.setmOnItemClickLinstener(new RecycleAppAdapterState.onItemClickLinstener() {
                @Override
                public void onItemClick(AppBean appBean) {
                    if (appBean != null) {
                        MarketFragment.goAppDeailActivity(context, appBean, getString(R.string.title_app_market));

                    }
                }
            });
        }

    }

    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action strings here must match those checked in the receivers below.
        filter.addAction("action_reg_add");
        context.registerReceiver(regReceiver, filter);

        IntentFilter lightFilter = new IntentFilter();
        lightFilter.addAction("action_light_add");
        lightFilter.addAction("action_reg_delete");
        lightFilter.addAction("action_reg_unlegal");
        context.registerReceiver(lightReceiver, lightFilter);

        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("action_need_update");
        context.registerReceiver(updateReceiver, updateFilter);
    }

    private void unregReceiver() {
        context.unregisterReceiver(regReceiver);
        context.unregisterReceiver(lightReceiver);
        context.unregisterReceiver(updateReceiver);
    }

    public class RegBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String appkey = intent.getStringExtra("intent_appkey");
            NSMeapLogger.d("appkey:::" + appkey);
            // Ignores broadcasts with no key or while the adapter is missing or empty.
            if (TextUtils.isEmpty(appkey)
                    || adapter_category == null
                    || adapter_category.getData() == null
                    || adapter_category.getData().size() <= 0) {
                return;
            }
            int i = 0;
            for (AppBean appBean : adapter_category.getData()) {
                if (appkey.equals(appBean.getAppKey())) {
                    appBean.setIsReg(true);
                    if (i < adapter_category.getData().size()) {
                        adapter_category.notifyItemRangeChanged(i, 1);
                    }
                    return;
                }
                i++;
            }
        }
    }

    public class LightBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Adding a light sets the matching row through updateData with true; deleting or
            // marking it unlegal passes false.
            if (intent != null) {
                String key = intent.getStringExtra("appkey");
                if (intent.getAction().equals("action_light_add")) {
                    NSMeapLogger.i("ACTION_LIGHT_ADD........................");
                    if (!TextUtils.isEmpty(key)) {
                        updateData(context, key, true);
                    }
                }
                if (intent.getAction().equals("action_reg_delete")) {
                    NSMeapLogger.i("ACTION_LIGHT_DELETE........................");
                    if (!TextUtils.isEmpty(key)) {
                        updateData(context, key, false);
                    }
                }
                if (intent.getAction().equals("action_reg_unlegal")) {
                    if (!TextUtils.isEmpty(key)) {
                        updateData(context, key, false);
                    }
                }
            }
        }
    }

    public class NeedUpadtetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("action_need_update")) {
                List<AppBean> needUpdateBeans = (List<AppBean>) intent.getSerializableExtra("key_update_list");
                if (needUpdateBeans == null || needUpdateBeans.size() <= 0
                        || adapter_category == null || adapter_category.getData() == null || adapter_category.getData().size() <= 0) {
                    return;
                }
                for (int i = 0; i < adapter_category.getData().size(); i++) {
                    for (int j = 0; j < needUpdateBeans.size(); j++) {
                        // If the incoming list holds the same key twice, the later entry wins
                        // because the inner loop keeps overwriting index i.
                        if (needUpdateBeans.get(j).getAppKey().equals(adapter_category.getData().get(i).getAppKey())) {
                            adapter_category.getData().set(i, needUpdateBeans.get(j));
                        }
                    }
                }
                adapter_category.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles replies to the initial request and to load-more requests; message 103 carries a list
     * for handleAppList, message 104 leads to the failure text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishRefreshLoadMore();
                    tv_load_failure.setVisibility(View.GONE);
                    // A first-page reply here also starts the same page-0 request through
                    // mNetHandler; page is still 0 at this point because handleAppList increments
                    // it afterwards.
                    if (page == 0) {
                        AppListRequest.getAppListRequest(mNetHandler, context, 0, mCategory.getCategoryId(), "", page * 10, 10, true);
                    }
                    handleAppList(msg);
                    break;
                case 104:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishRefreshLoadMore();
                    tv_load_failure.setText("加载失败，点击重试");
                    // Failure text appears only when nothing was loaded yet; a page-0 failure
                    // still triggers the mNetHandler request.
                    if (page == 0) {
                        if (mAppInfoList != null && mAppInfoList.size() < 1) {
                            tv_load_failure.setVisibility(View.VISIBLE);
                            isFailure = true;
                        }
                        AppListRequest.getAppListRequest(mNetHandler, context, 0, mCategory.getCategoryId(), "", page * 10, 10, true);
                    }
                    break;
            }
        }
    };
    /**
     * Handles replies to refresh, retry and the follow-up page-0 request, which all ask for offset
     * 0.
     */
    private Handler mNetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishRefreshLoadMore();
                    tv_load_failure.setVisibility(View.GONE);
                    // After the mHandler page-0 reply page is 1, so resetting it to 0 makes
                    // handleAppList clear and replace the list rather than append; replies
                    // arriving after further pages (page above 1) are dropped.
                    if (page <= 1) {
                        isNet = true;
                        page = 0;
                        handleAppList(msg);
                    }
                    break;
                case 104:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishRefreshLoadMore();
                    if (page == 0) {
                        if (mAppInfoList != null && mAppInfoList.size() < 1) {
                            tv_load_failure.setVisibility(View.VISIBLE);
                            isFailure = true;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 处理app列表数据
     * @param msg
     */
    private void handleAppList(Message msg) {
        try {
            //Handler机制返回的数据
            if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "success");
                    AppListJson json = new AppListJson();
                    List<AppBean> list = json.appListJson(context, dataBean);
                    NSMeapLogger.i("list.size() :: "+list.size());
                    //如果当前页返回app列表数据有记录
                    if (list.size() > 0) {
                        myApps = MyAppUtil.getMyAppFromDB(context);
                        if (page == 0) {
                            // Page 0 starts from an empty list, so refresh and retry replace what
                            // was shown.
                            mAppInfoList.clear();
                        }
                        for (AppBean ab : list) {
                            // Duplicates are dropped by contains, which depends on AppBean
                            // equality.
                            if (!mAppInfoList.contains(ab)) {
                                mAppInfoList.add(ab);
                            }
                        }

                        //分页数据少于每页的最大数据，即没有更多数据
                        if (list.size() < 10) {
                            hasMore = false;
                            swipeRefreshLayout.setLoadMore(false);
                        } else {
                            hasMore = true;
                            swipeRefreshLayout.setLoadMore(true);
                        }
                        // 记录视图坐标-起始编辑显示项
                        int selection = ((LinearLayoutManager)listview_category.getLayoutManager()).findFirstVisibleItemPosition();
                        // The old adapter is released before its replacement is built over the
                        // merged list with update markers applied.
                        adapter_category.onDestroy();
                        adapter_category = new RecycleAppAdapterState(context, 1, context.downloadBinder,
                                MyAppUtil.checkAndReplaceUpdate(mAppInfoList,myApps,context));

                        initListListener();
                        listview_category.setAdapter(adapter_category);
                        adapter_category.notifyDataSetChanged();
                        // 使 listview 保持在当前显示项
                        if (selection<adapter_category.getItemCount()){
                            ((LinearLayoutManager)listview_category.getLayoutManager()).scrollToPosition(selection);
                        }
                        // Incremented only for non-empty replies, so an empty reply leaves the
                        // next offset unchanged.
                        page++;
                    }else{
                       //分页数据等于0，没有更多数据
                        hasMore = false;
                        isEmpty = true;
                        swipeRefreshLayout.setLoadMore(false);
                    }
                    if (adapter_category.getItemCount() <= 0) {
                        textView_0.setText(R.string.type_load_empty);
                    }
                    //Handler机制获取的数据为空
                } else {
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.i("errorBean :: "+errorBean);
                }
                //Handler机制返回的数据不是NSMeapHttpResponse类型
            }else {
                StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                // A null msg.obj reaches this branch and throws on toString, which the catch below
                // absorbs.
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: "+msg.obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据下载状体更新列表item显示
     */
    private void updateData(Context acontext, String appkey, boolean isNew) {
        // Rewrites the download state of the first row with this app key, then redraws only that
        // row; i tracks its adapter position.
        if (adapter_category == null || adapter_category.getData() == null || adapter_category.getData().size() <= 0) {
            return;
        }
        int i = 0;
        for (AppBean appBean : adapter_category.getData()) {
            if (appkey.equals(appBean.getAppKey())) {
                // Clears the upgrade mark and sets status "1" for a new light or "2" otherwise.
                appBean.setUpgrade(0);
                if (isNew) {
                    appBean.setStatus("1");
                } else {
                    appBean.setStatus("2");
                }
                if (appBean.downLoadBean != null) {
                    appBean.downLoadBean.setState(1);
                }

                if (i < adapter_category.getData().size()) {
                    adapter_category.notifyItemRangeChanged(i, 1);
                }
                return;
            }
            i++;
        }
    }

    private void initRefreshLayout(View view) {
        swipeRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setWaveColor(0x55ffffff);
        swipeRefreshLayout.setIsOverLay(true);
        swipeRefreshLayout.setWaveShow(true);
        // Load-more is on at start; handleAppList turns it off once a reply is shorter than a
        // page.
        swipeRefreshLayout.setLoadMore(true);
        swipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //相应下拉刷新
                if (NSMeapNetWorkUtil.isNetworkConnected(context)) {
                    // Refresh restarts paging at offset 0 through mNetHandler, whose reply clears
                    // and replaces the list.
                    page = 0;
                    hasMore = true;
                    textView_0.setText(R.string.message_has_nomore);
                    swipeRefreshLayout.setLoadMore(true);
                    if (hasMore) {
                        AppListRequest.getAppListRequest(mNetHandler, context, 1, mCategory.getCategoryId(), "", page * 10, 10, true);
                    } else {
                        swipeRefreshLayout.finishRefresh();
                        swipeRefreshLayout.finishRefreshLoadMore();
                        swipeRefreshLayout.setLoadMore(false);
                    }
                } else {
                    // Without a network the spinners are stopped at once, since no reply will
                    // arrive to stop them.
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishRefreshLoadMore();
                    NSMeapToast.showToast(context, R.string.check_net_frist);
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                //控制加载更多数
                if (isNet) {
                    if (hasMore) {
                        AppListRequest.getAppListRequest(mHandler, context, 1, mCategory.getCategoryId(), "", page * 10, 10, true);
                    } else {
                        swipeRefreshLayout.finishRefresh();
                        swipeRefreshLayout.finishRefreshLoadMore();
                        swipeRefreshLayout.setLoadMore(false);
                    }
                } else {
                    if (hasMore) {

                        AppListRequest.getAppListRequest(mHandler, context, 1, mCategory.getCategoryId(), "", page * 10, 10, false);
                    } else {
                        swipeRefreshLayout.finishRefresh();
                        swipeRefreshLayout.finishRefreshLoadMore();
                        swipeRefreshLayout.setLoadMore(false);
                    }
                }
            }
        });
    }
}
