/*
 * Holds a process-wide flag for whether screenshots are allowed, set from a broadcast extra. It
 * also passes windows to WindowFlags to add or clear the secure flag; callers decide when to read
 * the flag and apply it.
 */
package com.garrorel.sandbox.jni;

import android.content.Intent;
import android.util.Log;

import com.garrorel.sandboxImpl.jni.WindowFlags;

public class Screenshot{
	private static final String TAG = "Screenshot";
	private static boolean mEnableScreenshot = true;

	public static void addWindowFlags(Object window){
		WindowFlags.addSecureFlag(window);
	}

	public static void broadcastReceiverCallback(Intent intent){
		// A broadcast without the extra re-enables screenshots.
		boolean enableScreenshot = intent.getBooleanExtra("enableScreenshot", true);
		Log.d(TAG, "broadcastReceiverCallback: " + enableScreenshot);
		setEnable(enableScreenshot);
	}
	public static void clearWindowFlags(Object window){
		WindowFlags.clearSecureFlag(window);
	}
	public static boolean isEnable(){
		Log.d(TAG, "isEnable: " + mEnableScreenshot);
		return mEnableScreenshot;
	}

	public static void setEnable(boolean enable){
		mEnableScreenshot = enable;
	}

}
