package com.alritro.meap.core.common.utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;

import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

/**
 * 通用工具类
 */
public class Tools {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isConnect(Context context) {
		return NSMeapNetWorkUtil.isNetworkConnected(context);
	}

	/**
	 * 是否为非负的金额数字，如 100、100.5
	 */
	public static boolean isMoney(String str) {
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * 利率输入：整数部分至多两位，小数至多四位
	 */
	public static boolean remainFourDecimal(String str) {
		return str != null && str.matches("\\d{0,2}(\\.\\d{0,4})?");
	}

	/**
	 * 保留两位小数(四舍五入)
	 */
	public static String retainDicimals(double value) {
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String retainDicimals(float value) {
		return retainDicimals(Double.parseDouble(String.valueOf(value)));
	}

	/**
	 * 整数部分每三位加逗号，如 12345.67 得 12,345.67
	 */
	public static String addComma(String number) {
		if (number == null) {
			return "";
		}
		String sign = number.startsWith("-") ? "-" : "";
		String abs = sign.length() > 0 ? number.substring(1) : number;
		int point = abs.indexOf('.');
		String integer = point < 0 ? abs : abs.substring(0, point);
		String decimal = point < 0 ? "" : abs.substring(point);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < integer.length(); i++) {
			if (i > 0 && (integer.length() - i) % 3 == 0) {
				sb.append(',');
			}
			sb.append(integer.charAt(i));
		}
		return sign + sb + decimal;
	}

	/**
	 * 两个日期(yyyy/MM/dd)相差的天数，结束早于开始时为负，无法解析时为0
	 */
	public static long getQuot(String begin, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		try {
			return (format.parse(end).getTime() - format.parse(begin).getTime()) / (24L * 60 * 60 * 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static int toInteger(String str) {
		return Integer.parseInt(str.trim());
	}

	public static long toLong(String str) {
		return Long.parseLong(str.trim());
	}

	public static float toFloat(String str) {
		return Float.parseFloat(str.trim());
	}

	public static double toDouble(String str) {
		return Double.parseDouble(str.trim());
	}

	public static BigDecimal toBigDecimal(String str) {
		return new BigDecimal(str.trim());
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd 形式的时间
	 */
	public static Date toDate(String str) {
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(str.trim());
			} catch (ParseException e) {
				// 换下一种格式
			}
		}
		throw new IllegalArgumentException("不是日期: " + str);
	}

	public static Timestamp toTimestamp(String str) {
		return new Timestamp(toDate(str).getTime());
	}
}
