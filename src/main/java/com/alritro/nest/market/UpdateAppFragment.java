/*
 * Lists the apps recorded as installed, marks those with a newer version, and drives single and
 * bulk downloads through a bound download service. Each resume reloads mInstalledList from the
 * database, newest first, and then starts a version check whose reply arrives in mHandler. The
 * handler moves upgradable entries to the top, refreshes the adapter and reports through
 * handleUpdateNotify. That report sets the red dot on the update tab and, while the page is
 * visible, an update-all action in the title bar. Receivers registered in onCreate keep add,
 * delete, invalid and registration state in step, and onDestroy undoes the binding and the
 * registrations.
 */
package com.alritro.nest.market;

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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.market.adapter.UpdateAppListAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.utils.AutoUpdate;
import com.alritro.nest.market.net.json.AppUpdateListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.DateUtil;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Displays the installed apps and their available updates {@link UpdateAppListAdapter}.
 */
public class UpdateAppFragment extends BaseFragment implements UpdateAppListAdapter.OnNotifyChangedListener {

  private static final String TAG = UpdateAppFragment.class.getSimpleName();

  private TitleView mTitleView;

  private SwipeRefreshLayout mRefreshLayout;

  private RecyclerView mRecyclerView;

  private View mEmptyView;

  private UpdateAppListAdapter mRecyclerAdapter;

  /**
   * Shared by the adapter, the handler, the receivers and the click listeners. It is the same list
   * object given to UpdateAppListAdapter, so it is cleared and refilled in place rather than
   * replaced.
   */
  private List<AppBean> mInstalledList = new ArrayList<>();

  /**
   * Stays null until the service connection reports in, because binding is asynchronous. The
   * update-all listener skips downloads while it is null.
   */
  private NSMeapDownLoadService.DownloadBinder mBinder;

  private DownloadServiceConnection mDownloadConnection = new DownloadServiceConnection();

  private RegBroadcastReceiver mRegReceiver = new RegBroadcastReceiver();

  private LightBroadcastReceiver mLightReceiver = new LightBroadcastReceiver();

  private UpdateAllListener mUpdateAllListener = new UpdateAllListener();

  private OnRedDotDisplayListener mRedDotDisplayListener;

  /**
   * Handles messages for the handler passed to AutoUpdate.update. What 100 carries an
   * NSMeapHttpResponse in obj, and what 101 takes the logged failure path. Both cases stop the
   * refresh spinner.
   */
  private Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 100: {
          NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
          DataBean dataBean = httpResponse.getBody().getResponseBean();
          List<AppBean> updateAppList = null;
          if (dataBean != null) {
            AppUpdateListJson json = new AppUpdateListJson();
            updateAppList = json.appVersionListJson(dataBean);
          } else {
            NSMeapLogger.i(TAG, "New version dataBean is null.");
          }
          // A null updateAppList, which means no response bean, still goes through here and skips
          // the block below. The red dot and title bar are still recomputed from the current list.
          MyAppUtil.checkAndReplaceUpdate(updateAppList, mInstalledList, getContext());
          if (updateAppList != null && updateAppList.size() > 0) {
            // Updates are sorted oldest first and each match is then moved to index 0, so the
            // latest update ends on top. For example, updates dated March and May give a list
            // starting May, March. Undated updates sort first and so end up below the dated ones.
            Collections.sort(updateAppList, new UpdateTimeComparator());
            for (AppBean updateApp : updateAppList) {
              for (int i = 0; i < mInstalledList.size(); i++) {
                AppBean appBean = mInstalledList.get(i);
                // Only entries whose upgrade flag is 1 replace the installed bean with the same
                // app key, and the update bean moves to the front.
                if (updateApp.getUpgrade() == 1 && appBean.getAppKey().equals(updateApp.getAppKey())) {
                  mInstalledList.remove(appBean);
                  mInstalledList.add(0, updateApp);
                }
              }
            }
            mRecyclerAdapter.notifyDataSetChanged();
          }
          handleUpdateNotify();
          dismissSwipeRefreshView();
        }
          break;
        case 101:
          dismissSwipeRefreshView();
          NSMeapLogger.e(TAG, "Get new version fail, msg = " + msg);
          break;
      }
      return false;
    }
  });

  /**
   * AppStoreFragment sets this when it creates the page. It may be null, and handleUpdateNotify
   * checks for that.
   */
  public void setOnRedDotDisplayListener(UpdateAppFragment.OnRedDotDisplayListener listener) {
    mRedDotDisplayListener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = new Intent(getContext(), NSMeapDownLoadService.class);
    // Binding here and unbinding in onDestroy covers the whole fragment life, so the binder
    // survives view recreation. BIND_AUTO_CREATE starts the service if it is not running.
    getContext().bindService(intent, mDownloadConnection, Context.BIND_AUTO_CREATE);
    registerReceiver();
  }

  private void registerReceiver() {
    // Registers two receivers on the context: mRegReceiver for registration, and mLightReceiver
    // for add, delete and invalid. Each must be unregistered once in unRegisterReceiver.
    IntentFilter intentFilter = new IntentFilter("action_reg_add");
    getContext().registerReceiver(mRegReceiver, intentFilter);
    IntentFilter intentFilter2 = new IntentFilter("action_light_add");
    intentFilter2.addAction("action_reg_delete");
    intentFilter2.addAction("action_reg_unlegal");
    getContext().registerReceiver(mLightReceiver, intentFilter2);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.update_fragment_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The title bar belongs to the host activity rather than this layout, so its right-hand items
    // are shared with other pages and are reset in updateMenuDisplay.
    mTitleView = (TitleView) getActivity().findViewById(com.alritro.meap.R.id.title);
    mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.update_refresh_view);
    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pull to refresh reruns the version check over the current list, and either handler case
        // clears the spinner.
        AutoUpdate.update(getActivity(), mHandler, mInstalledList);
      }
    });
    mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
    mEmptyView = view.findViewById(R.id.update_empty_view);
    initRecyclerView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloaded on every resume so that changes made elsewhere show up. The adapter holds this same
    // list, so it must be notified after the refill.
    mInstalledList.clear();
    mInstalledList.addAll(getInstalledFromDB());
    // With an empty list the version check is skipped, so the red dot and title bar keep their
    // previous state.
    if (mInstalledList.size() > 0) {
      showRecyclerView();
      mRecyclerAdapter.notifyDataSetChanged();
      // get version
      AutoUpdate.update(getActivity(), mHandler, mInstalledList);
    } else {
      showEmptyView();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The pager calls this when the page is switched to. mTitleView is null until onViewCreated,
    // so earlier calls do nothing here.
    if (isVisibleToUser && mTitleView != null) {
      updateMenuDisplay(needUpdate());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Each unbind and receiver removal must happen exactly once. The context throws for a
    // connection or receiver it does not know.
    getContext().unbindService(mDownloadConnection);
    if (mRecyclerAdapter != null) {
      mRecyclerAdapter.onDestroy();
    }
    unRegisterReceiver();
  }

  private void unRegisterReceiver() {
    getContext().unregisterReceiver(mRegReceiver);
    getContext().unregisterReceiver(mLightReceiver);
  }

  private List<AppBean> getInstalledFromDB() {
    List<AppBean> list = MyAppUtil.getMyAppFromDB(getContext());
    // Entries come from the local database, so each is marked installed before TimeComparator
    // sorts the list newest first.
    for (AppBean bean : list) bean.setInstalled(true);
    Collections.sort(list, new TimeComparator());
    return list;
  }

  private void showEmptyView() {
    mEmptyView.setVisibility(View.VISIBLE);
    mRecyclerView.setVisibility(View.GONE);
  }

  private void showRecyclerView() {
    mRecyclerView.setVisibility(View.VISIBLE);
    mEmptyView.setVisibility(View.GONE);
  }

  private void initRecyclerView() {
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mRecyclerAdapter = new UpdateAppListAdapter(getContext(), mInstalledList);
    // mBinder is usually still null at this point because binding is asynchronous.
    // onServiceConnected passes the real binder to the adapter later.
    mRecyclerAdapter.setDownloadBinder(mBinder);
    mRecyclerView.setAdapter(mRecyclerAdapter);
    mRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        // The position comes from the adapter, which indexes this same list.
        AppBeanOperate.openAppDetailWithCheck(getActivity(), mInstalledList.get(position), "");
      }
    });
    mRecyclerAdapter.setOnNotifyChangedListener(this);
  }

  @Override
  public void onNotifyChanged(int position) {
    // RecyclerView rejects change notifications during a layout pass, and this method also skips
    // them while the list is scrolling. A notification skipped here is not retried.
    if (!mRecyclerView.isComputingLayout() &&
        mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
      mRecyclerAdapter.notifyItemChanged(position);
    }
  }

  private void dismissSwipeRefreshView() {
    if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
      mRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * TAB_INDEX_UPDATE matches the update page's position in AppStoreFragment's pager. The title bar
   * is changed only while this page is the visible one.
   */
  private void handleUpdateNotify() {
    boolean needUpdate = needUpdate();
    if (needUpdate) {
      if (mRedDotDisplayListener != null) {
        mRedDotDisplayListener.onRedDotDisplay(AppStoreFragment.AppStorePagerAdapter.TAB_INDEX_UPDATE,
            true);
      }
    } else {
      if (mRedDotDisplayListener != null) {
        mRedDotDisplayListener.onRedDotDisplay(AppStoreFragment.AppStorePagerAdapter.TAB_INDEX_UPDATE,
            false);
      }
    }
    if (getUserVisibleHint()) {
      updateMenuDisplay(needUpdate);
    }
  }

  private void updateMenuDisplay(boolean needUpdate) {
    // Clears both right icons and their listeners because the title bar is shared. It then shows
    // the update-all text and listener only when needUpdate is true.
    mTitleView.setRightIcon(-1);
    mTitleView.setRightIconClickListener(null);
    mTitleView.setRightIcon2(-1);
    mTitleView.setRightIcon2ClickListener(null);
    if (needUpdate) {
      mTitleView.setRightText(R.string.button_app_update_needed_all);
      mTitleView.setRightTextClickListener(mUpdateAllListener);
    } else {
      mTitleView.setRightText(-1);
      mTitleView.setRightTextClickListener(null);
    }
  }

  /**
   * Returns true as soon as any entry has upgrade 1. An empty list gives false.
   */
  private boolean needUpdate() {
    boolean needUpdate = false;
    for (AppBean bean : mInstalledList) {
      if (bean.getUpgrade() == 1) {
        needUpdate = true;
        break;
      }
    }
    return needUpdate;
  }

  /**
   * A key already in the list only has its upgrade flag cleared. An unknown key is loaded from
   * AppBeanDao and placed first, and the adapter is refreshed even when the DAO returns null.
   */
  private void updateAfterAdd(String key) {
    if (mInstalledList != null) {
      for (AppBean app : mInstalledList) {
        if (key.equals(app.getAppKey())) {
          app.setUpgrade(0);
          mRecyclerAdapter.notifyDataSetChanged();
          return;
        }
      }
      AppBean appBean = AppBeanDao.getAppBean(getContext(), key);
      if (appBean != null) {
        mInstalledList.add(0, appBean);
      }
      mRecyclerAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Returns right after removing, so the for-each loop never continues over the changed list. An
   * unknown key changes nothing.
   */
  private void updateAfterRemove(String appkey) {
    if (mInstalledList != null) {
      for (AppBean app : mInstalledList) {
        if (appkey.equals(app.getAppKey())) {
          app.setUpgrade(0);
          mInstalledList.remove(app);
          mRecyclerAdapter.notifyDataSetChanged();
          return;
        }
      }
    }
  }

  /**
   * Keeps the entry but clears its upgrade flag, so it no longer counts in needUpdate.
   */
  private void updateAfterUnLegal(String appkey) {
    if (mInstalledList != null) {
      for (AppBean app : mInstalledList) {
        if (appkey.equals(app.getAppKey())) {
          app.setUpgrade(0);
          mRecyclerAdapter.notifyDataSetChanged();
          return;
        }
      }
    }
  }

  /**
   * Puts apps with a later update (or create) time first.
   */
  class TimeComparator implements Comparator<AppBean> {
    /**
     * Uses the version update time, or the create time when that is empty. Later dates come first,
     * and entries whose date is missing or does not parse come last.
     */
    @Override
    public int compare(AppBean lhs, AppBean rhs) {
      String lhsTime;
      if (TextUtils.isEmpty(lhs.getVersionUpdateTime())) {
        lhsTime = lhs.getCreateTime();
      } else {
        lhsTime = lhs.getVersionUpdateTime();
      }
      Date lData = null;
      if (!TextUtils.isEmpty(lhsTime)) {
        lData = DateUtil.stringToDate(lhsTime, "yyyy\u5e74MM\u6708dd\u65e5");
      }
      String rhsTime;
      if (TextUtils.isEmpty(rhs.getVersionUpdateTime())) {
        rhsTime = rhs.getCreateTime();
      } else {
        rhsTime = rhs.getVersionUpdateTime();
      }
      Date rData = null;
      if (!TextUtils.isEmpty(rhsTime)) {
        rData = DateUtil.stringToDate(rhsTime, "yyyy\u5e74MM\u6708dd\u65e5");
      }
      // If lhs parses and rhs does not, the result is -1 and lhs sorts first. If both parse,
      // rData.compareTo(lData) is positive when rhs is later, which puts rhs first.
      if (lData == null || rData == null) {
        return lData == rData ? 0 : (lData == null ? 1 : -1);
      }
      return rData.compareTo(lData);
    }
  }

  /**
   * Only the version update time counts, with no fallback to create time. Earlier dates come first,
   * and entries whose date is missing or does not parse come before all dated ones.
   */
  class UpdateTimeComparator implements Comparator<AppBean> {
    @Override
    public int compare(AppBean lhs, AppBean rhs) {
      String lhsTime = null;
      if (!TextUtils.isEmpty(lhs.getVersionUpdateTime())) {
        lhsTime = lhs.getVersionUpdateTime();
      }
      Date lData = null;
      if (!TextUtils.isEmpty(lhsTime)) {
        lData = DateUtil.stringToDate(lhsTime, "yyyy\u5e74MM\u6708dd\u65e5");
      }
      String rhsTime = null;
      if (!TextUtils.isEmpty(rhs.getVersionUpdateTime())) {
        rhsTime = rhs.getVersionUpdateTime();
      }
      Date rData = null;
      if (!TextUtils.isEmpty(rhsTime)) {
        rData = DateUtil.stringToDate(rhsTime, "yyyy\u5e74MM\u6708dd\u65e5");
      }
      // With lhs undated and rhs dated, the result is -1, so lhs comes first. Two undated entries
      // compare equal and keep their order, since Collections.sort is stable.
      if (lData == null || rData == null) {
        return lData == rData ? 0 : (lData == null ? -1 : 1);
      }
      return lData.compareTo(rData);
    }
  }

  /**
   * listen to the update all button.
   */
  class UpdateAllListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Queues every app with upgrade 1. Technology type "4" passes getMainXml and other types
      // pass getAppUrl, and a null value becomes an empty string. The target is the app's own file
      // path, or otherwise the default download folder plus the app key.
      for (AppBean app : mInstalledList) {
        if (app.getUpgrade() == 1) {
          String loadUrl;
          if ("4".equals(app.getTechnologyType())) {
            loadUrl = app.getMainXml() == null ? "" : app.getMainXml();
          } else {
            loadUrl = app.getAppUrl() == null ? "" : app.getAppUrl();
          }
          String appDirName = app.getAppFilePath() == null ?
              FilePathUtil.getDefaultDownLoadPath(getContext()) + File.separator + app.getAppKey() :
              app.getAppFilePath();
          if (mBinder != null) {
            mBinder.startDownLoadByUrl(loadUrl, appDirName, true, app);
          }
        }
      }
    }
  }

  class LightBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        // The key extra is read once for all three actions, and each branch ignores an empty key.
        // The actions are distinct, so at most one branch runs.
        final String key = intent.getStringExtra("appkey");
        if (intent.getAction().equals("action_light_add")) {
          NSMeapLogger.i(TAG, "ACTION_LIGHT_ADD........................");
          if (!TextUtils.isEmpty(key)) {
            updateAfterAdd(key);
          }
        }
        if (intent.getAction().equals("action_reg_delete")) {
          NSMeapLogger.i(TAG, "ACTION_LIGHT_delete, key is " + key);
          if (!TextUtils.isEmpty(key)) {
            updateAfterRemove(key);
          }
        }
        if (intent.getAction().equals("action_reg_unlegal")) {
          NSMeapLogger.i(TAG, "ACTION_LIGHT_unlegal, key is" + key);
          if (!TextUtils.isEmpty(key)) {
            updateAfterUnLegal(key);
          }
        }
      }
    }
  }

  class RegBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        if (intent.getAction().equals("action_reg_add")) {
          // Reads the key from a different extra name than LightBroadcastReceiver uses. Only the
          // first entry with a matching key is marked registered.
          final String key = intent.getStringExtra("intent_appkey");
          if (!TextUtils.isEmpty(key) && mInstalledList != null) {
            for (AppBean app : mInstalledList) {
              if (key.equals(app.getAppKey())) {
                app.setIsReg(true);
                mRecyclerAdapter.notifyDataSetChanged();
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Shows or hides the red dot on a tab of the page fragment.
   */
  public interface OnRedDotDisplayListener {
    void onRedDotDisplay(int index, boolean redDot);
  }

  class DownloadServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      NSMeapLogger.i(TAG, "Service connected!");
      // Casts the service's binder to DownloadBinder. If the adapter has already been built, it
      // gets the binder now.
      mBinder = (NSMeapDownLoadService.DownloadBinder) service;
      if (mRecyclerAdapter != null) {
        mRecyclerAdapter.setDownloadBinder(mBinder);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // mBinder is kept after a disconnect, so stopAllDownLoad is called on the last binder
      // received.
      NSMeapLogger.i(TAG, "Service disconnected!");
      if (mBinder != null) {
        mBinder.stopAllDownLoad();
      }
    }
  }
}
