/*
 * Runs a subclass's executeCommand and reports start, success or failure to the response listener
 * by posting to the main looper. On success the listener gets whatever getResponse returns after
 * the work. A RuntimeException is wrapped as a new response whose data is the exception. That
 * response is stored with setResponse and reported as a failure.
 */
package com.alritro.meap.core.mvc.command;

import android.os.Handler;
import android.os.Looper;

import com.alritro.meap.core.mvc.common.NSMeapIResponseListener;
import com.alritro.meap.core.mvc.common.NSMeapResponse;

/**
 * 命令基类：execute 在工作线程调用 executeCommand，结果经响应监听在主线程回调
 */
public abstract class NSMeapCommand extends NSMeapBaseCommand {

	/**
	 * A static handler bound to the main looper, so listener callbacks run on the main thread
	 * whichever thread calls execute.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	@Override
	public final void execute() {
		// Start is posted before the work, and posts to one looper run in order, so onStart always
		// precedes onSuccess or onFailure.
		notifyListener(0, null);
		try {
			executeCommand();
			notifyListener(1, getResponse());
		} catch (RuntimeException e) {
			NSMeapResponse response = new NSMeapResponse();
			response.setData(e);
			setResponse(response);
			notifyListener(2, response);
		}
	}

	protected abstract void executeCommand();

	/**
	 * 0 开始，1 成功，2 失败；成功与失败之后都回调 onFinish
	 */
	private void notifyListener(final int state, final NSMeapResponse response) {
		// The listener is read at each notification; when it is null nothing is posted at all.
		final NSMeapIResponseListener listener = getResponseListener();
		if (listener == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (state == 0) {
					listener.onStart();
				} else {
					if (state == 1) {
						listener.onSuccess(response);
					} else {
						listener.onFailure(response);
					}
					listener.onFinish();
				}
			}
		});
	}
}
