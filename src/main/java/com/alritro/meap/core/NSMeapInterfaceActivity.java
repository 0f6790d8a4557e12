/*
 * Contract that framework activities fulfil so the application can deliver command responses,
 * network connect and disconnect events and port messages to them, finish them, reach the
 * underlying Activity, and ask whether they handle the lock screen themselves.
 */
package com.alritro.meap.core;

import android.app.Activity;

import com.alritro.meap.core.message.PortMessage;
import com.alritro.meap.core.mvc.common.NSMeapResponse;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

public interface NSMeapInterfaceActivity {

	public void processData(NSMeapResponse dataResult);

	public void preProcessData(NSMeapResponse dataResult);

	public void onConnect(NSMeapNetWorkUtil.netType type);

	public void onDisConnect();

	public void finish();
	
	public Activity getActivity();

	public boolean receiveMessage(PortMessage portMessage);
	
	/**
	 * 启动锁屏Activity,.
	 */
	public boolean onStartActivityLockScreen();

}
