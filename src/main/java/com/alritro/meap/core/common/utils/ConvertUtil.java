package com.alritro.meap.core.common.utils;

import android.util.Base64;

/**
 * 数据转换工具类
 */
public class ConvertUtil {

	/**
	 * Base64 解码，null 返回 null
	 */
	public static byte[] convertDecodeBase64(String str) {
		if (str == null) {
			return null;
		}
		return Base64.decode(str, Base64.DEFAULT);
	}
}
