package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belrazo.util.Log;

/**
 * The push service started by ApplicationDelegate.startRemoteService. It keeps the app's intent
 * service and the chat server's domains; a push that reaches it (an intent with "action_loc_key") is
 * handed, with its extras, to that intent service. The vendor's push connection itself can't be had
 * here: pushes come in as intents.
 */
public class MXRemoteNotificationService extends Service {
    private static final String TAG = "MXRemoteNotificationService";

    // Kept for the service's process: a push started as a new command finds the settings of the start.
    private static String intentServiceClass;
    private static String baseDomain;

    private final IRemoteNotificationService.Stub binder = new IRemoteNotificationService.Stub() {
        @Override
        public void setBinder(IBinder appBinder) {
            Log.d(TAG, "setBinder(), app binder = {}", appBinder);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        readSettings(intent);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            readSettings(intent);
            if (intent.hasExtra("action_loc_key") && !TextUtils.isEmpty(intentServiceClass)) {
                Intent push = new Intent(intent);
                push.setComponent(new ComponentName(getPackageName(), intentServiceClass));
                push.setAction(null);
                startService(push);
            }
        }
        return START_STICKY;
    }

    private void readSettings(Intent intent) {
        if (intent == null) {
            return;
        }
        String className = intent.getStringExtra("belrazo.push.intentservice");
        if (!TextUtils.isEmpty(className)) {
            intentServiceClass = className;
        }
        String domain = intent.getStringExtra("belrazo.push.base_domain");
        if (domain == null) {
            domain = intent.getStringExtra("belrazo.push.https_domain");
        }
        if (domain != null) {
            baseDomain = domain;
            Log.d(TAG, "push domain = {}", baseDomain);
        }
    }
}
