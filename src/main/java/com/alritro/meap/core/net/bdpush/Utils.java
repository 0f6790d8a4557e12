/*
 * Reads string meta-data from the application's manifest entry and stores the push binding state
 * as text in shared preferences.
 */
package com.alritro.meap.core.net.bdpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alritro.meap.core.common.utils.SharedUtil;

/**
 * 百度推送辅助：读取清单 meta-data，记录绑定状态
 */
public class Utils {

	private static final String SP_FILE = "meap_shared";
	private static final String SP_KEY_BIND = "bdpush_bind";

	/**
	 * 清单 application 下的 meta-data 值，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// Bundle.getString returns null for a missing key and also for a non-string value,
			// such as meta-data declared as an integer.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 记录是否已绑定百度推送
	 */
	public static void setBind(Context context, boolean flag) {
		// Stored as the text ok or not, not as a boolean, under key bdpush_bind in file
		// meap_shared.
		SharedUtil.putString(context, SP_FILE, SP_KEY_BIND, flag ? "ok" : "not");
	}
}
