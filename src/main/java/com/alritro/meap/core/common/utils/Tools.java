package com.alritro.meap.core.common.utils;

import android.content.Context;

import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

/**
 * 通用工具类
 */
public class Tools {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isConnect(Context context) {
		return NSMeapNetWorkUtil.isNetworkConnected(context);
	}
}
