/*
 * Posts one status-bar notification when the properties config allows it. The config supplies the
 * on/off switch, the drawable name for the small icon and the activity class to open on tap, and
 * each has a fallback. sendNotication is the only entry point, and the given title is used as both
 * the heading and the body text.
 */
package com.alritro.meap.core.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alritro.meap.core.NSMeapActivity;
import com.alritro.meap.core.util.config.NSMeapPropertiesConfig;

/**   
 * @Description : 创建本地通知通知栏
 */
public class NSMeapNotication {

    private final int ID = 0x000000;
    
    /**
     * 构造函数
     */
    public NSMeapNotication() {
    }
    
    /**
     * 发送通知通知栏的通知
     * @param context 上下文
     * @param title 显示的标题，同时作为显示的内容
     * @param content 通知内容（未使用）
     */
    public void sendNotication(Context context, String title, String content) {

        NSMeapPropertiesConfig nsMeapPropertiesConfig = NSMeapPropertiesConfig.getPropertiesConfig(context);
        // Defaults to true, so notifications show unless the config key is set to false.
        boolean isSHow = nsMeapPropertiesConfig.getBoolean("meap_notication_show", true);
        if (isSHow) { // 开启通过
            Class clazz = null;
            // 1.获取NotificationManager  
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
            // 2.通知时间  
            long when = System.currentTimeMillis();
            // 3.定义下拉通知栏时要展现的内容信息  
            String iconLauncher = nsMeapPropertiesConfig.getString("meap_notication_icon", "icon_laucher"); // 自定义的属性文件获取
            // getIdentifier returns 0 when the app package has no drawable with that name, for
            // example when no "icon_laucher" resource exists; the check below then switches to a
            // system icon.
            int icon = context.getResources().getIdentifier(iconLauncher, "drawable", context.getPackageName());
            if (icon == 0) {
                icon = android.R.drawable.ic_secure;
            }
            // Expects a fully qualified class name; when the key is absent, taps open
            // NSMeapActivity.
            String messageType = nsMeapPropertiesConfig.getString("meap_notication_main_class", NSMeapActivity.class.getName());
            
            try {
                // If the configured name cannot be loaded, the catch falls back to NSMeapActivity
                // so the tap intent always has a target class.
                clazz = Class.forName(messageType);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                clazz = NSMeapActivity.class;
            }
            
            Intent notificationIntent = new Intent(context, clazz);  
            // Request code 0 with no flags; tapping the notification fires this intent to start
            // clazz.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);  
    
      
            Notification.Builder builder = new Notification.Builder(context);  
            // Auto-cancel removes the notification once it is tapped, and only the default sound
            // is requested, with no vibration or light defaults.
            builder.setAutoCancel(true)  
            // 设置通知被点击一次是否自动取消  
            .setContentTitle(title)  
            .setContentIntent(contentIntent)  
            .setSmallIcon(icon)  
            .setDefaults(Notification.DEFAULT_SOUND)  
            .setWhen(when);  
    
            builder.setContentText(title);  
            // The notification is then posted under the fixed id 1, so a later call replaces the
            // one already shown instead of adding another.
            Notification notification = builder.build();  
            // 5.创建通知&发送通知  
            //    参数一唯一的通知标识；参数二通知消息
            ((NotificationManager) context  
                    .getSystemService(Context.NOTIFICATION_SERVICE)).notify(1,  
                    notification);  
        }
        
    }
    
}
