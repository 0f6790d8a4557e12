/*
 * Shows the user's apps grouped under category tabs in a four-column grid, and lets the user open,
 * download, install, reorder and delete them. Cached categories and apps are read from the local
 * database on an io thread and swapped into the shared collections (mTypeList, dataMap,
 * mNonEnforceList, urlAppBeanMap) on the main thread, after which initData rebuilds the tabs. On
 * start and on pull-to-refresh, the server category request always chains into the app-list
 * request. A successful app list rewrites the "main" MenuItem rows and reloads from the database,
 * which then asks the server for the selected category's app details through mHandler. Download
 * progress comes back from the bound download service by URL and is written onto the matching
 * AppBean before the grid redraws, while broadcasts add or remove apps in place.
 */
package com.alritro.nest.home.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbezo.cj.view.helper.CJTouchHelperCallback;
import com.dalbezo.cj.view.model.ItemBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.TenantSP;
import com.alritro.nest.home.activity.adapter.HomeRecycleAdapter;
import com.alritro.nest.home.bean.HomeIndexBean;
import com.alritro.nest.home.dao.AppTypeDao;
import com.alritro.nest.home.dao.HomeIndexDao;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.activity.AppStoreActivity;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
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
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.restnetwork.model.UnitMessageCountResponse;
import com.alritro.nest.restnetwork.netcaller.AppMessageCaller;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.ProfileUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.restnetwork.NetCallback;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.Header;

import retrofit2.Call;

/**
 * Receivers are registered and the download service is bound in onCreate, and all three are
 * released in onDestroy, so these calls must stay paired. Views are bound in onCreateView and used
 * only from onActivityCreated onwards.
 */
public class HomeFragment extends BaseFragment {
	
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;
	/**
	 * Created in initRecycleView around CJTouchHelperCallback so grid cells can be dragged;
	 * reorders reach this class through OnPositionChangeListener.
	 */
	private ItemTouchHelper mItemTouchHelper;
	@BindView(com.alritro.rmad.R.id.title)
	TitleView mTitleView;

	@BindView(R.id.swipe_refresh_widget)
	SwipeRefreshLayout swipeRefreshLayout;


	/**
	 * 下载服务
	 */
	private NSMeapONStateChangeListener listeners;
	/**
	 * Null until onServiceConnected runs. Every caller checks it before use, and startDownload
	 * relies on its callers having done so.
	 */
	private NSMeapDownLoadService.DownloadBinder downloadBinder;
	private DownLoadServiceConnection serviceConnection;
	@BindView(R.id.empty_tips)
	View emptyTips;
	@BindView(R.id.setting_hint_view)
	View networkAlertView;
	@BindView(R.id.tab_layout)
	TabLayout tabLayout;

	/**
	 * Set by casting getActivity() in onCreate, so hosting this fragment in any other activity
	 * throws ClassCastException.
	 */
	private MainActivity context;
	//非强制安装应用列表（用于检查更新）
	private List<AppBean> mNonEnforceList = new ArrayList<>();
	//<CategoryName, appList>
	private Map<String, List<AppBean>> dataMap = new HashMap<>();
	//轻应用添加、删除监听广播
	private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();
	private UpdateConfigReceiver updateConfigReceiver = new UpdateConfigReceiver();
	private HomeRecycleAdapter adapter;
	/**
	 * Categories shown as tabs, in display order. It is cleared and refilled both by the server
	 * response (without categoryId "1") and by each successful database load.
	 */
	private List<AppTypeBean> mTypeList = new ArrayList<>();
	/**
	 * Only the latest message-count call is kept, so it can be canceled before a new request and
	 * in onDestroyView.
	 */
	private Call messageCountCall;
	/**
	 * Key into dataMap for the tab on screen. It survives initData, so rebuilding the tabs
	 * reselects the same category by name.
	 */
	private String currentCategoryName;

	/**
	 * Download URL to bean, filled by initDownloadBean. Two apps with the same URL leave only the
	 * later one here, so download callbacks update only that one. Apps without a URL are stored
	 * under "", which getAppBeanByUrl never looks up.
	 */
	private Map<String, AppBean> urlAppBeanMap = new HashMap<>();

	/**
	 * True while a database load is in flight; app-cell clicks are ignored meanwhile because the
	 * beans they point to are about to be replaced.
	 */
	private boolean isLoadingDB = false;
	/**
	 * On this result the server app list is reloaded, but only if the network is connected when
	 * the result arrives.
	 */
	private static final int REQUEST_CODE_NETWORK = 1;
	/**
	 * Used for AppStoreActivity and AppDetailActivity; returning from either re-runs
	 * checkForUpdate.
	 */
	private static final int REQUEST_CODE_MARKET = 2;

	/**
	 * Its hashCode tags each app-list request as arg1, and mHandler drops responses whose tag
	 * differs, so a reply for a tab the user has left is ignored.
	 */
	private String mCurrentCategoryId;

	/**
	 * Added as a child fragment in onActivityCreated and refreshed together with the rest on
	 * pull-to-refresh.
	 */
	private CarouselBannerFragment carouselBannerFragment;

	/**
	 * 下载状态监听
	 */
	public class NSMeapONStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

		/**
		 * Minimum gap in milliseconds between grid refreshes caused by progress updates.
		 */
		private final long updateTimme = 100;
		/**
		 * Time of the last progress refresh. It is shared by all URLs, so throttling is global.
		 * Example: callbacks at T, T+50 and T+120 redraw at T and T+120 only.
		 */
		private long lastTime = 0;

		@Override
		public void onWaiting(final String url) {

			// Callbacks are posted so bean and adapter changes run on the thread that created
			// mHandler. Posted Runnables bypass mHandler's Callback, so its activity-alive check
			// does not apply here.
			HomeFragment.this.mHandler.post(new Runnable() {
				@Override
				public void run() {

					AppBean appBean = getAppBeanByUrl(url);
					if (appBean != null) {
						// Waiting uses state 2, the same value as a running download, so tapping a
						// queued app sends stopDownLoad.
						appBean.downLoadBean.setState(2);
						adapter.notifyDataSetChanged();
					}
				}

			});
		}

		@Override
		public void onStart(final String url, String fileToken) {

			HomeFragment.this.mHandler.post(new Runnable() {
				@Override
				public void run() {
					NSMeapLogger.i("开始下载" + url);
					AppBean appBean = getAppBeanByUrl(url);
					if (appBean != null) {
						appBean.downLoadBean.setState(2);
						HomeFragment.this.adapter.notifyDataSetChanged();
					}
				}

			});
		}

		@Override
		public void onLoading(final String url, final int allSize, final int progress,
				final int rate) {

			HomeFragment.this.mHandler.post(new Runnable() {
				@Override
				public void run() {

					AppBean appBean = getAppBeanByUrl(url);
					if (appBean != null) {
						// Progress values are stored on every callback even when the redraw is
						// skipped, so the next allowed redraw shows the newest numbers.
						appBean.downLoadBean.setProgress(progress);
						appBean.downLoadBean.setRate(rate);
						appBean.downLoadBean.setAllSize(allSize);
						appBean.downLoadBean.setState(2);
						long currentTime = System.currentTimeMillis();
						if (currentTime - lastTime > updateTimme) {
							HomeFragment.this.adapter.notifyDataSetChanged();
							lastTime = currentTime;
						}

					}

				}

			});
		}

		@Override
		public void onStop(final String url) {

			HomeFragment.this.mHandler.post(new Runnable() {
				@Override
				public void run() {
					NSMeapLogger.i("下载暂停");
					AppBean appBean = getAppBeanByUrl(url);
					if (appBean != null) {
						// State 5 is the value startClick treats as paused; tapping the cell again
						// calls startDownload and resumes.
						appBean.downLoadBean.setState(5);
						HomeFragment.this.adapter.notifyDataSetChanged();
					}

				}

			});

		}

		@Override
		public void onSuccess(final String url, final String filePath,
				String fileToken) {

			HomeFragment.this.mHandler.post(new Runnable() {
				@Override
				public void run() {

					AppBean appBean = getAppBeanByUrl(url);
					if (appBean != null) {
						// The saved path lets startClick's state-4 branch choose by file extension
						// between installing, a toast and a fresh download.
						appBean.setAppFilePath(filePath);
						appBean.downLoadBean.setState(4);
						appBean.downLoadBean.setSavePath(filePath);
						// Installation is checked after the download finishes; if the app is
						// already installed, the upgrade flag is cleared so the cell stops
						// offering an update.
						boolean isInstalled = AppBeanOperate.checkInstalled(getContext(), appBean);
						if (isInstalled) {
							appBean.setInstalled(isInstalled);
							appBean.setUpgrade(0);
						}
						HomeFragment.this.adapter.notifyDataSetChanged();
					}
				}

			});

		}

		@Override
		public void onFailure(final String url, final String error) {

			HomeFragment.this.mHandler.post(new Runnable() {
				@Override
				public void run() {

					NSMeapLogger.i("下载出错 :: " + error);
					AppBean info = getAppBeanByUrl(url);
					if (info != null) {
						// Failure returns the bean to state 1, the state in which a tap starts a
						// new download.
						info.downLoadBean.setState(1);
						HomeFragment.this.adapter.notifyDataSetChanged();
					}

				}

			});
		}

	}

	/**
	 * 监听Activity中服务是否建立
	 */
	private class DownLoadServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			NSMeapLogger.d("download service ------" + service);
			// Only the binder is stored here. The state listener is attached per URL in
			// startDownload, not for the whole service.
			downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			NSMeapLogger.e("意外停止，或者被杀线程时执行");
			NSMeapLogger.e("停止全部下载");
			// The binder is kept after this call, so later null checks still pass and later calls
			// go to the same binder object.
			if (downloadBinder != null) {
				downloadBinder.stopAllDownLoad();
			}
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listeners = new NSMeapONStateChangeListener();
		serviceConnection = new DownLoadServiceConnection();
		context = (MainActivity) getActivity();
		IntentFilter intenFilter_delete = new IntentFilter();
		intenFilter_delete.addAction("action_light_add");
		intenFilter_delete.addAction("action_reg_delete");
		intenFilter_delete.addAction("action_reg_unlegal");
		// Registered on the activity rather than the fragment, so onDestroy must unregister on the
		// same context.
		context.registerReceiver(lightReceiver, intenFilter_delete);
		IntentFilter configFilter = new IntentFilter("com_alritro_nest_message_MessageCommand_update_config");
		context.registerReceiver(updateConfigReceiver, configFilter);
		Intent intent = new Intent(context, NSMeapDownLoadService.class);
		// Binding is asynchronous. The first database load may finish before onServiceConnected,
		// in which case downAllEnforcedApp finds no binder and starts nothing.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Shows cached data right away: enforce flags in the database are left as they are,
		// enforced downloads and the update check run, and no per-category server request is made.
		loadAppListFromDB(false, true, false);
		getNetProfileInfo();
		// Its handler always ends by calling loadAppListFromServer, which reloads the database
		// with all three flags true.
		loadAppTypeFromServer();

		carouselBannerFragment = CarouselBannerFragment.newInstance();
		getChildFragmentManager().beginTransaction().add(R.id.banner_container, carouselBannerFragment).commit();

		// New tabs are added unselected, so the select() call in setTabSelected fires
		// onTabSelected, and showAppType fills the grid.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				AppTypeBean typeBean = (AppTypeBean) tab.getTag();
				if (typeBean != null) {
					showAppType(typeBean);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			// Reselecting rebuilds the current category from dataMap, which is how initData
			// repaints a tab that is already selected.
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				AppTypeBean typeBean = (AppTypeBean) tab.getTag();
				if (typeBean != null) {
					showAppType(typeBean);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Message counts are fetched again, and the grid is redrawn so installs or uninstalls made
		// while away show up.
		getUnitMessageCount();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaves the long-press edit mode so the user does not come back to it.
		if (adapter != null && adapter.isShow()) {
			adapter.setIsShow(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the network is still down, the NETWORK result does nothing and the else-if is not
		// reached, because the request code does not match MARKET.
		if (requestCode == REQUEST_CODE_NETWORK && NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
			loadAppListFromServer();
		} else if (requestCode == REQUEST_CODE_MARKET) {
			NSMeapLogger.d("Start checking version for the installed Apps...");
			checkForUpdate();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The state listener is removed before unbinding; afterwards the binder is no longer
		// reachable through the connection.
		context.unregisterReceiver(lightReceiver);
		context.unregisterReceiver(updateConfigReceiver);
		if (downloadBinder != null) {
			downloadBinder.removeNSMeapOnStateChangeListener(listeners);
		}
		context.unbindService(serviceConnection);

		// Disposing the pending load keeps onSuccess from touching views and tabs after
		// destruction.
		if (loadDBDisposable != null && !loadDBDisposable.isDisposed()) {
			loadDBDisposable.dispose();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterNetworkConnectivityListener();

		// Cancels a count request still in flight, so its callback does not reach the adapter
		// after the view is gone.
		if (messageCountCall != null) {
			messageCountCall.cancel();
		}
	}

	private void initView() {
		initTitle();
		initRecycleView();
		initRefreshLayout();
		registerNetworkConnectivityListener(networkAlertView);
	}

	private void initTitle() {
		mTitleView.setTitle(R.string.menu_left_home);
		mTitleView.setRightIcon(R.drawable.icon_search);
		mTitleView.setRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, SearchActivity.class);
				intent.putExtra("singleMode", false);
				intent.putExtra("entryFrom", 0);
				startActivity(intent);
			}
		});
	}

	private void initRecycleView() {

		// getContext() and the MainActivity are both given to the adapter; its listeners below are
		// the only paths from the grid back into this class.
		adapter = new HomeRecycleAdapter(getContext());
		adapter.setmContext(context);
		// Only onChanged is overridden, so the tips react only to notifyDataSetChanged. Every
		// category list ends with one add cell, so a count of 1 means no apps and shows the tips.
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				if (emptyTips != null) {
					emptyTips.setVisibility(adapter.getItemCount() > 1 ? View.GONE : View.VISIBLE);
				}
			}
		});
		adapter.setOnAppDeleteListener(new HomeRecycleAdapter.OnAppDeleteListener() {
			@Override
			public void onAppDelete(ItemBean itemBean) {
				// Edit mode is left before the confirmation dialog appears. Only the positive
				// button calls unInstallApp; the home list itself is not changed here.
				if (adapter.isShow()) {
					adapter.setIsShow(false);
				}

				final AppBean appBean = (AppBean) itemBean.getObject();
				if (appBean != null) {
					new AlertDialog.Builder(getContext(), R.style.MessageDialogStyle)
							.setMessage(getResources().getString(R.string.home_app_dialog_delete_message_text,
									appBean.getAppName()))
							.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MarketAppSettingsActivity.unInstallApp(getContext(), appBean);
								}
							}).setNegativeButton(R.string.cancel, null).show();
				}
			}
		});
		adapter.setOnPositionChangeListener(new HomeRecycleAdapter.OnPositionChangeListener() {
			@Override
			public void onPositionChange(String appTypeName, int from, int to) {
				// The two entries are swapped, not moved: from 0 to 2 on [A,B,C] gives [C,B,A].
				// The size check skips the trailing add cell, whose index equals the list size.
				List<AppBean> apps = dataMap.get(appTypeName);
				if (apps != null && apps.size() > from && apps.size() > to) {
					AppBean appBean = apps.get(to);
					apps.set(to, apps.get(from));
					apps.set(from, appBean);
				}
				// Runs even when the indices fall outside the list, so the stored order is
				// rewritten from dataMap after every drag step.
				saveIndex();
			}
		});
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(adapter);
		// Change animations are switched off so the frequent full refreshes from download progress
		// redraw cells in place without a cross-fade.
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		// A tap on the empty part of the list leaves edit mode.
		mRecyclerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null && adapter.isShow()) {
					adapter.setIsShow(false);
				}
			}
		});

		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
		mRecyclerView.setLayoutManager(layoutManager);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Type 1 cells (apps and the add cell) take one of four columns, and all other
				// types span the row. Six apps plus the add cell make seven cells, laid out in two
				// rows.
				switch (adapter.getItemViewType(position)) {
				case 1:
					return 1;
				case 0:
					return 4;
				default:
					return 4;
				}
			}
		});
		//拖动排序
		ItemTouchHelper.Callback callback = new CJTouchHelperCallback(adapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mRecyclerView);
		// Long press toggles edit mode for the whole grid; a tap on a cell or on the list turns it
		// off.
		adapter.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				adapter.setIsShow(!adapter.isShow());
				return true;
			}
		});

		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < adapter.getItemCount()) {
					if (adapter.getItemViewType(position) == 1) {
						if (isLoadingDB) {
							return;
						}
						// A type-1 cell with no object is the trailing add cell built by
						// showAppType. It opens the store for the shown category, and returning
						// from the store triggers checkForUpdate.
						AppBean mApp = (AppBean) adapter.getItemBean(position).getObject();
						if (adapter.isShow()) {
							adapter.setIsShow(false);
						} else if (mApp != null) {
							startClick(mApp);
						} else {
							Intent intent = new Intent(getActivity(), AppStoreActivity.class);
							intent.putExtra("CATEGORY_NAME", adapter.getAppTypeName());
							startActivityForResult(intent, REQUEST_CODE_MARKET);
						}
					} else if (adapter.getItemViewType(position) == 0) {
						if (adapter.isShow()) {
							adapter.setIsShow(false);
						}
					}
				}
			}
		});

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// While hidden, edit mode is left. When shown again, the grid is redrawn so changes made
		// while hidden show up.
		if (hidden) {
			if (adapter != null && adapter.isShow()) {
				adapter.setIsShow(false);
			}
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initRefreshLayout() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped at once. Otherwise it is stopped by
				// loadAppListFromServer's success or failure callback.
				if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
					swipeRefreshLayout.setRefreshing(false);
				} else {
					swipeRefreshLayout.setRefreshing(true);
					getNetProfileInfo();
					loadAppTypeFromServer();
					getUnitMessageCount();
					if (carouselBannerFragment != null) {
						carouselBannerFragment.refreshBanner();
					}
				}
			}
		});
	}

	private void saveIndex() {
		// Each category list is numbered from 1 on its own, so [X,Y] and [Z] store X=1, Y=2 and
		// Z=1. The result is read back as the sort index in loadAppListFromDB.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				List<HomeIndexBean> homeIndexBeans = new ArrayList<>();
				for (List<AppBean> apps : dataMap.values()) {
					for (int i = 0; i < apps.size(); i++) {
						HomeIndexBean item = new HomeIndexBean();
						item.setAppkey(apps.get(i).getAppKey());
						item.setAppIndex(i + 1);
						homeIndexBeans.add(item);
					}
				}

				HomeIndexDao.saveAllData(getContext(), homeIndexBeans);
				return null;
			}
		}.execute();
	}

	private void loadAppTypeFromServer() {

		// Bound to the main looper, so the response, the database write and the chained app-list
		// call all run on the main thread.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_APPTYPELIST_SUCCESS:

					try {
						if (msg.obj == null) {
							break;
						}

						if (msg.obj instanceof NSMeapHttpResponse) {

							NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
							DataBean dataBean = httpResponse.getBody().getResponseBean();

							if (dataBean != null) {
								List<AppTypeBean> mList = AppTypeListJson.getAppTypeList(dataBean);
								// The old categories are cleared only when the server sends a
								// non-empty list, so an empty or failed reply keeps the previous
								// tabs.
								if (mList != null && mList.size() > 0) {

									mTypeList.clear();
									for (AppTypeBean type : mList) {
										// Category id "1" is never kept, so it is neither saved
										// nor shown as a tab.
										if (!"1".equals(type.getCategoryId())) {
											mTypeList.add(type);
										}
									}

									// Saved categories become visible only after the next
									// loadAppListFromDB replaces mTypeList with what it reads
									// back.
									AppTypeDao.saveAllData(context, mTypeList);

								}
							} else {
								DataBean errorBean = httpResponse.getBody().getErrorBean();
								if (errorBean != null) {
									NSMeapLogger.e("errorBean::  " + errorBean.toJson());
									String message = (String) errorBean.getEndpointValue("message");
									NSMeapLogger.e("errorBean message :: " + message);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						NSMeapLogger.e(e.toString());
					}
					break;
				default:
					break;
				}
				// Runs for any message, including failures and empty replies, so the app list is
				// always requested after the category request ends.
				loadAppListFromServer();
				return false;
			}
		});

		AppTypeListRequest.getRequestAppTypes(handler, context, true);
	}

	private void loadAppListFromServer() {

		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setForce(true);
		httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
		NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.app.service.IAppApiService"));
		head.setMethod(StringEndpoint.get("findAppList"));
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));
		// The request asks with isEnforce 1, and every MenuItem saved from the reply becomes an
		// enforce-1 AppBean in loadAppListFromDB.
		body.putParameter("paramMap",
				StringEndpoint.get("{\"LI_platformType\":\"2\",\"isEnforce\":1}"));

		NSMeapHttpClient client = new NSMeapHttpClient(context);

		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {

					super.onSuccess(responseKind, headers, object);

					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					// Only code 0 with a parseable body replaces the "main" rows; any other result
					// leaves the cached rows untouched.
					if (code == 0) {
						// 成功
						if (response.getBody() != null && response.getBody().getResponseBean() != null) {
							List<MenuItem> menuItemList = MenuItemListJson
									.toMenuItemList(response.getBody().getResponseBean());
							if (menuItemList != null) {
								// 清除主页数据库
								try {
									SingleDB.getInstance(context)
											.delete(MenuItem.class, WhereBuilder.b("belong", "=", "main"));
									// 保存服务器列表到数据库
									SingleDB.getInstance(context).saveAll(menuItemList);
								} catch (DbException e) {
									e.printStackTrace();
								}

								// A full reload: enforce flags are updated, enforced downloads and
								// update checks run, and details for the current category are
								// requested.
								loadAppListFromDB(true, true, true);
							}
						}
					}

					// Runs for every successful response whatever its code, so a refresh started
					// by the user always ends its spinner.
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}

				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The in-flight database load, if any. Starting a new load disposes it so only the latest
	 * result is applied.
	 */
	private Disposable loadDBDisposable;

	/**
	 * updateEnforce syncs enforce flags from the "main" rows, isFirstAdded starts enforced
	 * downloads and the update check, and getAppList asks the server for the selected category's
	 * apps. Work is built into new collections on an io thread and swapped in on the main thread,
	 * so the UI never sees half-built maps.
	 */
	private void loadAppListFromDB(final boolean updateEnforce, final boolean isFirstAdded, final boolean getAppList) {

		if (loadDBDisposable != null && !loadDBDisposable.isDisposed()) {
			loadDBDisposable.dispose();
		}
		final List<AppTypeBean> newTypeList = new ArrayList<>();
		final Map<String, List<AppBean>> newDataMap = new HashMap<>();
		final List<AppBean> newNonEnforceList = new ArrayList<>();
		final Map<String, AppBean> newUrlAppBeanMap = new HashMap<>();
		loadDBDisposable = Single.fromCallable(new Callable<Boolean>() {
			@Override public Boolean call() throws Exception {

				boolean result;
				// With no cached categories the load returns false and the current lists are
				// kept. onSuccess still runs and rebuilds tabs from the current mTypeList.
				List<AppTypeBean> mList = AppTypeDao.getAppTypeBean(context);
				if (mList == null || mList.isEmpty()) {
					return false;
				}

				newTypeList.addAll(mList);

				List<AppBean> forceInstallOrUninsatllList = new ArrayList<>();
				List<MenuItem> menuItemList = null;
				try {
					menuItemList = SingleDB.getInstance(context)
							.findAll(Selector.from(MenuItem.class).where("belong", "=", "main"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (menuItemList != null && menuItemList.size() > 0) {
					//由数据库中的强制安装列表生成应用
					for (MenuItem menuItem : menuItemList) {
						AppBean bean = new AppBean();
						bean.setAppKey(menuItem.getKey());
						bean.setAppName(menuItem.getName());
						bean.setAppUrl(menuItem.getUrl());
						bean.setEnforce(1);
						bean.setAppLogoFileUrl(menuItem.getIconurl());
						bean.setTechnologyType(menuItem.getTechnologyType());
						bean.setAppVersion(menuItem.getAppVersion());
						bean.setMainXml(menuItem.getMainXml());
						bean.setAppTypeName(menuItem.getAppTypeName());
						bean.setAppVersionId(menuItem.getAppVersionId());
						bean.setCreateTime(menuItem.getCreateTime());
						bean.setAppDesc(menuItem.getAppDesc());
						bean.setVersionUpdateTime(menuItem.getVersionUpdateTime());
						bean.setVersionDesc(menuItem.getVersionDesc());

						forceInstallOrUninsatllList.add(bean);
					}
				}
				//更新强制安装应用标识
				if (updateEnforce) {
					// menuItemList is passed as found, so a failed query passes null to
					// changeEnforce.
					AppBeanDao.changeEnforce(context, menuItemList);
				}
				//获取本地应用
				List<AppBean> unForceInstallOrUninsatllList;
				try {
					unForceInstallOrUninsatllList = MyAppUtil.getMyAppFromDB(context);
				} catch (Exception e) {
					unForceInstallOrUninsatllList = new ArrayList<>();
					e.printStackTrace();
				}
				if (unForceInstallOrUninsatllList == null) {
					unForceInstallOrUninsatllList = new ArrayList<>();
				}
				List<AppBean> localAppList = new ArrayList<>();
				//去除重复部分
				for (AppBean localBean : unForceInstallOrUninsatllList) {
					if (!forceInstallOrUninsatllList.contains(localBean)) {
						localAppList.add(localBean);
					} else {
						AppBean tempApp = forceInstallOrUninsatllList
								.get(forceInstallOrUninsatllList.indexOf(localBean));
						tempApp.setStatus(localBean.getStatus()); //添加到nest本地的状态
						try {
							//计算部分新状态、用于主页下载信息设置
							String appNumber = tempApp.getAppVersion();
							// The upgrade flag is set when the enforced version compares greater
							// than the local one. A comparison that throws leaves the flag as it
							// was.
							if (appNumber != null && localBean.getAppVersion() != null &&
									MyAppUtil.compareVersion(appNumber, localBean.getAppVersion()) > 0) {
								tempApp.setUpgrade(1);     //可更新
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				//已安装、强制安装和非强制安装应用
				forceInstallOrUninsatllList.addAll(localAppList); //合并操作
				//对应用添加appkey索引进行排序
				Map<String, Integer> homeIndexMap = HomeIndexDao.getAllHomeIndexMap(context);
				// Apps without a stored index get 0. Collections.sort is stable and uses AppBean's
				// own ordering, and with no stored indices the order stays enforced-first, then
				// local.
				if (!homeIndexMap.isEmpty()) {
					for (AppBean appBean : forceInstallOrUninsatllList) {
						Integer appIndex = homeIndexMap.get(appBean.getAppKey());
						appBean.setAppIndex(appIndex == null ? 0 : appIndex);
					}
					Collections.sort(forceInstallOrUninsatllList);
				}

				// init map
				for (AppTypeBean typeBean : newTypeList) {
					List<AppBean> list = new ArrayList<>();
					newDataMap.put(typeBean.getCategoryName(), list);
				}

				for (AppBean appBean : forceInstallOrUninsatllList) {
					List<AppBean> list = newDataMap.get(appBean.getAppTypeName());
					if (list == null) {
						list = new ArrayList<>();
						newDataMap.put(appBean.getAppTypeName(), list);
					}
					list.add(appBean);

					// Non-enforced apps are collected for checkForUpdate; enforced ones are
					// updated through downAllEnforcedApp instead.
					if (appBean.getEnforce() == 0) {
						newNonEnforceList.add(appBean);
					}
					initDownloadBean(appBean, newUrlAppBeanMap);
				}
				result = true;

				return result;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableSingleObserver<Boolean>() {
					@Override protected void onStart() {
						// Set before the io work starts, so clicks are blocked for the whole load.
						isLoadingDB = true;
					}

					@Override public void onSuccess(Boolean success) {

						isLoadingDB = false;
						if (success) {
							mTypeList.clear();
							mTypeList.addAll(newTypeList);
							dataMap.clear();
							dataMap.putAll(newDataMap);
							mNonEnforceList.clear();
							mNonEnforceList.addAll(newNonEnforceList);
							urlAppBeanMap.clear();
							urlAppBeanMap.putAll(newUrlAppBeanMap);
						}
						// Runs even when the load returned false, using whatever dataMap and
						// mNonEnforceList already held.
						if (isFirstAdded) {
							//下载强制应用
							downAllEnforcedApp();
							checkForUpdate();
						}
						// Runs on both outcomes, so tabs are always rebuilt from the current
						// mTypeList.
						initData();

						if (getAppList) {
							//请求当前分类的应用列表
							List<AppBean> dataList = dataMap.get(currentCategoryName);
							// The request is sent only when the selected category already has
							// apps, because handleAppList only updates existing entries.
							if (dataList != null && !dataList.isEmpty()) {
								AppListRequest
										.getAppListRequest(mHandler, getActivity(), mCurrentCategoryId.hashCode(),
												mCurrentCategoryId, "", 0, Integer.MAX_VALUE, false);
							}
						}
					}

					@Override public void onError(Throwable e) {

						isLoadingDB = false;
					}
				});
	}

	//初始化下载bean
	public void initDownloadBean(AppBean info) {
		initDownloadBean(info, urlAppBeanMap);
	}

	/**
	 * Technology type "4" downloads from mainXml; others use appUrl. A stored download record is
	 * reused so state and progress survive restarts; otherwise a fresh bean starts in state 1.
	 */
	private void initDownloadBean(AppBean info, Map<String, AppBean> urlMap) {
		String url;
		if ("4".equals(info.getTechnologyType())) {
			url = info.getMainXml();
		} else {
			url = info.getAppUrl();
		}
		if (url == null) {
			url = "";
		}

		NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(getContext(), FilePathUtil.getDefaultDataBasePath(getContext()))
				.getDownLoadBeanByUrl(url);
		NSMeapDownloadBean downloadBean;
		if (dbBean != null) {
			downloadBean = dbBean;
			downloadBean.setFileName(info.getAppName());
			downloadBean.setUrl(url);
		} else {
			downloadBean = new NSMeapDownloadBean();
			downloadBean.setFileName(info.getAppName());
			downloadBean.setUrl(url);
			downloadBean.setState(1);
		}
		info.downLoadBean = downloadBean;

		urlMap.put(url, info);
	}

	private void initData() {

		// Clearing first means an empty mTypeList leaves an empty grid with no tabs.
		adapter.clear();

		tabLayout.removeAllTabs();
		if (mTypeList.isEmpty()) {
			return;
		}
		for (AppTypeBean typeBean : mTypeList) {
			TabLayout.Tab tabAt = tabLayout.newTab();
			tabAt.setText(typeBean.getCategoryName());
			tabAt.setTag(typeBean);
			tabLayout.addTab(tabAt, false);
		}

		// The remembered category is reselected by name, falling back to the first tab when none
		// is remembered yet.
		if (!TextUtils.isEmpty(currentCategoryName)) {
			setTabSelected(currentCategoryName);
		} else {
			setTabSelected(mTypeList.get(0).getCategoryName());
		}
	}

	private void setTabSelected(String categoryName) {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			AppTypeBean appTypeBean = (AppTypeBean) tabLayout.getTabAt(i).getTag();
			if (appTypeBean != null && appTypeBean.getCategoryName().equals(categoryName)) {
				tabLayout.getTabAt(i).select();
				return;
			}
		}
		// If the remembered category no longer exists, the first tab is selected instead.
		if (tabLayout.getTabCount() > 0) {
			tabLayout.getTabAt(0).select();
		}
	}

	private void showAppType(AppTypeBean appTypeBean) {
		currentCategoryName = appTypeBean.getCategoryName();
		mCurrentCategoryId = appTypeBean.getCategoryId();
		List<ItemBean> itemBeanList = new ArrayList<>();
		List<AppBean> dataList = dataMap.get(currentCategoryName);
		if (dataList != null && !dataList.isEmpty()) {
			for (AppBean appBean : dataList) {
				ItemBean itemBean = new ItemBean();
				itemBean.setType(1);
				itemBean.setObject(appBean);
				itemBeanList.add(itemBean);
			}
		}

		// The trailing add cell: type 1 with no object and not movable, so it stays last while
		// dragging.
		ItemBean itemBean = new ItemBean();
		itemBean.setType(1);
		itemBean.setMovable(false);
		itemBeanList.add(itemBean);

		adapter.setItems(currentCategoryName, itemBeanList);
	}

	/* 后台工作线程处理完数据后，传递数据到主线程的消息类 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive after the activity finished or the fragment detached are
			// consumed and ignored.
			if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
				return true;
			}
			switch (msg.what) {
			case MSG_GETNEWVERSION_SUCCESS:
				handleCheckVersionResult(msg);
				break;
			case MSG_GETNEWVERSION_FAILURE:
				NSMeapLogger.e("Get new version fail, msg = " + msg);
				break;
			case MSG_APPLIST_SUCCESS:
				// arg1 carries the requested category id's hash, so only the reply for the
				// currently selected category is applied.
				if ((msg.arg1) == mCurrentCategoryId.hashCode()) {
					handleAppList(msg);
				}

				break;
			case MSG_APPLIST_FAILURE:
				NSMeapLogger.i("mHandler --> MSG_APPLIST_FAILURE");
				break;
			default:
				break;
			}
			return false;
		}

	});

	private void handleAppList(Message msg) {
		try {
			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if (dataBean != null) {
					AppListJson json = new AppListJson();
					List<AppBean> list = json.appListJson(getActivity(), dataBean, "yyyy.MM.dd");
					// 更新AppLogoUrl
					NSMeapLogger.i("list.size() :: " + list.size());

					// Only logo URLs of apps already in the shown category change. Server apps
					// missing locally are not added, and a change is written back only for apps
					// that exist in AppBeanDao.
					List<AppBean> dataList = dataMap.get(currentCategoryName);

					for (AppBean bean : list) {
						if (dataList.contains(bean)) {
							AppBean appBean = dataList.get(dataList.indexOf(bean));
							if(!TextUtils.equals(appBean.getAppLogoFileUrl(),bean.getAppLogoFileUrl())){
								appBean.setAppLogoFileUrl(bean.getAppLogoFileUrl());
								if(AppBeanDao.isExists(context,appBean.getAppKey())){
									AppBeanDao.saveOrUpdate(context,appBean);
								}
							}
						}
					}
					// The grid is rebuilt the same way as in showAppType, ending with the add
					// cell.
					ArrayList<ItemBean> itemBeanList = new ArrayList<>();
					for (AppBean appBean : dataList) {
						ItemBean itemBean = new ItemBean();
						itemBean.setType(1);
						itemBean.setObject(appBean);
						itemBeanList.add(itemBean);
					}
					ItemBean itemBean = new ItemBean();
					itemBean.setType(1);
					itemBean.setMovable(false);
					itemBeanList.add(itemBean);

					adapter.setItems(currentCategoryName, itemBeanList);

				} else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					NSMeapLogger.i("errorBean :: " + errorBean);
				}
			} else {
				NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
			}
		} catch (Exception e) {
			// Any failure while parsing or updating is logged and the grid keeps its previous
			// items.
			NSMeapLogger.e("exception occur when handle recommend app list!");
		}
	}

	/******************** 线程处理消息handler ********************************/
	private static final int MSG_APPTYPELIST_SUCCESS = 2001;
	private static final int MSG_APPLIST_SUCCESS = 103;
	private static final int MSG_APPLIST_FAILURE = 104;

	private static final int MSG_GETNEWVERSION_SUCCESS = 100;

	private static final int MSG_GETNEWVERSION_FAILURE = 101;
	/******************** 线程处理消息handler ********************************/

	/**
	 * 从服务器取得用于注册的信息
	 */
	private void getNetProfileInfo() {

		// On success the returned URL's parameters replace the stored profile through
		// storeProfileInfo.
		UcManager.getInstance(context)
				.getProfileInfo("1", TenantSP.getInstance(context).getBindTenantId(), new UcManager.GetProfileListener() {

					@Override
					public void onStore(URL url) {

						storeProfileInfo(url);
					}
				});
	}

	/**
	 * 保存用于注册的信息到本地
	 * 
	 * @param url
	 *            返回信息的URL
	 */
	private void storeProfileInfo(URL url) {
		// The old profile is deleted first, so keys missing from the new reply do not linger. A
		// key whose decoding fails is skipped and the rest are still stored.
		ProfileUtil.getInstance().deleteProfile(context, "");
		String charSetName = "utf-8";
		Map<String, String> map = url.toMap();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			// 解码，防止中文乱码
			try {
				String value = URLDecoder.decode(url.getParameter(key, charSetName));
				ProfileUtil.getInstance().setPortalInfo(context, key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理检查版本结果
	 *
	 * @param msg
	 */
	private void handleCheckVersionResult(Message msg) {

		NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
		DataBean dataBean = httpResponse.getBody().getResponseBean();

		if (dataBean != null) {

			AppUpdateListJson json = new AppUpdateListJson();

			List<AppBean> list = json.appVersionListJson(dataBean);

			// A server entry marks the non-enforced local app with the same key as upgradable when
			// its version is newer. Example: a newer server version sets upgrade 1 on the local
			// bean; an equal version leaves it unchanged.
			for (AppBean info : list) {
				for (AppBean localInfo : mNonEnforceList) {

					if (info.getAppKey().equals(localInfo.getAppKey())) {

						int result = compareVersion(info, localInfo);
						if (result > 0) {
							localInfo.setUpgrade(1);
							break;
						}
					}
				}
			}

			adapter.notifyDataSetChanged();

		} else {
			NSMeapLogger.i("New version dataBean is null.");
		}

	}

	/**
	 * Returns 0 when either version is empty or comparison throws, so such apps are never flagged.
	 */
	private int compareVersion(AppBean newApp, AppBean localApp) {
		int result = 0;
		String newVersion = newApp.getAppVersion();
		String oldVersion = localApp.getAppVersion();
		if (!TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(oldVersion)) {
			try {
				result = MyAppUtil.compareVersion(newVersion, oldVersion);
			} catch (Exception e) {
				NSMeapLogger.e(e.toString());
			}
		}
		return result;
	}

	/**
	 * 检查非强制安装应用的版本更新
	 */
	private void checkForUpdate() {
		// With no non-enforced apps no request is made, and mHandler receives no version messages.
		if (!mNonEnforceList.isEmpty()) {
			AutoUpdate.update(getActivity(), mHandler, mNonEnforceList);
		}
	}

	/*
	 * 下载所有未安装或可更新的强制安装应用
	 */
	public void downAllEnforcedApp() {
		if (downloadBinder != null) {

			// 获取全部应用的下载bean
			for (List<AppBean> list : dataMap.values()) {
				for (AppBean info : list) {
					if (info.downLoadBean != null && !TextUtils.isEmpty(info.downLoadBean.getUrl())) {
						// 已安装且非强制安装  不处理
						// 未安装且强制安装下载处理
						if (info.getEnforce() == 1 && (!AppBeanOperate.checkInstalled(getContext(), info) || info.getUpgrade() == 1)) {
							// 下载处理
							startDownload(info.downLoadBean.getUrl(), info);
						}
					}
				}

			}

		}
	}


	private void startDownload(String url, AppBean info) {
		// The listener is attached before the download starts so the first callbacks for this URL
		// reach the grid. Files are saved under the default download path in a folder named by
		// appKey.
		downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
		downloadBinder.startDownLoadByUrl(url, FilePathUtil.getDefaultDownLoadPath(getContext()) + File.separator + info.getAppKey(), false, info);
	}

	/**
	 * 根据Url获取appbean
	 * @param url
	 */
	private AppBean getAppBeanByUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return urlAppBeanMap.get(url);

	}

	private void startClick(final AppBean info) {
		if (info != null) {
			//刷新安装状态
			info.setInstalled(AppBeanOperate.checkInstalled(getContext(), info));
			if (info.isInstalled() && info.getUpgrade() != 1) {
				QROpenAppUtil.openApp(getActivity(),info.getAppKey(), "");
			} else if (info.getEnforce() == 0 && info.getUpgrade() == 1) {
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("appkey", info.getAppKey());
				startActivityForResult(intent, REQUEST_CODE_MARKET);
			} else {
				if (info.downLoadBean != null && !TextUtils.isEmpty(info.downLoadBean.getUrl())) {
					String url = info.downLoadBean.getUrl();
					if (downloadBinder != null) {
						int state = info.downLoadBean.getState();
						NSMeapLogger.e("state------------------------" + state);
						switch (state) {
						case 1:
							startDownload(url, info);
							break;
						case 2:// 下载中
							downloadBinder.stopDownLoad(url);
							break;
						case 4:// 下载完毕
							NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());
							// State 4 decides by saved path: a non-empty path ending in neither
							// .apk nor .zip shows a toast, .apk installs, and .zip or an empty
							// path downloads again.
							if (!TextUtils.isEmpty(info.getAppFilePath())
									&& !info.getAppFilePath().endsWith(".apk")
									&& !info.getAppFilePath().endsWith(".zip")) {
								// 移动应用不支持本地安装
								NSMeapToast.showToast(getContext(), R.string.toast_app_can_not_installed);
							} else if (!TextUtils.isEmpty(info.getAppFilePath())
									&& info.getAppFilePath().endsWith(".apk")) {
								AppUtil.autoInstallApk(getContext(), info.getAppFilePath());
							} else {
								// 可能手动删掉了,重新下载
								startDownload(url, info);
							}
							break;
						case 5:// 暂停
							startDownload(url, info);
							break;
						default:
							break;
						}
					} else {
						NSMeapLogger.e("downloadBinder is null.");
					}
					// Redraws after every tap on this branch, even when no download action ran.
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.shortShowStr(context, "应用版本不存在");
				}
			}


		}
	}

	private class UpdateConfigReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NSMeapLogger.e("首页配置文件更新---------------------------");
			// Reloads the profile and the server app list, but not the categories.
			getNetProfileInfo();
			loadAppListFromServer();
		}

	}

	// 轻应用添加、删除广播
	public class LightBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String key = intent.getStringExtra("appkey");
				// Each action is checked separately; an app key must be present for add or delete.
				if (intent.getAction().equals("action_light_add") && !TextUtils.isEmpty(key)) {
					updateAfterAdd(key);
				}
				if (intent.getAction().equals("action_reg_delete") && !TextUtils.isEmpty(key)) {
					updateAfterRemove(key);
				}
			}
			if (intent.getAction().equals("action_reg_unlegal")) {
			}

		}

		private void updateAfterAdd(String appkey) {
			AppBean appBean = AppBeanDao.getAppBean(getContext(), appkey);
			for (List<AppBean> appBeans : dataMap.values()) {
				for (int i = 0; i < appBeans.size(); i++) {
					// If the app is already listed, only its upgrade flag and version change. The
					// search stops at the first match across categories.
					if (appkey.equals(appBeans.get(i).getAppKey())) {
						appBeans.get(i).setUpgrade(0);
						if (appBean != null) {
							appBeans.get(i).setAppVersion(appBean.getAppVersion());
						}
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
			if (appBean != null) {
				List<AppBean> appBeans = dataMap.get(appBean.getAppTypeName());
				if (appBeans != null) {
					initDownloadBean(appBean);
					// A new app goes to the front of its category, and only if that category
					// exists; the grid is changed only when that category is on screen.
					appBeans.add(0, appBean);
					//当前分类，直接刷新
					if (TextUtils.equals(adapter.getAppTypeName(), appBean.getAppTypeName())) {
						adapter.insertItem(0, new ItemBean(1, appBean));
						adapter.notifyDataSetChanged();
					}
				}
			}

		}

		private void updateAfterRemove(String appkey) {
			for (List<AppBean> appBeans : dataMap.values()) {
				for (int i = 0; i < appBeans.size(); i++) {
					AppBean appBean = appBeans.get(i);
					// The first match is removed from dataMap, from the grid if that category is
					// shown, and from urlAppBeanMap so stale download callbacks find nothing.
					if (appkey.equals(appBean.getAppKey())) {
						appBeans.remove(i);
						if (TextUtils.equals(adapter.getAppTypeName(), appBean.getAppTypeName())) {
							//当前分类，直接刷新
							for (int j = 0; j < adapter.getItemCount(); j++) {
								AppBean bean = (AppBean) adapter.getItemBean(j).getObject();
								if (bean != null && TextUtils.equals(bean.getAppKey(), appBean.getAppKey())) {
									adapter.delItem(j);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
						urlAppBeanMap.remove(appBean.downLoadBean.getUrl());
						return;
					}
				}
			}
		}

	}

	private void getUnitMessageCount() {
		// The previous call is canceled so an older reply cannot overwrite a newer count.
		if (messageCountCall != null) {
			messageCountCall.cancel();
		}
		String accountUser = NSIMService.getInstance(context).getAccountUser();
		messageCountCall = AppMessageCaller.getUnitMessageCount(accountUser,
				new NetCallback<UnitMessageCountResponse>(UnitMessageCountResponse.class) {
					@Override public void onSuccess(UnitMessageCountResponse result) {

						adapter.setUnitMessageCountResponse(result);
					}

					@Override public void onFail(int code, String message) {

						NSMeapLogger.e(code + " " + message);
					}
				});

	}

}
