/*
 * Starts the APK download service and posts a notification for it; a lazily created shared
 * instance also offers a helper that deletes plain files inside a directory. showNotification is
 * static and builds an explicit intent with the download URL as an extra before starting
 * ApkDownLoadService. It then posts one notification that cancels itself when tapped.
 */
package com.alritro.nest.utils;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.ApkDownLoadService;

import java.io.File;

public class DownLoadUtils {

    /**
     * Extra key under which showNotification puts the APK URL into the service intent.
     */
    public static final String APK_DOWN_LOAD_URL       = "downLoadUrl";
    private static final String APK_DOWN_LOAD_ACTION   = "com.alritro.rmad.apk_down_load.action";

    public static long downloadUpdateApkId = -1;                     // 更新包文件id
    public static String downloadUpdateApkFilePath ;

    private boolean flag = false;

    DownloadManager mDownLoadManager;
    private int progress;
    private int bytesDownload;
    private int bytesTotal;

    private DownLoadUtils(){

    }

    /**
     * Holder idiom: the instance is built only when getInstance first touches this class, and
     * class initialization makes that happen once per class loader.
     */
    private static class DownLoadUtilsHolder{
        private static final DownLoadUtils downLoadUtils = new DownLoadUtils();
    }

    public static DownLoadUtils getInstance(){
        return DownLoadUtilsHolder.downLoadUtils;
    }



    /**
     * Deletes only the regular files directly inside mFilePath, leaving subdirectories and their
     * contents in place; if the path is not a readable directory, listFiles returns null and
     * nothing is deleted.
     */
    private void deleteApkFile(String mFilePath){
        File file = new File(mFilePath);
        try {
            File[] files = file.listFiles();
            if (null != files && files.length > 0) {
                for(int i=0;i<files.length;i++){
                    if (files[i].isFile() && files[i].exists()) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
           NSMeapLogger.e("下载目录为空");
        }
    }

    /**
     * 启动下载服务，并显示notification
     */
    public static void showNotification(Context context, String content, String apkUrl) {
        Intent myIntent = new Intent(context, ApkDownLoadService.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra(APK_DOWN_LOAD_URL, apkUrl);
        myIntent.setAction(APK_DOWN_LOAD_ACTION);
        // Restricting the intent to this app's own package keeps it from resolving to a component
        // in another app.
        myIntent.setPackage(context.getPackageName());
        int smallicon = context.getApplicationInfo().icon;
        Notification notify = new NotificationCompat.Builder(context).setContentText(content).
                setSmallIcon(smallicon)
                .build();
        context.startService(myIntent);
        // The flag is set on the built Notification's flags field rather than through the builder.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so each call replaces the notification posted by the previous call.
        nm.notify(0, notify);
    }
}
