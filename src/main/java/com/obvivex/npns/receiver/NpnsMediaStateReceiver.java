package com.obvivex.npns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvivex.npns.util.NpnsLog;

/**
 * Registered by the push Service for the storage card's mount, unmount and eject: the engine keeps its
 * files on the card while one is mounted (NpnsPlatformAdapter.getSDCardPath), so the log notes the
 * change.
 */
public class NpnsMediaStateReceiver extends BroadcastReceiver {
	public static final String TAG = NpnsMediaStateReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null || intent.getAction() == null) {
			NpnsLog.error(TAG, "onReceive | context/intent is null!");
			return;
		}
		NpnsLog.trace(TAG, context, "onReceive | action: " + intent.getAction() + ", data: " + intent.getData());
	}
}
