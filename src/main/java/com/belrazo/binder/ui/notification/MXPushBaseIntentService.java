package com.belrazo.binder.ui.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The base of the app's push service: each push that MXRemoteNotificationService hands on comes to
 * onMessage.
 */
public abstract class MXPushBaseIntentService extends IntentService {

    public MXPushBaseIntentService() {
        super("MXPushIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }
}
