package com.alritro.meap.core.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 按格式解析日期字符串，解析失败返回null
	 */
	public static Date parse(String date, String pattern) {
		if (date == null || pattern == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(date.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd 或 yyyyMMdd 形式的日期，无法解析时抛出异常
	 */
	public static Date parseDate(String date) throws java.text.ParseException {
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd" };
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				return format.parse(date.trim());
			} catch (java.text.ParseException e) {
				// 换下一种格式
			}
		}
		throw new java.text.ParseException("不是日期: " + date, 0);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 从出生日期到指定日期的周岁
	 */
	public static int getAge(Date birthday, Date at) {
		java.util.Calendar from = java.util.Calendar.getInstance();
		from.setTime(birthday);
		java.util.Calendar to = java.util.Calendar.getInstance();
		to.setTime(at);
		int age = to.get(java.util.Calendar.YEAR) - from.get(java.util.Calendar.YEAR);
		if (to.get(java.util.Calendar.MONTH) < from.get(java.util.Calendar.MONTH)
				|| (to.get(java.util.Calendar.MONTH) == from.get(java.util.Calendar.MONTH)
						&& to.get(java.util.Calendar.DAY_OF_MONTH) < from.get(java.util.Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
