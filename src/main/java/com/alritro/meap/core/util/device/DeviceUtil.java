/*
 * Decides whether the device is a tablet from its telephony type, and estimates the screen
 * diagonal in inches from the activity's display metrics.
 */
package com.alritro.meap.core.util.device;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceUtil {

	/**
	 * 
	 * @Description 判断设备是手机还是平板
	 * @param context
	 * @return true - 平板， false - 手机
	 * 
	 */
	public static boolean isTabletDevice(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephonyManager.getPhoneType();
		// A device with no telephony radio counts as a tablet, so a tablet that has a cellular
		// radio returns false.
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @Description 计算屏幕对角线尺寸
	 * @param context
	 * @return 屏幕对角线尺寸（英寸）
	 * 
	 */
	public static double getTabletSize(Activity context) {
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		double diagonalDistance = Math.sqrt( Math.pow(displayMetrics.widthPixels, 2) + Math.pow(displayMetrics.heightPixels, 2));
		// Divides pixels by 160 times density to get inches; for example, 1080x1920 at density 3.0
		// gives a diagonal of 2202.9 px, and 2202.9 / 480 is about 4.59 inches.
		double tabletSize = diagonalDistance / (160 * displayMetrics.density);
		return tabletSize;
		
	}
}
