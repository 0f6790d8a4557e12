package com.alritro.nest.plugin;

import android.app.Activity;

/**
 * @Description: 调用插件管理入口接口
 */
public interface PluginCI {

	/**
	 * 打开插件管理界面
	 */
	public void startManagerActivity(Activity activity,String title);

	/**
	 * @Description: 打开插件管理界面
	 * @param title 标题
	 * @param id 打开请求插件ID
	 */
	public void startManagerActivity(Activity activity, String title, String id);
}
