/*
 * A started service that only records the "isPad" boolean from each start intent, defaulting to
 * false and keeping the last value received. It cannot be bound and is not restarted after being
 * killed.
 */
package com.alritro.nest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动/登录后开启的对话框服务, 记录设备是否为平板(extra "isPad")
 */
public class DialogService extends Service {

	private boolean isPad = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			isPad = intent.getBooleanExtra("isPad", false);
		}
		return START_NOT_STICKY;
	}
}
