/*
 * A command that, when executed, logs every saved Wi-Fi configuration and then flips the Wi-Fi
 * radio, turning it off if on and on if off. The system service is reached through the request's
 * context, so a request must already be set when executeCommand runs.
 */
package com.alritro.meap.core.command.impl;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.util.NSMeapLogger;

public class NSMeapSyncWIfiFileCommand extends NSMeapSyncCommand {

	@Override
	public int priority() {
		return 0;
	}

	@Override
	public boolean isSync() {
		return false;
	}

	@Override
	public String cPId() {
		return null;
	}

	@Override
	public String pCPid() {
		return null;
	}

	@Override
	protected void executeCommand() {
		NSMeapLogger.e("-wifi--executeCommand-------executeCommand");
		WifiManager wifiManager=(WifiManager) this.getRequest().getContext().getSystemService(Context.WIFI_SERVICE);
		// 已配置网络列表在Wi-Fi关闭时可能为null
		if (wifiManager.getConfiguredNetworks() != null) {
			// The configured list is fetched again on each pass and for each element, rather than
			// held in a local.
			for (int i = 0; i < wifiManager.getConfiguredNetworks().size(); i++) {
				WifiConfiguration wifi= wifiManager.getConfiguredNetworks().get(i);
				NSMeapLogger.e(wifi.toString());
			}
		}
		// 切换Wi-Fi开关状态
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}else {
			wifiManager.setWifiEnabled(true);
		}
		
	}

}
