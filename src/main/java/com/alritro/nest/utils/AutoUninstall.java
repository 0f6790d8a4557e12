/*
 * Hands the app list to AppUninstallCheckRequest.checkapp, which reports through the given
 * Handler. Any exception is printed and swallowed.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.os.Handler;

import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.AppUninstallCheckRequest;

import java.util.List;

public class AutoUninstall {
	public static void uninstall(Context context, Handler mHandler , List<AppBean> appbeans) {
		try {

			// 检查需要卸载的应用
			AppUninstallCheckRequest uninstallManager = new AppUninstallCheckRequest(
					context, mHandler);
			uninstallManager.checkapp(appbeans);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
