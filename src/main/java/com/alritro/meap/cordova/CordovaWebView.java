/*
 * A JavaScript-enabled WebView that carries the container bridge. Plugin results come back as
 * scripts run through sendJavascript, and postMessage passes messages to the host interface. The
 * three-argument constructor adds the bridge itself; the other two take the host from the context
 * when it implements NSMeapCordovaInterface.
 */
package com.alritro.meap.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.alritro.meap.cordova.api.NSMeapCordovaInterface;

/**
 * 容器的 WebView：页面经 _cordovaNative.exec 调用插件，结果以脚本交回；postMessage 转给宿主
 */
public class CordovaWebView extends WebView {

	private final NSMeapCordovaInterface cordova;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public CordovaWebView(Context context, NSMeapCordovaInterface cordova, PluginManager pluginManager) {
		super(context);
		this.cordova = cordova;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(pluginManager, "_cordovaNative");
	}

	public void postMessage(String id, Object data) {
		cordova.onMessage(id, data);
	}

	/** 在主线程执行一段页面脚本 */
	public void sendJavascript(final String statement) {
		// Bridge calls arrive off the UI thread, so the load is posted to the view's own thread.
		post(new Runnable() {
			@Override
			public void run() {
				// Runs the statement in the current page as a javascript: URL.
				loadUrl("javascript:" + statement);
			}
		});
	}

	private CordovaResourceApi resourceApi;

	/** 宿主自己的 WebView(如 BridgeWebView)：宿主是容器时页面消息交给它，插件表由容器的 init 接上 */
	public CordovaWebView(Context context) {
		this(context, (AttributeSet) null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A context that does not implement the interface leaves the host null.
		this.cordova = context instanceof NSMeapCordovaInterface ? (NSMeapCordovaInterface) context : null;
		getSettings().setJavaScriptEnabled(true);
	}

	public CordovaResourceApi getResourceApi() {
		// Built once on first use and reused after that.
		if (resourceApi == null) {
			resourceApi = new CordovaResourceApi(getContext());
		}
		return resourceApi;
	}
}
