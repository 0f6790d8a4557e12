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
}
