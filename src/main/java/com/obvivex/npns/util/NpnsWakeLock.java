/*
 * Holds one partial wake lock for the process, created from the first non-null context passed to
 * hpnsSetWakeupLock. Timer expiry acquires it, and each acquire is paired with a later
 * hpnsReleaseWakeupLock call.
 */
package com.obvivex.npns.util;

import android.content.Context;
import android.os.PowerManager;

public class NpnsWakeLock {
	private static final String TAG = NpnsWakeLock.class.getSimpleName();
	/**
	 * Created once; contexts passed on later calls are not used.
	 */
	private static NpnsWakeLock mHpnsWakeLock;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	private NpnsWakeLock(Context context) {
		mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NpnsWakeLock");
	}

	public static void hpnsSetWakeupLock(Context context, String Info) {
		if(context == null) {
			NpnsLog.error(TAG, "hpnsSetWakeupLock | context is null! for " + Info);
			return;
		}

		if(mHpnsWakeLock== null) {
			mHpnsWakeLock = new NpnsWakeLock(context);
		}

		if(mHpnsWakeLock.mWakeLock== null) {
			NpnsLog.error(TAG, "hpnsSetWakeupLock | mHpnsWakeLock.mWakeLock is null! for " + Info);
			return;
		}
		// Acquired with no timeout, and wake locks are reference counted by default, so every call
		// here needs its own release before the CPU may sleep.
		mHpnsWakeLock.mWakeLock.acquire();
		//timer lock logic: acquire --> release
	}

	public static void hpnsReleaseWakeupLock(String Info) {
		if(mHpnsWakeLock== null) {
			NpnsLog.error(TAG, "hpnsReleaseWakeupLock | mHpnsWakeLock is null! for " + Info);
			return;
		}
		if(mHpnsWakeLock.mWakeLock== null) {
			NpnsLog.error(TAG, "hpnsReleaseWakeupLock | mHpnsWakeLock.mWakeLock is null! for " + Info);
			return;
		}
		mHpnsWakeLock.mWakeLock.release();
	}
}
