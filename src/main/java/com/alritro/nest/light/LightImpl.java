/*
 * Opens light apps by starting NSMeapRMADPluginActivity with the app's data in Intent extras. The
 * AppBean overloads look up the installed NSMeapLightApp by app key and read its theme name. Every
 * branch, including the not-found one, targets the same activity, so the overloads differ only in
 * the extras they add. The url overload skips the lookup and marks the launch with origin "other".
 */
package com.alritro.nest.light;

import android.content.Context;
import android.content.Intent;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapIntent;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.message.model.MessageContentBean;

public class LightImpl implements ILightCI{

	/**
	 * These values are compared with NSMeapLightApp.getThemeName() in each AppBean overload.
	 */
	public static final String themeNOTitle="NO_title";
	public static final String themeTitle="title";
	@Override
	public void startLightApp(Context context, AppBean appBean) {
		Intent intent = new Intent();
		// appBean must not be null, because getAppKey is called before any check.
		NSMeapLightApp app = NSMeapRMADEAppManager.getManager(context).findByAppKey(
				appBean.getAppKey());
		// AppBean is stored as an Intent extra under "key_appBean", so it must be Serializable or
		// Parcelable.
		intent.putExtra("key_appBean", appBean);
		if(app != null){
			String theme = app.getThemeName();
			if(themeNOTitle.equals(theme)){
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}else if(themeTitle.equals(theme)){
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}else{
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}
			// No FLAG_ACTIVITY_NEW_TASK is set, so on Android the context must be an Activity for
			// this start to succeed.
			context.startActivity(intent);
		}else{
			intent.setClass(context, NSMeapRMADPluginActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	public void startLightApp(Context context, AppBean appBean, MessageContentBean messInfo) {
		Intent intent = new Intent();
		NSMeapLightApp app = NSMeapRMADEAppManager.getManager(context).findByAppKey(
				appBean.getAppKey());
		intent.putExtra("key_appBean", appBean);
		intent.putExtra("key_message", messInfo);
		if(app != null){
			String theme = app.getThemeName();
			if(themeNOTitle.equals(theme)){
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}else if(themeTitle.equals(theme)){
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}else{
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}
			context.startActivity(intent);
		}else{
			intent.setClass(context, NSMeapRMADPluginActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void startLightApp(Context context, AppBean appBean, NSMeapIntent MintentParams) {
		Intent intent = new Intent();
		NSMeapLightApp app = NSMeapRMADEAppManager.getManager(context).findByAppKey(
				appBean.getAppKey());
		intent.putExtra("key_appBean", appBean);
		intent.putExtra("key_intent", MintentParams);
		if(app != null){
			String theme = app.getThemeName();
			if(themeNOTitle.equals(theme)){
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}else if(themeTitle.equals(theme)){
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}else{
				intent.setClass(context, NSMeapRMADPluginActivity.class);
			}
			context.startActivity(intent);
		}else{
			intent.setClass(context, NSMeapRMADPluginActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void startLightApp(Context context, String url) {
		Intent intent = new Intent();
		// This launch carries no AppBean, only the "origin" marker and the url; the url is not
		// checked for null or format.
		intent.putExtra("origin", "other");		
		intent.putExtra("url", url);
		intent.setClass(context, NSMeapRMADPluginActivity.class);
		context.startActivity(intent);
	}
}
