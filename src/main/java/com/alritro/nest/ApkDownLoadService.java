/*
 * Downloads an update package through the system DownloadManager and installs it once it
 * completes. onStartCommand enqueues the request and records its id and file path in static fields
 * of DownLoadUtils, where an id of -1 means nothing is in progress. The receiver registered in
 * onCreate matches completion broadcasts against that id, checks the final status, starts the
 * install and stops the service; onDestroy unregisters it.
 */
package com.alritro.nest;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.DownLoadUtils;

import java.io.File;

/**
 * 应用更新包下载服务: 用系统 DownloadManager 下载 apk(地址为 extra DownLoadUtils.APK_DOWN_LOAD_URL), 下载完成后调起安装
 */
public class ApkDownLoadService extends Service {

	private DownloadManager mDownloadManager;
	private BroadcastReceiver mCompleteReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		mCompleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 when the broadcast carries no id, and that never matches.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (id != -1 && id == DownLoadUtils.downloadUpdateApkId) {
					// Cleared first, so the next start command is no longer treated as a download
					// in progress.
					DownLoadUtils.downloadUpdateApkId = -1;
					if (!TextUtils.isEmpty(DownLoadUtils.downloadUpdateApkFilePath) && isDownloadSuccessful(id)) {
						AppUtil.autoInstallApk(context, DownLoadUtils.downloadUpdateApkFilePath);
					}
					// Stops on both success and failure; unregistering happens in onDestroy.
					stopSelf();
				}
			}
		};
		// Receives completions of all downloads, and the id check discards the rest.
		registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private boolean isDownloadSuccessful(long id) {
		Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (c == null) {
			return false;
		}
		try {
			// False when the query finds no row, for example a download removed meanwhile, or when
			// the status is anything other than successful.
			return c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		} finally {
			c.close();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent may be null, and that is treated like a missing url.
		String url = intent == null ? null : intent.getStringExtra(DownLoadUtils.APK_DOWN_LOAD_URL);
		if (TextUtils.isEmpty(url)) {
			NSMeapLogger.e("ApkDownLoadService: no download url");
			return START_NOT_STICKY;
		}
		// 已有下载进行中时不重复下载
		if (DownLoadUtils.downloadUpdateApkId != -1) {
			// The service is not stopped here, because it must stay alive to catch the first
			// download's completion.
			return START_NOT_STICKY;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// Null when external storage is unavailable.
		if (dir == null) {
			NSMeapLogger.e("ApkDownLoadService: external storage unavailable");
			stopSelf();
			return START_NOT_STICKY;
		}
		// Always the same name, package name plus .apk, so each download replaces the last; the
		// old file is deleted so it is not left at the path recorded below.
		File apkFile = new File(dir, getPackageName() + ".apk");
		if (apkFile.exists()) {
			apkFile.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(apkFile));
		request.setMimeType("application/vnd.android.package-archive");
		// The system notification stays visible after the download finishes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The path is stored before enqueueing, so it is in place whenever the matching completion
		// arrives.
		DownLoadUtils.downloadUpdateApkFilePath = apkFile.getAbsolutePath();
		DownLoadUtils.downloadUpdateApkId = mDownloadManager.enqueue(request);
		// If the process dies, the static id and path are lost with it, and this code then does
		// not install the finished file.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCompleteReceiver != null) {
			unregisterReceiver(mCompleteReceiver);
			mCompleteReceiver = null;
		}
	}
}
