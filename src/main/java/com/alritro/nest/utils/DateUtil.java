/*
 * Turns millisecond timestamps, given as strings or numbers, into display text, choosing a pattern
 * by how close the time is to now. The long and Date overloads convert the value to a string and
 * pass it to dateFormat or dateFormatWithTime, which parse it back. Those two compare it through
 * isSameDay, isYesterday and isSameYear against the device clock and default time zone.
 */
package com.alritro.nest.utils;

import android.content.Context;

import com.alritro.rmad.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: 毫秒时间戳的显示格式与日期判断
 */
public class DateUtil {

	/**
	 * 列表中的时间显示: 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd HH:mm".
	 * millis 不是数字时原样返回
	 */
	public static String dateFormat(String millis, Context context) {
		long time;
		try {
			// trim lets padded input such as " 12345 " parse. A null, empty or non-numeric value
			// throws here and is returned as given.
			time = Long.parseLong(millis.trim());
		} catch (Exception e) {
			return millis;
		}
		Date date = new Date(time);
		// The checks run from nearest to farthest, so a time from yesterday never reaches the
		// same-year branch, though it would match it too.
		if (isSameDay(time)) {
			return format("HH:mm", date);
		} else if (isYesterday(time)) {
			return context.getString(R.string.catalog_yesterday) + " " + format("HH:mm", date);
		} else if (isSameYear(time)) {
			return format("MM-dd HH:mm", date);
		}
		return format("yyyy-MM-dd HH:mm", date);
	}

	/**
	 * 完整日期时间 "yyyy-MM-dd HH:mm", millis 不是数字时原样返回
	 */
	public static String dateFormatWithTime(String millis, Context context) {
		try {
			return format("yyyy-MM-dd HH:mm", new Date(Long.parseLong(millis.trim())));
		} catch (Exception e) {
			return millis;
		}
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	/** 是否今天 */
	public static boolean isSameDay(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(millis);
		// Comparing year and day-of-year rather than a 24-hour gap means 23:59 yesterday and 00:01
		// today count as different days.
		return now.get(Calendar.YEAR) == target.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
	}

	/** 是否昨天 */
	public static boolean isYesterday(long millis) {
		Calendar yesterday = Calendar.getInstance();
		// Subtracting a day through Calendar rolls over month and year ends, so on January 1
		// "yesterday" is the last day of the previous year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(millis);
		return yesterday.get(Calendar.YEAR) == target.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
	}

	/** 是否今年 */
	public static boolean isSameYear(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(millis);
		return now.get(Calendar.YEAR) == target.get(Calendar.YEAR);
	}

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** 列表中的时间显示, 格式同 dateFormat */
	public static String getFormatTime(Context context, long millis) {
		return dateFormat(String.valueOf(millis), context);
	}

	public static String getFormatTime(Context context, Date date) {
		return getFormatTime(context, date.getTime());
	}

	/** 总是显示完整日期时间 "yyyy-MM-dd HH:mm" */
	public static String getForceLongFormatTime(Context context, long millis) {
		return dateFormatWithTime(String.valueOf(millis), context);
	}
}
