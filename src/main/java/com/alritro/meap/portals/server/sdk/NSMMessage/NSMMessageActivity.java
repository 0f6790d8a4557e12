/*
 * Sets an OK result on an activity that another application started for a result, carrying the
 * given data and this application's package name.
 */
package com.alritro.meap.portals.server.sdk.NSMMessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.portals.server.sdk.openapi.NSMSendAuth;

/**
 * 把结果返回给以 startActivityForResult 拉起本应用的第三方应用
 */
public class NSMMessageActivity {

	/**
	 * @param activity      被第三方应用拉起的界面
	 * @param intent        拉起界面的 intent，作为结果返回
	 * @param targetPackage 第三方应用包名
	 * @param data          返回的数据
	 * @return 包名为空时返回 false
	 */
	public static boolean returnResult(Activity activity, Intent intent, String targetPackage, Bundle data) {
		if (activity == null || TextUtils.isEmpty(targetPackage)) {
			NSMeapLogger.e("returnResult fail, invalid argument");
			return false;
		}
		// Reuses the launching intent when one is given, so its existing extras also travel back;
		// a null intent gets a fresh one.
		Intent result = intent == null ? new Intent() : intent;
		if (data != null) {
			result.putExtras(data);
		}
		result.putExtra(NSMSendAuth.KEY_FROM_PACKAGE, activity.getPackageName());
		// Only sets the result; the caller still has to finish the activity for it to be
		// delivered.
		activity.setResult(Activity.RESULT_OK, result);
		return true;
	}
}
