/*
 * Starts the hpe push SDK through two one-shot steps. loadPushSDK stores the handler on
 * CopyOfPNReceiver and registers with the SDK, and startPushSDK starts the SDK service. Each step
 * runs at most once per instance, and a handler can be swapped only after loading.
 */
package com.alritro.meap.core.net.push;

import android.content.Context;
import android.os.Handler;

import com.torlazo.hpe.SDK;
import com.alritro.meap.core.net.NSMeapInterfacePushLoadSDK;

public class NSMeapPNPushLoadSDK implements NSMeapInterfacePushLoadSDK {

	private boolean isload = false;
	/**
	 * Kept separate from isload, so the service can be started before or after registration.
	 */
	private boolean isstart = false;

	@Override
	public void loadPushSDK(Context context, Handler handlerPush) {
		if (!isload) {
			CopyOfPNReceiver.setPnHandler(handlerPush);
			SDK.onRegister(context);
			isload = true;
		}
	}

	@Override
	public void startPushSDK(Context context) {
		if (!isstart) {
			SDK.startService(context);
			isstart = true;
		}
	}
	
	@Override
	public boolean isHandlerRest() {
		return CopyOfPNReceiver.pnHandler != null;
	}

	@Override
	public void regestPNHandler(Handler handlerPush) {
		if (isload) {
			CopyOfPNReceiver.setPnHandler(handlerPush);
		}
	}

}
