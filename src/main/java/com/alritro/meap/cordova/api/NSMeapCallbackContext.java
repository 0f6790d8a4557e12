/*
 * Carries the id of one plugin call and sends its answer to the page once; any later success or
 * error call is ignored.
 */
package com.alritro.meap.cordova.api;

import android.util.Base64;

import com.alritro.meap.cordova.CordovaWebView;

import org.json.JSONObject;

/**
 * 一次插件调用的回调：结果以 cordova.callbackFromNative(编号, 成功, 结果) 交回页面，只交一次
 */
public class NSMeapCallbackContext {

	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public NSMeapCallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public boolean isFinished() {
		return finished;
	}

	public void success() {
		send(true, "null");
	}

	public void success(String message) {
		// JSONObject.quote makes a JSON string literal, so a"b becomes "a\"b".
		send(true, message == null ? "null" : JSONObject.quote(message));
	}

	/** 二进制结果以 Base64 文本交回 */
	public void success(byte[] message) {
		send(true, message == null ? "null" : JSONObject.quote(Base64.encodeToString(message, Base64.NO_WRAP)));
	}

	public void error(String message) {
		send(false, message == null ? "null" : JSONObject.quote(message));
	}

	/**
	 * Synchronized so two threads cannot both pass the finished check.
	 */
	private synchronized void send(boolean success, String json) {
		if (finished) {
			return;
		}
		finished = true;
		// For id "Cam1" and success message "ok" this runs
		// cordova.callbackFromNative("Cam1",true,"ok").
		webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
				+ json + ")");
	}
}
