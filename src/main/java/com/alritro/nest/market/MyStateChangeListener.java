/*
 * Receives download callbacks for one app and shows them on a RoundProgressBar. Each callback
 * posts a numeric state to the Handler: 1 for failure, 2 for waiting, started or loading, 4 for
 * success and 5 for paused. On the handler's thread that state is stored in the shared
 * NSMeapDownloadBean, and changeDownloadBtnState maps it to a ProgressStatus. The progress numbers
 * are written to the bean on the callback thread, and the posted runnable reads them later. On
 * success the app's URL is removed from DownloadStateChangeCache, and the bar shows open,
 * register, update or install depending on the app type and whether it is installed. getFilePath
 * builds and creates the per-app download directory.
 */
package com.alritro.nest.market;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.DownloadStateChangeCache;
import com.alritro.nest.market.view.RoundProgressBar;

import java.io.File;

public class MyStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

	public Activity context;
	public AppBean mApp;
	/**
	 * Set only in onSuccess, since the constructor leaves it unset, so it stays null until a
	 * download succeeds.
	 */
	public String filePath;
	public Handler mHandler;
	public NSMeapDownloadBean downloadBean;
	public RoundProgressBar progressBar;

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param handler
	 * @param appBean
	 * @param progressBar
	 * @param downloadBean
	 */
	public MyStateChangeListener(Activity context, Handler handler, AppBean appBean, RoundProgressBar progressBar,
			NSMeapDownloadBean downloadBean) {
		this.context = context;
		this.downloadBean = downloadBean;
		this.progressBar = progressBar;
		this.mHandler = handler;
		this.mApp = appBean;
	}

	/**
	 * 等待下载调用
	 */
	@Override
	public void onWaiting(String token) {
		NSMeapLogger.i("下载等待");
		postDownloadState(2);

	}

	/**
	 * 下载成功调用
	 */
	@Override
	public void onSuccess(String url, String filePath, String token) {
		try {
			this.filePath = filePath;
			NSMeapLogger.i("下载完成");
			// If mApp is null this throws, and the catch below swallows it, so state 4 is never
			// posted.
			DownloadStateChangeCache.cache.remove(mApp.getAppUrl());
			postDownloadState(4);

			// The save path is stored after the state post, and the state-4 runnable does not read
			// it.
			downloadBean.setSavePath(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载暂停调用
	 */
	@Override
	public void onStop(String token) {
		NSMeapLogger.i("下载暂停");
		postDownloadState(5);
	}

	/**
	 * 开始下载
	 */
	@Override
	public void onStart(String url, String filetoken) {
		NSMeapLogger.i("开始下载");
		postDownloadState(2);
	}

	/**
	 * 加载中
	 */
	@Override
	public void onLoading(String url, int total, int progress, int rate) {
		NSMeapLogger.i("loading , progress = " + progress + ", total = " + total + ", rate = " + rate);
		// The runnable reads the bean when it runs, so it may show these new progress values or
		// the previous ones, depending on timing.
		postDownloadState(2);
		downloadBean.setProgress(progress);
		downloadBean.setRate(rate);
		downloadBean.setAllSize(total);
	}

	/**
	 * 下载失败调用
	 */
	@Override
	public void onFailure(String url, String exception) {
		NSMeapLogger.i("下载出错 :: " + exception);
		postDownloadState(1);
		postToast(exception);
	}

	/**
	 * 切换到主线程更改列表项显示状态
	 *
	 * @param state
	 */
	private void postDownloadState(final int state) {
		NSMeapLogger.i("刷新按钮状态 :: " + state);
		// Every state change goes through the handler, so the bean's state and the bar are changed
		// only on its looper thread. Because this touches views, the handler must belong to the UI
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadBean.setState(state);
				NSMeapLogger.i("主线程刷新按钮状态 :: " + state);
				changeDownloadBtnState(mApp, progressBar, downloadBean);
			}
		});
	}

	/**
	 * 切换到主线程更改列表项显示状态
	 *
	 * @param bean
	 */
	public void postDownloadState(final NSMeapDownloadBean bean) {
		// Unlike the int overload, it leaves the bean's state unchanged and can render a bean
		// other than the downloadBean field.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				changeDownloadBtnState(mApp, progressBar, bean);
			}
		});
	}

	/**
	 * 切换到主线程弹出toast
	 *
	 * @param text
	 */
	private void postToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Prefixing the empty string turns a null message into the text "null" instead of
				// passing null.
				NSMeapToast.showToast(MyStateChangeListener.this.context, "" + text);
			}
		});
	}

	/**
	 * 获取下载文件保存路径
	 *
	 * @param context
	 * @param appkey
	 * @return 保存路径
	 */
	public static String getFilePath(Context context, String appkey) {
		// Stays empty when context or the default storage directory is null. Otherwise, appkey
		// "abc" gives <storage>/<package>/light/abc/ with a trailing slash. The path is returned
		// even if mkdirs fails.
		String filePath = "";
		if (context != null && FilePathUtil.DEFAULT_STORAGE_DIRECTORY != null) {
			filePath = FilePathUtil.DEFAULT_STORAGE_DIRECTORY + File.separator + context.getPackageName() + "/light"
					+ File.separator + appkey + '/';
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return filePath;
	}

	private void changeDownloadBtnState(AppBean mApp, RoundProgressBar progressBar, NSMeapDownloadBean downloadBean) {
		NSMeapLogger.i("downloadBean.state = " + downloadBean.getState());
		// State 3 and any unlisted value fall to default and leave the bar as it was.
		switch (downloadBean.getState()) {
		case 1:
			// 下载失败
			setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.DOWN);
			break;
		case 2:
			// 下载中
			progressBar.setMax(downloadBean.getAllSize());
			progressBar.setProgress(downloadBean.getProgress());
			setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.DOWN_LOADING);
			break;
		case 4:
			// 下载完成
			resumeButton(mApp, progressBar);
			break;
		case 5:
			// 下载暂停
			progressBar.setMax(downloadBean.getAllSize());
			progressBar.setProgress(downloadBean.getProgress());
			setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
			break;
		default:
			break;
		}
	}

	private void resumeButton(AppBean mApp, RoundProgressBar progressBar) {
		if (mApp != null) {
			// Type "3" apps count as installed by checking "main.xml" under the app key, while
			// other types check the app key alone. If a type "3" app is not installed, no status
			// is set.
			if ("3".equals(mApp.getTechnologyType())) {
				if (AppInstalledUtil.isAppInstalled(context, mApp.getAppKey(), "main.xml")) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.OPEN);
					} else {
						setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.REGISTER);
					}

					// UPDATE is applied last, after OPEN or REGISTER, when the upgrade flag is 1.
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.UPDATE);
					}
				}
			} else {
				if (AppInstalledUtil.isAppInstalled(context, mApp.getAppKey())) {
					mApp.setInstalled(true);
					setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.OPEN);
				} else {
					setButtonBackgroundAndTextColor(progressBar, RoundProgressBar.ProgressStatus.INSTALL);
				}
			}

		}

	}

	private void resumeRegButton(final AppBean mApp, final Button regBT) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The register button is visible only for installed type "3" apps where isReg() is
				// false (not registered yet), as resumeButton shows REGISTER.
				if (mApp != null && AppInstalledUtil.isAppInstalled(context, mApp.getAppKey(),
						"main.xml") && "3".equals(mApp.getTechnologyType())) {
					if (!mApp.isReg()) {
						// 未注册，可以注册
						regBT.setVisibility(View.VISIBLE);
					} else {
						regBT.setVisibility(View.GONE);
					}

				} else {
					regBT.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * A single pass-through, so every status change in this class goes through
	 * RoundProgressBar.setStatus.
	 */
	private void setButtonBackgroundAndTextColor(RoundProgressBar progressBar,
            RoundProgressBar.ProgressStatus pStatus) {
		progressBar.setStatus(pStatus);
	}

}
