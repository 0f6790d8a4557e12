/*
 * Wraps the JSON array a page passes to a plugin and reads its entries by index.
 */
package com.alritro.meap.cordova;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 插件调用的参数(页面传来的 JSON 数组)
 */
public class CordovaArgs {

	private final JSONArray baseArgs;

	public CordovaArgs(JSONArray args) {
		this.baseArgs = args;
	}

	public boolean isNull(int index) {
		return baseArgs.isNull(index);
	}

	public String getString(int index) throws JSONException {
		return baseArgs.getString(index);
	}

	/** 以 Base64 文本传来的二进制参数 */
	public byte[] getArrayBuffer(int index) throws JSONException {
		// Reads the entry as text and decodes it with Base64.DEFAULT; text that is not valid
		// Base64 makes Base64.decode throw IllegalArgumentException.
		return Base64.decode(baseArgs.getString(index), Base64.DEFAULT);
	}
}
