/*
 * Shows a version-update download in one notification with a fixed id, so each update replaces the
 * previous one. onStart resets the progress to 0%, and onLoading redraws only when the rounded
 * percentage rises by at least one. onStop, onSuccess and onFailure each replace the title with a
 * success or failure string.
 */
package com.alritro.nest.setting.Utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.NotificationCompat;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.rmad.R;

import java.text.NumberFormat;

/**
 * versionUpdate DownloadListener
 */
public class VersionUpdateDownloadListener implements
		DataTransferThread.NSMeapOnStateChangeListener {

	private final static int NOTIFY_ID = 5;
	/**
	 * The last percentage shown; onStart resets it so each download starts from 0.
	 */
	private int previousPercent;
	private Context mContext;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private NumberFormat mNumberFormat;

	public VersionUpdateDownloadListener(Context context) {
		// Only the application context is kept, so the listener does not hold the context passed
		// in.
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mNumberFormat = NumberFormat.getInstance();
		// 设置精确到小数点后2位  
		mNumberFormat.setMaximumFractionDigits(2);  
	}

	@Override
	public void onWaiting(String url) {
		NSMeapLogger.i("Version update onWaiting, url= " + url);
	}

	@Override
	public void onStart(String url, String fileToken) {
		NSMeapLogger.i("Version update onStart, url= " + url);
		mBuilder.setContentTitle(mContext.getString(R.string.begain_download));
		mBuilder.setContentText("0%");
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		// Enable the progress bar
		mBuilder.setProgress(100, 0, false);
		// The same NOTIFY_ID is used for every notify call, so this notification is later updated
		// in place rather than duplicated.
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		previousPercent = 0;
	}

	@Override
	public void onLoading(String url, int total, final int progress, int rate) {
		NSMeapLogger.i("Version update onLoading, url= " + url + ",total= "
				+ total + ",progress= " + progress);
		// The ratio is scaled and rounded to a whole percent. For example, 1234/5000 =
		// 0.2468, scaled to 24.68, gives 25.
		int percent = total > 0 ? Math.round(progress * 100f / total) : 0;
		// Redrawing only on whole-percent steps limits notify calls to about a hundred per
		// download. When total is zero or less, percent stays 0 and the notification stays at its
		// onStart state.
		if (percent - previousPercent >= 1){
			// Update Notification
			mBuilder.setContentText(percent + "%");
			mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
			mBuilder.setProgress(100, percent, false);
			mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
			previousPercent = percent;
		}
	}

	@Override
	public void onStop(String url) {
		NSMeapLogger.i("Version update onStop, url= " + url);
		// A stopped download is shown with the same failure title as onFailure.
		mBuilder.setContentTitle(mContext.getString(R.string.down_fail));
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	@Override
	public void onSuccess(String url, String filePath, String fileToken) {
		NSMeapLogger.i("Version update onSuccess, url= " + url
				+ ",filePath= " + filePath);
		mBuilder.setContentTitle(mContext.getString(R.string.down_sucess));
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	@Override
	public void onFailure(String url, String error) {
		NSMeapLogger.i("Version update onFailure, url= " + url);
		mBuilder.setContentTitle(mContext.getString(R.string.down_fail));
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}
}
