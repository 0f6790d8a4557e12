package com.belrazo.binder.ui.meet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process running while a meet is on: started with START_MEET when the meet
 * starts, it stops itself on END_MEET.
 */
public class MeetService extends Service {
    static final String ACTION_START_MEET = "belrazo.intent.action.START_MEET";
    static final String ACTION_END_MEET = "belrazo.intent.action.END_MEET";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_END_MEET.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }
}
