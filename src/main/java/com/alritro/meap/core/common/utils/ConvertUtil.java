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

	/**
	 * Base64 编码，null 返回 null
	 */
	public static String convertEncodeBase64(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
