package com.alritro.meap.core.common.utils;

/**
 * 校验工具类
 */
public class ValidateUtil {

	/**
	 * null 或去掉空白后为空
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 两个字符串相等，两者都为 null 也视为相等
	 */
	public static boolean isEquals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 字符串是否整体匹配正则
	 */
	public static boolean isRegex(String str, String regex) {
		return str != null && regex != null && str.matches(regex);
	}
}
