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
	 * 当前连接的网络类型(ConnectivityManager.TYPE_*), 无网络时为 -1
	 */
	public static int getType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static boolean isWifiConnected(Context context) {
		return getType(context) == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		return getType(context) == ConnectivityManager.TYPE_MOBILE;
	}
}
