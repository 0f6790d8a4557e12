package com.alritro.meap.core;

import android.app.Application;
import android.content.Context;

/**
 * 平台 Application 基类：启动时初始化 NSMeapSdk，并提供全局 Context
 */
public class NSMeapApplication extends Application {

	private static NSMeapApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		NSMeapSdk.init(this);
	}

	/**
	 * 全局 Application Context，onCreate 之前为 null
	 */
	public static Context getAppContext() {
		return instance;
	}
}
