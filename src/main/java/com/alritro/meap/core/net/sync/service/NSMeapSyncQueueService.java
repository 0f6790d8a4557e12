/*
 * Android service that takes sync-queue commands as start intents. For the enqueue action it reads
 * a serialized NSMeapHttpRequest from the "request" extra, wraps it in an
 * NSMeapSyncQueueHttpRequestTask with the intent's task name, weight and retry count, and adds it
 * to the task manager. The cancel action removes tasks by name, and any other action re-runs the
 * manager's init. The manager is obtained and initialized in onCreate, and binding is not
 * supported.
 */
package com.alritro.meap.core.net.sync.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.sync.task.NSMeapSyncQueueHttpRequestTask;
import com.alritro.meap.core.net.sync.task.NSMeapTaskObservable;
import com.alritro.meap.core.net.sync.task.NSMeapTaskSyncQueueManager;
import com.alritro.meap.core.util.NSMeapLogger;

public class NSMeapSyncQueueService extends Service {
	public final static String action = "com.alritro.meap.core.net.sync.service.NSMeapSyncQueueService";
	public final static String actioncancel = "com.alritro.meap.core.net.sync.service.cancel";
	public final static String SERVICESTARTACTION = "com.alritro.meap.core.net.sync.service.ServiceStartQueueService";
	private NSMeapTaskSyncQueueManager mTaskManager;
	/**
	 * Default retry count, used when the intent has no "count" extra.
	 */
	private final int count = 10;

	@Override
	public void onCreate() {
		super.onCreate();
		NSMeapLogger.d("NSMeapQueueService  service  onCreate");
		mTaskManager = NSMeapTaskSyncQueueManager.getInstance(getApplication());
		mTaskManager.init();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int starId) {
		super.onStart(intent, starId);
		NSMeapLogger.d("NSMeapQueueService  service  start");
		// A null intent is ignored.
		if (mTaskManager != null && intent != null) {
			// A new observable is made for each command; the task registers itself on it in its
			// constructor.
			NSMeapTaskObservable taskObservalble = new NSMeapTaskObservable();
			if (action.equals(intent.getAction())) {
				// A missing extra, or one that is not an NSMeapHttpRequest, drops the command
				// without a log entry.
				if (intent.getSerializableExtra("request") == null)
					return;
				if (!(intent.getSerializableExtra("request") instanceof NSMeapHttpRequest))
					return;
				NSMeapHttpRequest httpRequest = (NSMeapHttpRequest) intent.getSerializableExtra("request");
				NSMeapSyncQueueHttpRequestTask mHttpRequest = new NSMeapSyncQueueHttpRequestTask(
						getApplication(), taskObservalble, httpRequest);
				mHttpRequest.setSingletonName(intent.getStringExtra("taskName"));
				// Weight defaults to 1 when the extra is absent.
				mHttpRequest.setWeight(intent.getIntExtra("weight", 1));
				mHttpRequest.setTryAgainCount(intent.getIntExtra("count", count));
				mTaskManager.add(mHttpRequest);

			} else if (actioncancel.equals(intent.getAction())) {
				mTaskManager.removeByName(intent.getStringExtra("taskName"));
			} else {
				NSMeapLogger.d(" task manager  init-----");
				mTaskManager.init();

			}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
