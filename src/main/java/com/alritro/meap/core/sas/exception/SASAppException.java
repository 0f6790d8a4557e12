/*
 * Handles uncaught exceptions process-wide by logging each one and then passing it on. The handler
 * that was the default when the singleton was first built is kept, so that earlier behaviour still
 * runs after this handler is installed.
 */
package com.alritro.meap.core.sas.exception;

import android.content.Context;

import com.alritro.meap.core.sas.utils.LogUtil;

/**
 * 未捕获异常的处理：记下异常后交给系统原来的处理器
 */
public class SASAppException implements Thread.UncaughtExceptionHandler {

	private static SASAppException instance;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private SASAppException(Context context) {
		// Captured once, when the singleton is first created.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized SASAppException getInstance(Context context) {
		if (instance == null) {
			instance = new SASAppException(context);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("未捕获的异常: " + ex);
		// If no handler was set before construction, the exception is only logged.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
