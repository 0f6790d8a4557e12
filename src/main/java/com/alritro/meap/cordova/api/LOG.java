/*
 * Passes an error message and its throwable to android.util.Log under the given tag.
 */
package com.alritro.meap.cordova.api;

import android.util.Log;

/**
 * 容器的日志：按 tag 写到系统日志
 */
public class LOG {

	public static void e(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
