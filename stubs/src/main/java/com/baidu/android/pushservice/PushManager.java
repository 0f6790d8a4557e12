/*
 * Plain stand-in for the Baidu push SDK (a push provider that cannot be had): startWork() binds at once and
 * delivers the bind result to the app's FrontiaPushMessageReceiver; no messages arrive from outside.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, apiKey == null || apiKey.length() == 0 ? 30600 : 0);
        intent.putExtra("appid", apiKey);
        intent.putExtra("user_id", "bd" + (id == null ? "0" : id));
        intent.putExtra("channel_id", "1");
        intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }
}
