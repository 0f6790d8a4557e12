package com.alritro.meap.cordova.api;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * A plugin host that starts activities for a plugin and routes their results back to the plugin
 * registered via setActivityResultCallback.
 */
public interface NSMeapCordovaInterface {
	/**
	 * 为指定的plugin启动activity，结果回调给该plugin
	 * 
	 * @param command
	 *            发起请求的plugin
	 * @param intent
	 *            activity的意图
	 * @param requestCode
	 *            请求码
	 */
	public void startActivityForResult(NSMeapCordovaPlugin command,
			Intent intent, int requestCode);

	public Object onMessage(String id, Object data);

	/**
	 * 设置在plugin.startActivityForResult中被启动的activity的回调
	 * 
	 * @param plugin
	 *            cordova plugin
	 */
	public void setActivityResultCallback(NSMeapCordovaPlugin plugin);

	public Activity getCordovaActivity();

	public ExecutorService getThreadPool();

}
