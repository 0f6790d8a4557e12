package com.alritro.meap.core.common.utils;

import java.math.BigDecimal;

/**
 * 字符串工具类：判空、拼接与数值转换
 */
public class StringUtil {

	/**
	 * null 或去掉空白后为空即为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 依次拼接各个参数，null 按空串处理，例如 join("a", ".", "b") 得到 "a.b"
	 */
	public static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (Object part : parts) {
				if (part != null) {
					sb.append(part);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 转换失败返回0
	 */
	public static int getInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 转换失败返回0
	 */
	public static long getLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * 转换失败返回null
	 */
	public static BigDecimal getBigDecimal(String str) {
		try {
			return new BigDecimal(str.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 非空且全为数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
