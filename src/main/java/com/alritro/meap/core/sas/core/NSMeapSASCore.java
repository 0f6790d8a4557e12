/*
 * Static front for usage statistics, backed by one lazily made instance. init creates an
 * NSMeapSASCoreBusiness, runs its launch step and, when Tools.isConnect reports a connection, its
 * local data check. Activity resume and pause stamp uptime into NSMeapSASManager, and pause then
 * runs the business object's operation step; page start and end calls go to the manager's per-page
 * timers. init must come before onPause or setDebugMode, since both dereference the business
 * object it creates.
 */
package com.alritro.meap.core.sas.core;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.alritro.meap.core.common.utils.Tools;
import com.alritro.meap.core.sas.business.NSMeapSASCoreBusiness;
import com.alritro.meap.core.sas.utils.LogUtil;
import com.alritro.meap.core.util.secert.MD5;

import java.util.UUID;

public class NSMeapSASCore {

	private NSMeapSASCoreBusiness coreBusiness;
	private static String sid = null;

	private Context mContext;

	private boolean isInit = false;

	private static NSMeapSASCore instance = null;

	private NSMeapSASCore() {

	}

	/**
	 * Lazy creation without a lock; only doInit is synchronized.
	 */
	private static NSMeapSASCore getInstance() {
		if (instance == null) {
			instance = new NSMeapSASCore();
		}
		return instance;
	}

	/**
	 * A repeat call only logs and keeps the first context; once onDestory clears the flag, the
	 * next call builds a fresh business object.
	 */
	private synchronized void doInit(Context context) {
		if (isInit) {
			LogUtil.i("不能重复初始化");
			return;
		}
		LogUtil.i("init 开始");

		mContext = context;
		coreBusiness = new NSMeapSASCoreBusiness(mContext);
		isInit = true;

		if (coreBusiness.isFirstLaunch()) {
		}

		coreBusiness.doLaunch();

		// 有网络时检查本地数据
		if (Tools.isConnect(context)) {
			coreBusiness.checkLocalData();
		}
		LogUtil.i("init 结束");
	}

	public static void init(Context context) {
		getInstance().doInit(context);
	}

	public static void updateOnlineConfig(Context context) {
	}
	
	public static void onResume(Activity activity) { // 窗口resume
		LogUtil.i("开始计时" + " onResume " + activity.getClass().getName());
		NSMeapSASManager.appStartTimeStamp = SystemClock.uptimeMillis();
	}

	public static void onPause(Activity activity) {
		LogUtil.i("暂停计时" + " onPause " + activity.getClass().getName());
		NSMeapSASManager.appStopTimeStamp = SystemClock.uptimeMillis();

		getInstance().coreBusiness.doOperation();
	}

	public static void onPageStart(String pageName) {
		LogUtil.i("页面开始" + " onPause " + pageName);
		NSMeapSASManager.putPageSatrt(pageName);
	}

	public static void onPageEnd(String pageName) {
		LogUtil.i("页面结束" + " onPause " + pageName);
		NSMeapSASManager.putPageStop(pageName);
	}

	public static void setDebugMode(boolean debugMode) {
		getInstance().coreBusiness.debug = debugMode;
	}

	// 手动销毁该应用
	public static void onDestory() {
		getInstance().isInit = false;
		LogUtil.i("核心统计类销毁" + " " + sid);
	}

	/**
	 * MD5 of a random UUID, made on first request and kept for the process; onDestory leaves it in
	 * place.
	 */
	public static String getSid(){
		if(null == sid){
			sid = MD5.MD5Hashing(UUID.randomUUID().toString());
		}
		return sid;
	}
}
