/*
 * Rejects calls that come within 500 ms of the previous call, timed on the uptime clock.
 */
package com.alritro.meap.core.net.http.bigio.util;

import android.os.SystemClock;

import com.alritro.meap.core.util.NSMeapLogger;

/**
 * <p>
 * Description: 防止按钮操作过于频繁
 * </p>
 */
public class TimeIntervalControl {

	/**
	 * 两次点击按钮之间的间隔时间
	 */
	private static final long TIME_INTERVAL = 500;
	/**
	 * 记录最后一次点击按钮的时间
	 */
	private long timestamp = 0;

	/**
	 * The first call always passes; every call, rejected ones included, moves the timestamp, so
	 * steady repeats under 500 ms keep failing.
	 */
	public boolean checkTimeInterval() {
		boolean isWrong = false;

		if (timestamp != 0
				&& (SystemClock.uptimeMillis() - timestamp) < TIME_INTERVAL) {
			NSMeapLogger.w("操作太频繁，TimeInterval = " + (SystemClock.uptimeMillis() - timestamp));
			isWrong = true;
		}
		// 更新时间戳
		timestamp = SystemClock.uptimeMillis();
		return isWrong;
	}

}
