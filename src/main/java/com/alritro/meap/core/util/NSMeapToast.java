/*
 * Shows Android toasts from a string resource id or from text. The debug variants use a long
 * duration and show only while DEBUG is on; the plain variants always show with a short duration.
 */
package com.alritro.meap.core.util;

import android.content.Context;
import android.widget.Toast;

public class NSMeapToast {
	/**
	 * Private and never reassigned in this class, so debug toasts always show.
	 */
	private static boolean DEBUG = true;

	public static void showDebugToast(Context context, int strRes) {
		if (DEBUG) {
			Toast.makeText(context, strRes, Toast.LENGTH_LONG).show();
		}
	}

	public static void showDebugToast(Context context, String msg) {
		if (DEBUG) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void showToast(Context context, int strRes) {
		Toast.makeText(context, strRes, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
