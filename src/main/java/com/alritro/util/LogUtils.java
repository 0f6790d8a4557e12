/*
 * Sends messages to the Android log under the fixed tag "UcManager" at info, debug, warn or error
 * level.
 */
package com.alritro.util;

import android.util.Log;

/**
 * 用户中心日志工具
 */
public class LogUtils {

	public static final String TAG = "UcManager";

	public static void i(String msg) {
		// String.valueOf turns a null message into "null", so each call still logs a line.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
