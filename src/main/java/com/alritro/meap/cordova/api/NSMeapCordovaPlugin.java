/*
 * PluginManager creates a plugin by reflection, calls initialize once, then calls the JSONArray
 * form of execute for each call from the page.
 */
package com.alritro.meap.cordova.api;

import android.content.Intent;

import com.alritro.meap.cordova.CordovaArgs;
import com.alritro.meap.cordova.CordovaWebView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 插件基类：宿主与 WebView 在创建后注入；execute 的两种参数形式互相转交，子类覆盖其一
 */
public class NSMeapCordovaPlugin {

	public NSMeapCordovaInterface cordova;
	public CordovaWebView webView;

	public void initialize(NSMeapCordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * 执行 action，不支持时返回false
	 */
	public boolean execute(String action, JSONArray args, NSMeapCallbackContext callbackContext) throws JSONException {
		// A subclass that overrides this form never reaches the CordovaArgs form; if a subclass
		// overrides neither, false comes back and the call ends with an invalid-action error.
		return execute(action, new CordovaArgs(args), callbackContext);
	}

	public boolean execute(String action, CordovaArgs args, NSMeapCallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** 经宿主 startActivityForResult 启动的 activity 的结果；子类按需覆盖 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
