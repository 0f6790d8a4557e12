package com.alritro.meap.cordova;

import android.webkit.WebChromeClient;

import com.alritro.meap.cordova.api.NSMeapCordovaInterface;

/**
 * 容器 WebView 的 WebChromeClient(页面的对话框、进度按系统默认)
 */
public class CordovaChromeClient extends WebChromeClient {

	protected final NSMeapCordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaChromeClient(NSMeapCordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}
}
