/*
 * Overrides nothing, so the container WebView keeps the platform's default WebChromeClient
 * behaviour.
 */
package com.alritro.meap.cordova;

import android.webkit.WebChromeClient;

import com.alritro.meap.cordova.api.NSMeapCordovaInterface;

/**
 * 容器 WebView 的 WebChromeClient(页面的对话框、进度按系统默认)；容器与 WebView 由调用者交来，这里不用
 */
public class CordovaChromeClient extends WebChromeClient {

	public CordovaChromeClient(NSMeapCordovaInterface cordova, CordovaWebView view) {
	}
}
