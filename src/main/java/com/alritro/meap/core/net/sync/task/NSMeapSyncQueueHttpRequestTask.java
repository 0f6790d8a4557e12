/*
 * Queue task that sends one NSMeapHttpRequest synchronously through NSMeapHttpClient.SyncPost.
 * cacheData always returns null, so each run calls obtainData, which performs the request. The
 * finish listener set in the constructor turns a Message result into a broadcast limited to this
 * app's package, with action NSMeapTaskSyncQueueManager.action, the task id, and either kind 1
 * with "json" or kind 2 with "error". A result that is not a Message, such as an exception, sends
 * no broadcast.
 */
package com.alritro.meap.core.net.sync.task;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.Serializable;

public class NSMeapSyncQueueHttpRequestTask extends AbstractNSMeapTask
		implements Serializable {

	String debug = getClass().getSimpleName();
	protected Thread thread;
	private Context mContext;

	private static final long serialVersionUID = 1L;

	public NSMeapSyncQueueHttpRequestTask(Context context,
			NSMeapTaskObservable taskObservalble, NSMeapHttpRequest request) {
		super(context, taskObservalble, request);
		this.mContext = context;
		thread = this.getThread();
		setOnFinishListen(new OnFinishListen() {

			private static final long serialVersionUID = 1L;

			public Boolean OnFinish(int taskID, Object result) { // 需要实现OnFinish接口
				NSMeapLogger.d("taskID" + taskID + "data=thhprequest="
						+ result.toString());
				if (!(result instanceof Message))
					return null;
				// Execute sets FINSH before calling this listener; on run's exception path the
				// status is still TREATEDING, so nothing is sent.
				if (!(status == FINSH))
					return null;

				Intent intent = new Intent();
				intent.setAction(NSMeapTaskSyncQueueManager.action);
				intent.putExtra("taskId", taskID);
				Message str = (Message) result;
				// Code 200 with a String body sends it as is; code 200 with any other body is cast
				// to NSMeapHttpResponse and its response bean is serialized; code 100 expects a
				// String.
				if (str.what == 200 && str.obj instanceof String) {
					String jsonstr = (String) str.obj;
					intent.putExtra("json", jsonstr);
				} else if (str.what == 200) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) str.obj;
					intent.putExtra("json", response.getBody().getResponseBean().toJson());
				} else if (str.what == 100) {
					String jsonstr = (String) str.obj;
					intent.putExtra("json", jsonstr);

				} else {
					// Any other code sends kind 2 with the Message's string form as the error.
					intent = new Intent();
					intent.setAction(NSMeapTaskSyncQueueManager.action);
					intent.putExtra("taskId", taskID);
					intent.putExtra("kind", 2);
					intent.putExtra("error", result.toString());
					// FLAG_INCLUDE_STOPPED_PACKAGES together with setPackage sends the broadcast
					// only to this application's own package, even when that package is stopped.
					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
					return null;
				}
				intent.putExtra("kind", 1);
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);

				return null;
			}

		});
	}

	@Override
	public void shutDownExecute() {
		// The thread is interrupted only while it is still alive.
		if (thread != null) {
			if (thread.isAlive() == true) {
				thread.interrupt();
			} else
				thread.isInterrupted();
		}

	}

	/**
	 * Never throws: it returns the Message, the Message's obj for code 505, or the caught
	 * exception, and the finish listener sorts these by type.
	 */
	public Object httpRequest(NSMeapHttpRequest mRequest) {
		Object obj = null;
		NSMeapHttpClient client;
		try {
			client = new NSMeapHttpClient(mContext);
			Message msg = client.SyncPost(mRequest);
			// SyncPost reports a failure as what 505 with its exception
			obj = msg.what == 505 ? msg.obj : msg;
		} catch (Exception e) {
			obj = e;
		}
		return obj;
	}

	@Override
	public Object cacheData(Object work) {
		return null;
	}

	@Override
	public Object obtainData(Object work, NSMeapHttpRequest httpRequest)
			throws Exception {
		NSMeapLogger.d("httpRequest.getjson=="+httpRequest.getDataBean().toJson());
		NSMeapLogger.d("httpRequest,body.getjson=="+httpRequest.getBody().getDataBean().toJson());
		work = httpRequest(httpRequest);
		return work;
	}

}
