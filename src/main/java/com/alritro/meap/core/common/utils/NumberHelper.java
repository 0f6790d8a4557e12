package com.alritro.meap.core.common.utils;

/**
 * 数字格式
 */
public class NumberHelper {

	/**
	 * 不足两位时左侧补0，如 3 得 "03"
	 */
	public static String LeftPad_Tow_Zero(int number) {
		return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
	}
}
