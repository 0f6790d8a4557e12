/*
 * Plain stand-in for the HPNS push client's SDK entry (the push engine and its native libhpe cannot be
 * had): onRegister() answers at once with the registration broadcast the engine sends, carrying this
 * device's id; startService() starts nothing.
 */
package com.torlazo.hpe;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SDK {

    public static final String ACTION_REGISTRATION = "com.nq.hpns.android.intent.REGISTRATION";

    public static void onRegister(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", "pn" + (id == null ? "0" : id));
        intent.putExtra("code", 0);
        context.sendBroadcast(intent);
    }

    public static void startService(Context context) {
    }
}
