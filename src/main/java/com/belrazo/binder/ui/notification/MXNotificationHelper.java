package com.belrazo.binder.ui.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Reads the pushes of the chat server: a chat push carries "action_loc_key" and the chat's
 * "board_id", a meet push a key starting with "M" and the meet's "session_key"; the text to show is
 * in "alert" (or the arguments of the key in "action_loc_args").
 */
public class MXNotificationHelper {

    /**
     * Whether the intent is a push of the chat server that can be shown.
     */
    public static boolean preProcessMXNotification(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || TextUtils.isEmpty(extras.getString("action_loc_key"))) {
            return false;
        }
        return !TextUtils.isEmpty(extras.getString("board_id")) || !TextUtils.isEmpty(extras.getString("session_key"));
    }

    public static String getMXNotificationText(Context context, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return null;
        }
        String alert = extras.getString("alert");
        if (!TextUtils.isEmpty(alert)) {
            return alert;
        }
        String args = extras.getString("action_loc_args");
        return TextUtils.isEmpty(args) ? extras.getString("action_loc_key") : args;
    }

    /**
     * Removes the notifications of a chat when it is opened; they are posted with the binder id as tag.
     */
    public static void clearNotificationByBinderId(String binderId) {
        Context context = ApplicationDelegate.getContext();
        if (context == null || binderId == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(binderId, 0);
        }
    }
}
