/*
 * Static checks used by forms and layout: network availability, dp to pixel conversion, a density
 * bucket name for fetching configured images, phone number formats and two password strength
 * levels. The number checks strip '-' and spaces before matching whole-string patterns. The
 * password checks scan each character once. Null input gives false in every check.
 */
package com.alritro.nest.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.regex.Pattern;

/**
 * 常用工具: 网络判断、尺寸换算、号码与密码强度校验
 */
public class Tools {

	/** 手机号: 可带 +86/86 前缀, 1 开头共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^(\\+?86)?1\\d{10}$");
	/** 座机: 可带区号(0 开头 3-4 位)及分机号 */
	private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3})?\\d{7,8}(\\d{1,6})?$");

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 按屏幕密度取对应的图片尺寸标签(ldpi/mdpi/hdpi/xhdpi/xxhdpi/xxxhdpi), 用于获取门户配置图片
	 */
	public static String getDrawableSizeByPx(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dpi = dm.densityDpi;
		// Each bucket takes densities up to its standard value, so an in-between 400 dpi falls
		// into xxhdpi, whose limit is 480.
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "ldpi";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "mdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "hdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "xhdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			return "xxhdpi";
		}
		return "xxxhdpi";
	}

	/**
	 * 手机号码是否合法(忽略其中的"-"与空格)
	 */
	public static boolean checkMobileNumberValid(String mobile) {
		if (mobile == null) {
			return false;
		}
		return MOBILE.matcher(mobile.replace("-", "").replace(" ", "")).matches();
	}

	/**
	 * 座机号码是否合法(忽略其中的"-"与空格)
	 */
	public static boolean checkPhoneNumberValid(String phone) {
		if (phone == null) {
			return false;
		}
		return PHONE.matcher(phone.replace("-", "").replace(" ", "")).matches();
	}

	/**
	 * 高强度密码: 同时包含大写字母、小写字母、数字和特殊字符
	 */
	public static boolean checkHighPasswordStrategy(String password) {
		if (password == null) {
			return false;
		}
		boolean upper = false, lower = false, digit = false, special = false;
		for (char c : password.toCharArray()) {
			if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= '0' && c <= '9') {
				digit = true;
			} else if (!Character.isWhitespace(c)) {
				special = true;
			}
		}
		return upper && lower && digit && special;
	}

	/**
	 * 中强度密码: 同时包含字母和数字
	 */
	public static boolean checkMiddlePasswordStrategy(String password) {
		if (password == null) {
			return false;
		}
		boolean letter = false, digit = false;
		for (char c : password.toCharArray()) {
			// Only ASCII letters and digits count and other characters are ignored, so "abc123"
			// and "a1!" pass while "123456" fails.
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				letter = true;
			} else if (c >= '0' && c <= '9') {
				digit = true;
			}
		}
		return letter && digit;
	}
}
