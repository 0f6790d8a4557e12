/*
 * Binds a list of AppBean entries to home-grid cells, each with an icon, a name, a badge, a delete
 * icon and a status/progress control driven by a download state. Each app is keyed by a URL
 * (mainXml for technology type "4", appUrl otherwise, "" when that is null) in appBeans, which
 * holds the same NSMeapDownloadBean objects that the shared listener updates when the download
 * service calls back. Callbacks change the bean state and set needRefresh. A one-second Timer then
 * posts notifyDataSetChanged through the Handler while status is true and the binder reports a
 * download. The host must call onStop and onResume to cancel and restart that timer. startClick,
 * downAllApp and downAllUpdateApp turn user actions into open, install, start or stop calls on the
 * binder.
 */
package com.alritro.nest.home.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.home.activity.view.HomeProgressView;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.rmad.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description:首页应用列表Adapter
 */
public class HomeAdapter extends ArrayAdapter<AppBean> {
	/**
	 * Null disables downloading; the public entry points check it before reaching the binder.
	 */
	private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
	public static final int MODE_MYAPP = 0X002;
	public static final int MODE_MARKET = 0X001;
	/**
	 * Filled by initDownloadBean with the derived URL as key, so apps sharing a URL (for example
	 * several with no URL, all keyed "") share one entry, and the last one registered wins.
	 */
	public HashMap<String, AppBean> appBeans = new HashMap<String, AppBean>();
	private int mMode;
	private LayoutInflater inflater;
	private Activity mContext;
	public List<AppBean> mList;
	private Handler mHandler;
	/**
	 * One listener instance is registered for every URL, so each callback finds its app by looking
	 * the URL up in appBeans.
	 */
	private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();
	private DisplayImageOptions options;
	/**
	 * Set to null by onStop so that onResume knows it must create a new timer.
	 */
	Timer timer;
	/**
	 * Set to true by callbacks and by startClick; the timer only refreshes while it is true.
	 */
	private boolean needRefresh = false;
	/**
	 * False between onStop and onResume, which stops the timer refreshing a hidden list.
	 */
	private boolean status = true;
	/**
	 * Edit mode: when true, getView shows the delete icon on every app that is not enforced.
	 */
	private boolean isShow = false;
	/**
	 * Each callback looks the URL up in appBeans and changes the state of that app's bean;
	 * callbacks for URLs that are not in the map only set needRefresh.
	 */
	public class NSMeapONStateChangeListener implements
			DataTransferThread.NSMeapOnStateChangeListener {
		@Override
		public void onFailure(String url, String errorInfo) {
			NSMeapLogger.i("下载出错 :: " + errorInfo);
			if (url != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				// State 1 is the normal state, so the cell shows its download button again and a
				// later click restarts the download.
				appBeans.get(url).downLoadBean
						.setState(1);
			}
			needRefresh = true;
			// The refresh and the toast are posted to the Handler because the views and the toast
			// must be touched on its thread.
			postNotify();
			postToast(errorInfo);
		}

		@Override
		public void onLoading(String url, int allSize, int progress, int rate) {
			if (url != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				// These values are the max and progress that getView gives the progress view while
				// the state is 2.
				appBeans.get(url).downLoadBean.setProgress(progress);
				appBeans.get(url).downLoadBean.setRate(rate);
				appBeans.get(url).downLoadBean.setAllSize(allSize);

				appBeans.get(url).downLoadBean
						.setState(2);
			}
			// There is no post here: frequent progress ticks are merged into the next one-second
			// timer refresh.
			needRefresh = true;
		}

		@Override
		public void onStart(String url, String fileName) {
			NSMeapLogger.i("开始下载" + url);
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				appBeans.get(url).downLoadBean
						.setState(2);
			}
			needRefresh = true;
		}

		@Override
		public void onStop(String url) {
			NSMeapLogger.i("下载暂停");
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				// State 5 is the resumable state; both getView and startClick treat it as continue
				// download.
				appBeans.get(url).downLoadBean
						.setState(5);
			}
			postNotify();
			needRefresh = true;
		}

		@Override
		public void onSuccess(String url, String filePath, String fileMD5) {
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				// The file path saved here is the one startClick checks for an .apk or .zip
				// ending.
				appBeans.get(url).setAppFilePath(filePath);
				appBeans.get(url).downLoadBean
						.setState(4);
				appBeans.get(url).downLoadBean.setSavePath(filePath);
			}
			needRefresh = true;
			postNotify();
		}

		@Override
		public void onWaiting(String url) {
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				NSMeapLogger.e("---url---:" + appBeans.get(url).downLoadBean);
				// Waiting is shown the same as running, state 2.
				appBeans.get(url).downLoadBean
						.setState(2);
			}
			needRefresh = true;
		}

	}

	/**
	 * Builds the icon options, starts the refresh timer, then registers every item in objects in
	 * appBeans so that getView can look each one up.
	 */
	public HomeAdapter(Activity context, int mode,
			NSMeapDownLoadService.DownloadBinder downloadBinder, List<AppBean> objects) {

		super(context, 0, objects);
		this.mMode = mode;
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = objects;
		this.downloadBinder = downloadBinder;

		this.mHandler = new Handler();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_appstore_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_appstore_def) // 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build();
		startTimer();
		getState(context, mList);
	}

	/**
	 * Fires at once and then every 1000 ms on the Timer's own thread, so the refresh is posted to
	 * mHandler rather than run here.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// All four must hold: pending changes, an active screen, a bound service, and a
				// download in progress.
				if (needRefresh && status && downloadBinder != null
						&& downloadBinder.isDowload()) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});

				}

			}
		}, 0, 1000);
	}

	/**
	 * Empty or null lists register nothing, and getView then returns blank views.
	 */
	private void getState(Activity context, List<AppBean> list) {
		if (list != null && list.size() > 0) {
			for (AppBean info : list) {
				initDownloadBean(context, info);
			}

		}

	}

	/**
	 * Derives the same key as getView and startClick. A bean stored by the download helper is
	 * reused, so its state and progress carry over from earlier sessions. Otherwise a new bean
	 * starts in state 1. Example: type "4" with mainXml null gives url "", which is looked up and
	 * stored under "".
	 */
	public void initDownloadBean(Activity context, AppBean info) {
		String url = null;
		if ("4".equals(info.getTechnologyType())) {
			if (info.getMainXml() == null) {
				url = "";
			} else {
				url = info.getMainXml();
			}
		} else {
			if (info.getAppUrl() == null) {
				url = "";
			} else {
				url = info.getAppUrl();
			}
		}
		NSMeapDownloadHelper downloadHelper = NSMeapDownloadHelper
				.getInstance(context,
						FilePathUtil.getDefaultDataBasePath(context));
		NSMeapDownloadBean dbBean = downloadHelper
				.getDownLoadBeanByUrl(url);
		NSMeapDownloadBean downloadBean;
		if (dbBean != null) {
			downloadBean = dbBean;
			// The file name and URL always come from the current AppBean, even when the bean was
			// loaded from storage.
			downloadBean.setFileName(info.getAppName());
			downloadBean.setUrl(url);
		} else {
			downloadBean = new NSMeapDownloadBean();
			downloadBean.setFileName(info.getAppName());
			downloadBean.setUrl(url);
			downloadBean.setState(1);
		}
		info.downLoadBean = downloadBean;
		appBeans.put(url, info);
	}

	/**
	 * The app is registered before the refresh because getView reads appBeans.get(url) for every
	 * position.
	 */
	public void addData(AppBean appBean) {
		if (mList != null && appBean != null) {
			mList.add(appBean);
			initDownloadBean(mContext, appBean);
			notifyDataSetChanged();
		}
	}

	/**
	 * Must be at least the largest value of getItemViewType plus one; all three types inflate the
	 * same layout.
	 */
	@Override
	public int getViewTypeCount() {
		// 应用显示的种类，默认的应用，后台指定的应用
		return 3;

	}

	/**
	 * Enforced apps (enforce 1) get type 2 whatever their isShow value; the rest get 1 when
	 * getIsShow is 1, else 0.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// 后台推送的应用
		if (mList.get(position).getEnforce() == 1) {
			type = 2;
		} else {
			if (mList.get(position).getIsShow() == 1) {
				type = 1;
			} else {
				type = 0;
			}

		}

		return type;
	}

	public List<AppBean> getData() {
		return mList;
	}

	/**
	 * Derives the item's URL, binds a recycled or newly inflated cell, then sets the status twice:
	 * first from the install, upgrade and registration flags, then from the download bean's state,
	 * which wins where it applies.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AppBean info = mList.get(position);
		View view;
		if (info == null) {
			view = new View(mContext);
			return view;
		}

		String url = null;

		if ("4".equals(info.getTechnologyType())) {
			if (info.getMainXml() == null) {
				url = "";
			} else {
				url = info.getMainXml();
			}
		} else {
			if (info.getAppUrl() == null) {
				url = "";
			} else {
				url = info.getAppUrl();
			}
		}

		// This shortcut only covers an empty map; otherwise the item's URL must already be in
		// appBeans, as it is for items given to the constructor or to addData.
		if (appBeans.size() < 1) {
			view = new View(mContext);
			return view;
		}
		NSMeapDownloadBean downloadBean = appBeans.get(url).downLoadBean;
		if (downloadBinder != null) {
			// Registered on every bind so callbacks for this URL reach the shared listener even if
			// no download was started from this adapter.
			downloadBinder.addAdapterNSMeapOnStateChangeListener(url, listeners);
		}
		ViewHolder viewHolder;
		// Every view type inflates item_home, so a recycled view always carries a ViewHolder tag.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_home, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.item_app_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_app_name);
			viewHolder.tv_red_circle = (TextView) convertView
					.findViewById(R.id.tv_red_circle);
			viewHolder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			viewHolder.bg_view = (View)convertView.findViewById(R.id.bg_view);
			viewHolder.mPB = (HomeProgressView) convertView
					.findViewById(R.id.round_progress_bar);
			convertView.setTag(viewHolder);
		}
		// The badge shows only for enforced apps that are not installed or have an upgrade.
		if (info.getEnforce() == 1
				&& (!AppBeanOperate.checkInstalled(mContext, info) || info
						.getUpgrade() == 1)) {
			viewHolder.tv_red_circle.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_red_circle.setVisibility(View.GONE);
		}
		if (isShow && info.getEnforce() != 1) {
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_delete.setVisibility(View.GONE);
		}

		// The listener captures the position at bind time. It hides the app in storage (show = 0),
		// drops it from mList and broadcasts its key; the appBeans entry stays.
		viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String key = mList.get(position).getAppKey();
				AppBeanDao.changeShow(mContext, key, 0);
				mList.remove(position);
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("action_home_delete");
				intent.putExtra("appkey", key);
				mContext.sendBroadcast(intent);
			}
		});
		// The URL tag identifies which download the progress view belongs to.
		viewHolder.mPB.setTag(url);
		viewHolder.name.setText(info.getAppName());
		ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(),
				viewHolder.iv_icon, options);
		// The installed flag is refreshed on each bind; the branches below pick the first status
		// and may be overwritten further down.
		info.setInstalled(AppInstalledUtil.checkAppInstalled(mContext,
				info.getAppKey(), info.getTechnologyType()));
		if (!info.isInstalled()) {
			setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN,viewHolder.bg_view);

		} else {
			// 已安装，更新可用，打开可用
			setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.OPEN,viewHolder.bg_view);
			if (info.getUpgrade() == 1) {
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.UPDATE,viewHolder.bg_view);
			} else if (info.isReg()) {
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.OPEN,viewHolder.bg_view);
			} else if ("4".equals(info.getTechnologyType())) {
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN,viewHolder.bg_view);

			} else {
				// 未注册
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.REGISTER,viewHolder.bg_view);
			}

		}

		// Type "4" apps ignore the download state and are fully decided by resumeButtonToDown.
		// Other types switch on the bean state. Example: installed, upgrade 1, state 2 shows
		// UPDATE first, then DOWN_LOADING.
		if (info != null && "4".equals(info.getTechnologyType())) {
			resumeButtonToDown(info, viewHolder.mPB,viewHolder.bg_view);
		} else {
			switch (downloadBean.getState()) {
			case 1:
				// 普通状态,显示 更新、打开、下载

				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN,viewHolder.bg_view);
				resumeButtonToDown(info, viewHolder.mPB,viewHolder.bg_view);
				break;
			// INSTALL stays only if resumeButton finds the app not installed; otherwise it is
			// replaced by OPEN, REGISTER or UPDATE.
			case 4:
				// 完成状态,显示 更新、打开、安装

				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.INSTALL,viewHolder.bg_view);
				resumeButton(info, viewHolder.mPB,viewHolder.bg_view);
				break;
			case 2:
				// 运行状态,显示 下载中
				viewHolder.mPB.setMax(downloadBean.getAllSize());
				viewHolder.mPB.setProgress(downloadBean.getProgress());

				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN_LOADING,viewHolder.bg_view);

				break;
			case 5:
				// 续传状态,显示 更新、打开、继续下载

				viewHolder.mPB.setMax(downloadBean.getAllSize());
				viewHolder.mPB.setProgress(downloadBean.getProgress());

				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE,viewHolder.bg_view);
				break;

			// Any other state keeps the status chosen from the flags above.
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Caller must ensure downloadBinder is non-null; the file is saved under the default download
	 * path in a name equal to the app key.
	 */
	private void startDownload(final String url, AppBean item) {
		downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
		downloadBinder.startDownLoadByUrl(url,
				FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator
						+ item.getAppKey(), false, item);
		
	}

	/**
	 * Restarts the timer only if onStop cancelled it, so repeated calls do not stack timers.
	 */
	public void onResume() {
		status = true;
		if (timer == null) {
			startTimer();
		}
	};

	/**
	 * Timer.cancel stops future runs; a run that is already underway can still post one refresh.
	 */
	public void onStop() {
		status = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	};

	/**
	 * Used after a download finishes. Type "3" counts as installed when a main.xml exists for its
	 * key, and is left unchanged otherwise. Type "4" goes by registration and upgrade alone. Other
	 * types that are not installed fall back to INSTALL. UPDATE is applied last, so it overrides
	 * OPEN and REGISTER.
	 */
	private void resumeButton(AppBean mApp, HomeProgressView downBT,View view) {
		if (mApp != null) {
			if ("3".equals(mApp.getTechnologyType())) {
				if (AppInstalledUtil.isAppInstalled(mContext,
						mApp.getAppKey(), "main.xml")) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						// 已注册，打开可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN,view);
					} else {
						// 未注册，注册可用
						setButtonBackgroundAndTextColor(downBT,RoundProgressBar.ProgressStatus.REGISTER,view);
					}
					// 如果该应用有更新，设置更新的按钮为可用
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE,view);
					}
				}
			} else if ("4".equals(mApp.getTechnologyType())) {
				if (mApp.isReg()) {
					if (mApp.getUpgrade() == 1) {
						// 更新可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE,view);
					} else {
						// 打开可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN,view);
					}

				} else {
					// 下载可用
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN,view);
				}
			} else {
				if (AppInstalledUtil
						.isAppInstalled(mContext, mApp.getAppKey())) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						// 打开可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN,view);
					} else {
						// 注册可用
						setButtonBackgroundAndTextColor(downBT,RoundProgressBar.ProgressStatus.REGISTER,view);
					}
					// 如果该应用有更新，设置更新的按钮为可用
					if (mApp.getUpgrade() == 1) {
						//更新可用
						setButtonBackgroundAndTextColor(downBT,RoundProgressBar.ProgressStatus.UPDATE,view);
					}
				} else {
					// 安装可用
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.INSTALL,view);
				}
			}
		}
	}

	/**
	 * Same decisions as resumeButton, except that other types not installed fall back to DOWN
	 * instead of INSTALL, because no file has been downloaded yet.
	 */
	private void resumeButtonToDown(AppBean mApp, HomeProgressView downBT,View view) {
		if (mApp != null) {
			if ("3".equals(mApp.getTechnologyType())) {
				if (AppInstalledUtil.isAppInstalled(mContext,
						mApp.getAppKey(), "main.xml")) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						// 已注册，打开可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN,view);
					} else {
						//注册
						setButtonBackgroundAndTextColor(downBT,RoundProgressBar.ProgressStatus.REGISTER,view);
					}
					// 如果该应用有更新，设置更新的按钮为可用
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE,view);
					}
				}
			} else if ("4".equals(mApp.getTechnologyType())) {
				if (mApp.isReg()) {
					if (mApp.getUpgrade() == 1) {
						// 更新可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE,view);
					} else {
						// 打开可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN,view);
					}

				} else {
					// 下载可用
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN,view);
				}
			} else {
				if (AppInstalledUtil
						.isAppInstalled(mContext, mApp.getAppKey())) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						// 打开可用
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN,view);
					} else {
						// 注册可用
						setButtonBackgroundAndTextColor(downBT,RoundProgressBar.ProgressStatus.REGISTER,view);
					}
					// 如果该应用有更新，设置更新的按钮为可用
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT,RoundProgressBar.ProgressStatus.UPDATE,view);
					}
				} else {
					// 没安装，下载可用
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN,view);

				}
			}
		}
	}

	/**
	 * Starts downloads only for enforced apps of type "3" or "4" with a non-empty URL. Apps with
	 * an upgrade are downloaded whether installed or not; the rest only when not installed.
	 */
	public void downAllApp() {
		if (mList != null && mList.size() > 0) {
			if (downloadBinder != null) {
				for (AppBean app : mList) {
					if (app != null) {
						String url = null;
						if ("4".equals(app.getTechnologyType())) {
							if (app.getMainXml() == null) {
								url = "";
							} else {
								url = app.getMainXml();
							}
						} else {
							if (app.getAppUrl() == null) {
								url = "";
							} else {
								url = app.getAppUrl();
							}
						}

						if (app.getUpgrade() == 1) {
							if (!TextUtils.isEmpty(url)) {
								if (app.getEnforce() == 1) {
									if ("4".equals(app.getTechnologyType())
											|| "3".equals(app
													.getTechnologyType())) {
										startDownload(url, app);
									}
								}
							}

							// The continue keeps an upgrade app from reaching the second check and
							// being started twice.
							continue;
						}

						if (!TextUtils.isEmpty(url)) {
							if (app.getEnforce() == 1) {
								if ("4".equals(app.getTechnologyType())
										|| "3".equals(app.getTechnologyType())) {
									if (!AppBeanOperate.checkInstalled(
											mContext, app)) {
										startDownload(url, app);
									}
								}
							}
						}
					}
				}

			}
		}
	}

	/**
	 * When isDownloadUnWifi is true, updates start at once. Otherwise isHasUpdate is forced true
	 * so the no-update toast does not join the confirm dialog or the connect-to-network toast. A
	 * null binder leaves it false, and the no-update toast shows.
	 */
	public void downAllUpdateApp() {
		boolean isHasUpdate = false;
		if (mList != null && mList.size() > 0) {
			if (downloadBinder != null) {
				boolean is = SharePreferenceUtil.getInstance(mContext)
						.isDownloadUnWifi();
				if (is) {
					// 直接更新
					isHasUpdate = downUpdateApps(isHasUpdate);
				} else {
					isHasUpdate = true;
					if (Tools.isConnect(mContext)) {
						// 提示用户
						showDialog();
					} else {
						// 提示用户联网
						ToastUtils.shortShowResId(mContext,
								R.string.check_net_frist);

					}
				}

			}
			if (!isHasUpdate) {
				// 没有要更新的应用，提示用户
				NSMeapToast.showToast(mContext, R.string.no_need_upadate);
			}

		} else {
			// 提示用户，没有应用需要更新
			NSMeapToast.showToast(mContext, R.string.no_need_upadate);
		}
	}

	/**
	 * Starts every app with upgrade 1 and a non-empty URL, enforced or not, and registers the
	 * listener first so the first callbacks are not lost. Returns true if any download started, or
	 * the value that was passed in.
	 */
	private boolean downUpdateApps(boolean isHasUpdate) {
		for (AppBean app : mList) {
			String url = null;
			if ("4".equals(app.getTechnologyType())) {
				if (app.getMainXml() == null) {
					url = "";
				} else {
					url = app.getMainXml();
				}
			} else {
				if (app.getAppUrl() == null) {
					url = "";
				} else {
					url = app.getAppUrl();
				}
			}
			if (app.getUpgrade() == 1) {

				if (!TextUtils.isEmpty(url)) {
					downloadBinder.addNSMeapOnStateChangeListener(url,
							listeners);
					isHasUpdate = true;
					downloadBinder
							.startDownLoadByUrl(
									url,
									FilePathUtil
											.getDefaultDownLoadPath(mContext)
											+ File.separator
											+ app.getAppKey(), false, app);
				}
			}
		}
		return isHasUpdate;
	}

	/**
	 * Caches the cell's child views in the row's tag so findViewById runs once per inflated view.
	 */
	class ViewHolder {

		ImageView iv_icon;
		TextView name;
		ImageView iv_delete;
		TextView tv_red_circle;
		HomeProgressView mPB;
		View bg_view;
	}

	/**
	 * Posted because failure callbacks may arrive off the Handler's thread.
	 */
	private void postToast(final String text) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				NSMeapToast.showToast(mContext, text);
			}
		});
	}

	private void postNotify() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * When isDownloadUnWifi is true, the download starts at once; otherwise it waits for the
	 * confirm dialog.
	 */
	private void clickDownloadBtn(String url, AppBean mApp) {
		boolean is = SharePreferenceUtil.getInstance(mContext)
				.isDownloadUnWifi();
		if (is) {
			startDownload(url, mApp);
		} else {
			showDialog(url, mApp);
		}
	}

	/**
	 * Only the confirm button starts the download; cancel just closes the dialog.
	 */
	private void showDialog(final String url, final AppBean item) {

		final ConfirmDialog dialog = new ConfirmDialog(mContext,
				mContext.getString(R.string.button_download),
				mContext.getString(R.string.download_confirm));

		dialog.setConfirmText(mContext.getString(R.string.confirm),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
						startDownload(url, item);
					}
				});

		dialog.setCancleText(mContext.getString(R.string.cancel),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
					}
				});

		dialog.show();

	};

	/**
	 * Confirm runs downUpdateApps and discards its result, so no no-update toast follows from this
	 * path.
	 */
	private void showDialog() {

		final ConfirmDialog dialog = new ConfirmDialog(mContext,
				mContext.getString(R.string.button_download),
				mContext.getString(R.string.download_confirm));

		dialog.setConfirmText(mContext.getString(R.string.confirm),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
						downUpdateApps(false);
					}
				});

		dialog.setCancleText(mContext.getString(R.string.cancel),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
					}
				});

		dialog.show();

	};

	/**
	 * Passes the status to the progress view; bg_view is shown only for DOWN_CONTINUE and
	 * UPDATE_LOADING and hidden for every other status.
	 */
	private void setButtonBackgroundAndTextColor(HomeProgressView downButton,
			RoundProgressBar.ProgressStatus status,View view) {
		
		downButton.setStatus(status);
		switch (status) {

		case REGISTER:
			view.setVisibility(View.GONE);
			break;
		case UPDATE:
			view.setVisibility(View.GONE);

			break;
		case OPEN:
			view.setVisibility(View.GONE);

			break;
		case DOWN:
			view.setVisibility(View.GONE);

			break;
		case INSTALL:
			view.setVisibility(View.GONE);

			break;
		case DOWN_CONTINUE:
			view.setVisibility(View.VISIBLE);

			break;
		case DOWN_LOADING:
			view.setVisibility(View.GONE);

			break;
		case UPDATE_LOADING:
			view.setVisibility(View.VISIBLE);

			break;
		default:	
			view.setVisibility(View.GONE);

			break;
		}
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Refreshes at once so that delete icons appear or vanish without waiting for the timer.
	 */
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
		notifyDataSetChanged();
	}

	/**
	 * Opens an installed app that has no upgrade. Otherwise it acts on the bean state: 1 starts, 2
	 * stops, 5 resumes, and 4 installs or downloads again. The URL must be registered in appBeans,
	 * since its bean is read before any check.
	 */
	public void startClick(AppBean info) {

		if (info != null) {
			String url = null;
			if ("4".equals(info.getTechnologyType())) {
				if (info.getMainXml() == null) {
					url = "";
				} else {
					url = info.getMainXml();
				}
			} else {
				if (info.getAppUrl() == null) {
					url = "";
				} else {
					url = info.getAppUrl();
				}
			}
			// Installed status is checked again here instead of trusting the flag set during the
			// last bind.
			info.setInstalled(AppBeanOperate.checkInstalled(mContext, info));


			NSMeapDownloadBean downloadBean = appBeans
					.get(url).downLoadBean;

			if (info.isInstalled() && info.getUpgrade() != 1) {
				AppBeanOperate.openApp(mContext, info);
			} else {
				NSMeapLogger.e("url------------------------" + url);
				if (url == null || url.equals("")) {
					ToastUtils.shortShowStr(mContext, "应用版本不存在");
					return;
				} else {
					NSMeapLogger.e("downloadBinder-------------------------------"
							+ downloadBinder);
					if (downloadBinder != null) {
						int state = downloadBean.getState();
						NSMeapLogger.e("state------------------------" + state);
						switch (state) {
						case 1:
							startDownload(url, info);
							break;
						case 2:
							downloadBinder.stopDownLoad(url);
							break;
						case 4:
							NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());
							// State 4 with a saved path ending in neither ".apk" nor ".zip" only
							// shows a toast. ".apk" is installed. ".zip" or an empty path
							// downloads again; for example "a.zip" leads to startDownload.
							if(!TextUtils.isEmpty(info.getAppFilePath())){
								if(!info.getAppFilePath().endsWith(".apk") && !info.getAppFilePath().endsWith(".zip")){
									NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
									break;
								}
							}
							if(!TextUtils.isEmpty(info.getAppFilePath()) && info.getAppFilePath().endsWith(".apk")){
								AppUtil.autoInstallApk(mContext,
										info.getAppFilePath());
								break;
							}
							
							startDownload(url, info);

							break;
						case 5:
							startDownload(url, info);
							break;

						default:
							break;
						}
					} else {
						NSMeapLogger.e("downloadBinder is null.");
					}
					// Refreshes at once and also flags the timer, so the state change is drawn
					// even before any callback arrives.
					needRefresh = true;
					notifyDataSetChanged();
				}
			}
		}
	}
}
