/*
 * Logs statistics messages at info or error level through NSMeapLogger, always with the "SAS" tag.
 */
package com.alritro.meap.core.sas.utils;

import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 统计模块日志，统一以 "SAS" 为标签输出到 NSMeapLogger
 */
public class LogUtil {
	private static final String TAG = "SAS";

	public static void i(String msg) {
		NSMeapLogger.i(TAG, msg);
	}

	public static void e(String msg) {
		NSMeapLogger.e(TAG, msg);
	}
}
