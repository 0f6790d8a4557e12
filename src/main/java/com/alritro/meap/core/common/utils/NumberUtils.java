package com.alritro.meap.core.common.utils;

import java.math.BigDecimal;

/**
 * 数值工具
 */
public class NumberUtils {

	/**
	 * 四舍五入保留两位小数
	 */
	public static Double round(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
