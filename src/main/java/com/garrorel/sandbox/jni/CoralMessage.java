/*
 * Static entry points that post fixed message codes to a ShareHandler bound to the main looper, so
 * the handler reacts on the UI thread whichever thread calls them.
 */
package com.garrorel.sandbox.jni;

import android.os.Looper;
import android.util.Log;

public class CoralMessage {
	private static ShareHandler handler = new ShareHandler(
			Looper.getMainLooper());

	public static void showCameraMessage() {
		Log.i("CoralCamera", "showCameraMessage");
		handler.sendEmptyMessage(10005);
	}

	public static void showMicMessage() {
		Log.i("CoralMessage", "showMicMessage");
		handler.sendEmptyMessage(10007);
	}
}
