/*
 * Runs a forced update check for the given apps only while a network is connected; without one
 * nothing happens. Results go to the given Handler.
 */
package com.alritro.nest.utils;

import android.app.Activity;
import android.os.Handler;

import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.AppUpgradRequest;

import java.util.List;

public class AutoUpdate {
	public static void update(Activity context, Handler mHandler , List<AppBean> appbeans) {
		
		if(NSMeapNetWorkUtil.isNetworkConnected(context)){
			AppUpgradRequest updateManager = new AppUpgradRequest(context);
			updateManager.setForce(true);
			try {

				// 自动更新
				// 判断当前设备的类型 是pad还是phone
				if (DeviceUtil.getTabletSize(context) > 6.0) {
					updateManager.checkUpdate(mHandler, true, "3", appbeans);
				} else {
					updateManager.checkUpdate(mHandler, true, "2", appbeans);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

	}
}
