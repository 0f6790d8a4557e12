/*
 * Gives activities empty defaults for the framework callbacks, so a subclass overrides only the
 * ones it needs.
 */
package com.alritro.meap.core;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.alritro.meap.core.message.PortMessage;
import com.alritro.meap.core.mvc.common.NSMeapResponse;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

/**
 * 平台 Activity 基类(支持 support Fragment)，框架回调默认不做处理
 */
public class NSMeapActivity extends FragmentActivity implements NSMeapInterfaceActivity {

	@Override
	public void processData(NSMeapResponse dataResult) {
	}

	@Override
	public void preProcessData(NSMeapResponse dataResult) {
	}

	@Override
	public void onConnect(NSMeapNetWorkUtil.netType type) {
	}

	@Override
	public void onDisConnect() {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public boolean receiveMessage(PortMessage portMessage) {
		// false reports the message as not handled.
		return false;
	}

	@Override
	public boolean onStartActivityLockScreen() {
		// false: no lock screen is started.
		return false;
	}
}
