/*
 * A command whose run only writes one line to the info log. It reports priority 0, asynchronous,
 * null for both ids and never terminated. Its listener logs the name of each callback it receives.
 */
package com.alritro.meap.core.command.impl;

import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.mvc.common.NSMeapIResponseListener;
import com.alritro.meap.core.mvc.common.NSMeapResponse;
import com.alritro.meap.core.util.NSMeapLogger;

public class NSMeapSyncCommandDaiban extends NSMeapSyncCommand {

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
		NSMeapLogger.i("-file--executeCommand-------executeCommand");
	}

	@Override
	public NSMeapIResponseListener getResponseListener() {
		// A new listener is built on every call, so no state carries between calls; each callback
		// only writes its own name to the info log.
		return new NSMeapIResponseListener() {

			@Override
			public void onSuccess(NSMeapResponse response) {
				NSMeapLogger.i("onSuccess");

			}

			@Override
			public void onStart() {
				NSMeapLogger.i("onStart");
			}

			@Override
			public void onRuning(NSMeapResponse response) {
				NSMeapLogger.i("onRuning");
			}

			@Override
			public void onFinish() {
				NSMeapLogger.i("onFinish");
			}

			@Override
			public void onFailure(NSMeapResponse response) {
				NSMeapLogger.i("onFailure");
			}
		};
	}

	@Override
	public void setTerminated(boolean abort) {

	}

	@Override
	public boolean isTerminated() {
		return false;
	}

}
