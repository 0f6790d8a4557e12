/*
 * Reports the device's connectivity from the active network given by ConnectivityManager. Each
 * method fetches the service and the active NetworkInfo on every call, so results reflect the
 * moment of the call; a missing service or no active network reads as not connected.
 */
package com.alritro.meap.core.util.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NSMeapNetWorkUtil {

	/**
	 * 网络类型：wifi、移动网络(CMNET/CMWAP)、无网络
	 */
	public enum netType {
		wifi, CMNET, CMWAP, noneNet
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否已连接 wifi
	 */
	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 是否已连接移动网络
	 */
	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager manager = context == null ? null : (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Only the active network is checked, so with wifi active and mobile data also up,
		// isMobileConnected returns false.
		return info != null && info.isConnected() && info.getType() == type;
	}

	/**
	 * 网络是否可用(同 isNetworkConnected)
	 */
	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/**
	 * 当前网络类型：wifi，移动网络按接入点名称分 CMWAP/CMNET，无连接时 noneNet
	 */
	public static netType getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return netType.noneNet;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return netType.wifi;
		}
		String extra = info.getExtraInfo();
		// Any connected network other than wifi is classed as mobile; its extra info, the APN name
		// on mobile, is compared without case, so "CMWAP" gives CMWAP and null or any other value
		// gives CMNET.
		if (extra != null && extra.toLowerCase().equals("cmwap")) {
			return netType.CMWAP;
		}
		return netType.CMNET;
	}

	/**
	 * 当前连接的网络类型(ConnectivityManager.TYPE_*), 无网络时为 -1
	 */
	public static int getType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A connected network gives its TYPE_* constant, e.g. ConnectivityManager.TYPE_WIFI; no
		// active or no connected network gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
