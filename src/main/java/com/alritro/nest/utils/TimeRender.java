/*
 * Formats and parses dates through a lazily created singleton that keeps three SimpleDateFormat
 * objects in static fields. getInstance builds all of them on its first call. The instance methods
 * recreate any that are still null and then reuse them. parse and format reapply the caller's
 * pattern (and, for parse, the time zone) to the shared object, so a pattern set by one call stays
 * until the next call changes it.
 */
package com.alritro.nest.utils;

import com.alritro.meap.core.util.NSMeapLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间.
 * 
 */
public class TimeRender {

	private static SimpleDateFormat formatter;

	private static SimpleDateFormat df;

	private static String format = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Assigned only by getInstance, on its first call.
	 */
	private static TimeRender instance = null;

	private static SimpleDateFormat formatBuilder;

	private TimeRender() {
	}

	public static TimeRender getInstance() {
		if (instance == null) {
			instance = new TimeRender();
			// These formatters are built only when the instance is first created; later
			// getInstance calls reuse them.
			df = new SimpleDateFormat("HH:mm", Locale.CHINESE);
			formatBuilder = new SimpleDateFormat(format);
			// for time parsing
			formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(
					DateFormat.LONG, DateFormat.LONG, Locale.CHINESE);
			formatter.applyPattern("yyyy-MM-dd HH:mm");
			formatter.setTimeZone(TimeZone.getDefault());
		}
		return instance;
	}

	public String getDate() {
		if (formatBuilder == null) {
			formatBuilder = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		return formatBuilder.format(new Date());
	}

	/**
	 * 功能说明: 将13位 unix时间戳转换成标准时间 2014-05-30 10:18:41
	 * 
	 * @param date
	 */
	public String transDate(String date) {
		long dateL = 0;
		String formDate = "";
		try {
			// The input is milliseconds since the epoch, such as a 13-digit value. If it is not a
			// number, dateL stays 0 and the epoch instant is formatted in the default time zone,
			// rather than an empty string being returned.
			dateL = Long.parseLong(date);
		} catch (Exception e) {
			NSMeapLogger.e("String转换Long错误，请确认数据可以转换！");
		}
		try {
			Date curDate = new Date(dateL);
			if (formatBuilder == null) {
				formatBuilder = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			formDate = formatBuilder.format(curDate);
		} catch (Exception e) {
			NSMeapLogger.e("String转换Date错误，请确认数据可以转换！");
		}

		return formDate;
	}

	/**
	 * 功能说明: 将字符串转换成时间
	 * 
	 * @param dateStr
	 * @param formatStr
	 * @param l
	 * @param tz
	 * @return
	 */
	public Date parse(String dateStr, String formatStr, Locale l, TimeZone tz) {
		Date date = null;
		try {
			// formatStr and tz are applied on every call.
			if (formatter == null) {
				formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(
						DateFormat.LONG, DateFormat.LONG, Locale.CHINESE);
			}
			formatter.applyPattern(formatStr);
			formatter.setTimeZone(tz);
			// Any parse failure is swallowed and null is returned, so callers must check for null.
			date = formatter.parse(dateStr);
		}

		catch (Exception e) {
		}
		return date;
	}

	public String format(Date date, String formatStr) {
		// formatStr is applied on every call.
		if (df == null) {
			df = new SimpleDateFormat(formatStr, Locale.CHINESE);
		}
		// df starts as an "HH:mm" formatter from getInstance, but this call overrides its pattern
		// with formatStr each time.
		df.applyPattern(formatStr);
		return df.format(date);
	}

	public Date parse(String dateStr, String formatStr) {
		return parse(dateStr, formatStr, Locale.CHINESE, TimeZone.getDefault());
	}
}
