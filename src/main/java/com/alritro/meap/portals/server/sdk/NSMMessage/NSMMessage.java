/*
 * Delivers a Bundle to one other application as a broadcast with a fixed action, limited to the
 * target package and stamped with the sender's package name under NSMSendAuth.KEY_FROM_PACKAGE.
 */
package com.alritro.meap.portals.server.sdk.NSMMessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.portals.server.sdk.openapi.NSMSendAuth;

/**
 * 向第三方应用发送消息：以广播把数据发给指定包名的应用
 */
public class NSMMessage {

	/** 第三方应用接收消息的广播 action */
	public static final String ACTION_MESSAGE = "com.alritro.meap.portals.server.sdk.ACTION_MESSAGE";

	/**
	 * @param context       上下文
	 * @param targetPackage 接收消息的应用包名
	 * @param data          消息内容
	 * @return 包名为空时返回 false
	 */
	public static boolean send(Context context, String targetPackage, Bundle data) {
		// A null context or an empty package fails fast with false and sends nothing.
		if (context == null || TextUtils.isEmpty(targetPackage)) {
			NSMeapLogger.e("send fail, invalid argument");
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(targetPackage);
		if (data != null) {
			intent.putExtras(data);
		}
		// Put after the caller's extras, so this value replaces any same-named key in data.
		intent.putExtra(NSMSendAuth.KEY_FROM_PACKAGE, context.getPackageName());
		// Returning true only means the broadcast was sent, not that a receiver handled it.
		context.sendBroadcast(intent);
		NSMeapLogger.d("send nsm message, targetPackage = " + targetPackage);
		return true;
	}
}
