/*
 * Builds a download URL prefix from the SDK HTTP URL, which is read once at class load; the result
 * is empty if that URL is null.
 */
package com.alritro.nest.utils;

import android.content.Context;

import com.alritro.meap.core.NSMeapSdk;

public class UserHeadUtil {
	private final static String downStr = "?handler=download&fileToken=";
	private static String url = NSMeapSdk.getHttpUrl();

	public static String getHeadUrl(Context context) {
		String headUrl = "";
		if (url != null) {
			headUrl = url + downStr;
		}
		return headUrl;
	}
}
