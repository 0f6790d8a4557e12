package com.alritro.nest.light;

import android.content.Context;

import com.alritro.light.model.NSMeapIntent;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.message.model.MessageContentBean;

/**
 * light引擎相关的方法 
 */
public interface ILightCI {

	/**
	 * 启动rmad小应用，传入AppBean的实例，根据自己的实际来入参
	 * @param context
	 * @param appBean 应用对象
	 */
	public void startLightApp(Context context, AppBean appBean);
	
	/**
	 * 启动rmad小应用，传入AppBean的实例，封装好解析参数Intent 
	 * @param context
	 * @param appBean 应用对象
	 * @param intent 即将传递进去的参数
	 */
	public void startLightApp(Context context, AppBean appBean, NSMeapIntent intent);
	
	/**
	 * 启动rmad小应用，传入AppBean的实例
	 * @param context
	 * @param appBean 应用对象
	 * @param messInfo 消息类
	 */
	public void startLightApp(Context context, AppBean appBean, MessageContentBean messInfo);
	
	/**
	 * 不依赖AppBean，通过url启动外部rmad小应用
	 * @param context
	 * @param url
	 */
	public void startLightApp(Context context, String url);
}
