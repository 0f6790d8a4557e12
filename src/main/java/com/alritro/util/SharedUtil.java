/*
 * Wraps private SharedPreferences files. Each call opens the file named by fileName and reads one
 * key, or writes one key and commits it at once. The missing-key defaults are null for strings, -1
 * for ints and 0 for longs.
 */
package com.alritro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具: 按文件名与键存取数据
 */
public class SharedUtil {

	private static SharedPreferences getSp(Context context, String fileName) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** 未保存时返回 null */
	public static String getString(Context context, String fileName, String key) {
		// A key stored under another type throws ClassCastException.
		return getSp(context, fileName).getString(key, null);
	}

	public static void putString(Context context, String fileName, String key, String value) {
		// commit writes before it returns, on the calling thread.
		getSp(context, fileName).edit().putString(key, value).commit();
	}

	public static void deleteString(Context context, String fileName, String key) {
		getSp(context, fileName).edit().remove(key).commit();
	}

	/** 未保存时返回 -1 */
	public static int getInt(Context context, String fileName, String key) {
		// A stored -1 cannot be told apart from a missing key.
		return getSp(context, fileName).getInt(key, -1);
	}

	public static void putInt(Context context, String fileName, String key, int value) {
		getSp(context, fileName).edit().putInt(key, value).commit();
	}

	/** 未保存时返回 0 */
	public static long getLong(Context context, String fileName, String key) {
		// A stored 0 likewise looks the same as a missing key.
		return getSp(context, fileName).getLong(key, 0L);
	}

	public static void putLong(Context context, String fileName, String key, long value) {
		getSp(context, fileName).edit().putLong(key, value).commit();
	}

	/** 清空整个文件 */
	public static void clear(Context context, String fileName) {
		// Removes every key in the named file; other files are untouched.
		getSp(context, fileName).edit().clear().commit();
	}
}
