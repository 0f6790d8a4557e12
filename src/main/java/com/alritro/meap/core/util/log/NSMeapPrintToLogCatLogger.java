/*
 * Forwards each logging call straight to android.util.Log with the same tag and message; open and
 * close do nothing because no resource is held.
 */
package com.alritro.meap.core.util.log;

import android.util.Log;

/**
 * 默认日志输出：写入 LogCat
 */
public class NSMeapPrintToLogCatLogger implements ILogger {

	@Override
	public void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void println(int priority, String tag, String message) {
		// priority takes android.util.Log constants such as Log.DEBUG.
		Log.println(priority, tag, message);
	}

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}
}
