/*
 * Shows a received push message as a status-bar notification titled with the URL's title
 * parameter. Tapping it starts the activity named by className with the extra from=notice,
 * clearing anything above it if it is already open. The notification plays the default sound and
 * cancels itself when tapped.
 */
package com.alritro.nest.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.message.NSMeapMessageCommand;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.rmad.R;

/**
 * 
 * 自定义的PushCommand，用于将消息显示为Notication
 * 
 */
public class NSMeapPushMessageCommand extends NSMeapMessageCommand {

	/**
	 * 将接收到的消息放入到状态栏中
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            URL地址
	 * @param className
	 *            需要跳转的完整的类名
	 */
	public static void addNotificaction(Context context, URL url,
			String className) {
		NSMeapLogger.i("接收到的消息：" + url);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 点击通知后启动className对应的界面
		Intent intentToStartByNoticaction = new Intent();
		intentToStartByNoticaction.setClassName(context, className);
		intentToStartByNoticaction.putExtra("from", "notice");
		intentToStartByNoticaction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 10 with FLAG_UPDATE_CURRENT means a later call for the same className
		// reuses the existing PendingIntent and refreshes its extras instead of creating another.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 10,
				intentToStartByNoticaction, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setAutoCancel(true)
				.setContentTitle(url.getParameter("title"))
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setWhen(System.currentTimeMillis()).build();
		// The fixed id 1 means each new message replaces the previous notification instead of
		// stacking beside it.
		nm.notify(1, notification);
	}
}
