/*
 * A download command whose execution only writes one line to the error log. It reports priority 0,
 * asynchronous, null ids and never terminated. It hands back a listener whose callbacks all do
 * nothing.
 */
package com.alritro.meap.core.command.impl;

import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.mvc.common.NSMeapIResponseListener;
import com.alritro.meap.core.mvc.common.NSMeapResponse;
import com.alritro.meap.core.util.NSMeapLogger;

public class NSMeapSyncFileDownload extends NSMeapSyncCommand {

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
		NSMeapLogger.e("-file--executeCommand-------executeCommand");
	}

	@Override
	public NSMeapIResponseListener getResponseListener() {
		// A fresh listener with empty callbacks is made on every call, so responses for this
		// command are dropped.
		return new NSMeapIResponseListener() {
			
			@Override
			public void onSuccess(NSMeapResponse response) {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onRuning(NSMeapResponse response) {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(NSMeapResponse response) {
				
			}
		};
	}

	/**
	 * The abort flag is discarded, so isTerminated still returns false.
	 */
	@Override
	public void setTerminated(boolean abort) {
		
	}

	@Override
	public boolean isTerminated() {
		return false;
	}



}
