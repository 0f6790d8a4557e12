/*
 * Starts the package installer when a DownloadManager download finishes, but only for the download
 * ID saved under "plato" in the "downloadplato" preferences, so other apps' downloads are ignored.
 */
package com.alritro.nest.market;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class SDownLoadBroadcastReceiver extends BroadcastReceiver {
    public static String DOWNLOADP_LATO = "downloadplato";
    public static String PLATO = "plato";

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults differ (-1 here, 0 for the stored ID), so a missing extra never matches a
        // missing preference.
        long myDwonloadID = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences sPreferences = context.getSharedPreferences( //判断是否当前是否频道时下载的
                DOWNLOADP_LATO, 0);
        long refernece = sPreferences.getLong(PLATO, 0);
        if (refernece == myDwonloadID) {
            String serviceString = Context.DOWNLOAD_SERVICE;
            DownloadManager dManager = (DownloadManager) context
                    .getSystemService(serviceString);
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
            // null unless the download succeeded: a failed one has nothing to install
            if (downloadFileUri == null) {
                return;
            }
            install.setDataAndType(downloadFileUri,
                    "application/vnd.android.package-archive");
            // Required because a receiver's context is not an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }

}
