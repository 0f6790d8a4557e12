package com.alritro.meap.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类，按文件名与键存取，读取不到时返回空字符串
 */
public class SharedUtil {

	private static SharedPreferences getShared(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String fileName, String key) {
		return getShared(context, fileName).getString(key, "");
	}

	public static void putString(Context context, String fileName, String key, String value) {
		getShared(context, fileName).edit().putString(key, value).commit();
	}

	public static void deleteString(Context context, String fileName, String key) {
		getShared(context, fileName).edit().remove(key).commit();
	}
}
