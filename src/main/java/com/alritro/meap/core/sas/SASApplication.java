/*
 * Application subclass that runs its setup step on startup and then runs its server data step only
 * when Tools.isConnect reports a connection. It also keeps one current SASActivity.
 */
package com.alritro.meap.core.sas;

import android.app.Application;

import com.alritro.meap.core.common.utils.Tools;
import com.alritro.meap.core.sas.exception.SASAppException;
import com.alritro.meap.core.sas.utils.LogUtil;

public class SASApplication extends Application {

	/** 记录当前用户当前操作的 activity */
	private SASActivity currentActivity;
	/** 全局异常 处理类 **/
	private SASAppException uncaughtExceptionHandler;


	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("SASApplication onCreate-----");
		doOnCreate();
		doStartSASAction();
	}

	/**
	 * Description: 开始收集数据相关方法，判断是否有网络可以请求. <br>
	 */
	private void doStartSASAction() {
		boolean hasInternet = Tools.isConnect(this);
		if (hasInternet) {
			doGetServerData();
		}
	}

	private void doGetServerData() {
	}

	public void onActivityCreated(SASActivity activity) {
		// Each newly created SASActivity finishes the previous one. If A is current and B is
		// created, A is finished and B becomes current.
		if (this.currentActivity != null) this.currentActivity.finish();
		this.currentActivity = activity;
	}


	private void doOnCreate() {
	}

	/**
	 * 创建UncaughtExceptionHandler
	 */
	private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		// Obtains the handler from SASAppException.getInstance on the first call, then reuses the
		// cached instance afterwards.
		if (uncaughtExceptionHandler == null) {
			uncaughtExceptionHandler = SASAppException.getInstance(this);
		}
		return uncaughtExceptionHandler;
	}


}
