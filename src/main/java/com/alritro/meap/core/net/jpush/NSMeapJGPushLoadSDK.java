/*
 * Initialises JPush once per instance. The first loadPushSDK call stores the handler in the static
 * pnHandler that JGReceiver inherits, turns off debug mode and statistics, then calls init; later
 * calls do nothing. regestPNHandler replaces the handler only after loading.
 */
package com.alritro.meap.core.net.jpush;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.alritro.meap.core.net.NSMeapInterfacePushLoadSDK;
import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 用于加载极光推送的SDK
 */

public class NSMeapJGPushLoadSDK implements NSMeapInterfacePushLoadSDK {

	/**
	 * This guard is per instance, so a second instance would initialise the SDK again.
	 */
	private boolean isload = false;

	@Override
	public void loadPushSDK(Context context, Handler handlerPush) {
		if (!isload) {
			JGReceiver.setPnHandler(handlerPush);
			JPushInterface.setDebugMode(false);
			JPushInterface.setStatisticsEnable(false);
			JPushInterface.init(context);
			NSMeapLogger.i("jpush.............init");
			isload = true;
		}
	}

	@Override
	public void startPushSDK(Context context) {

	}

	@Override
	public boolean isHandlerRest() {
		// pnHandler is the static field declared in CopyOfPNReceiver, so the same handler is
		// shared by both receivers.
		return JGReceiver.pnHandler != null;
	}

	@Override
	public void regestPNHandler(Handler handlerPush) {
		if (isload) {
			JGReceiver.setPnHandler(handlerPush);
		}
	}

}
