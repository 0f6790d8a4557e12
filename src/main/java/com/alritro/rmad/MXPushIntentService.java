/*
 * Forwards each pushed message intent, together with the application, to
 * ImUtils.getInstance().sendBetalkNotification.
 */
package com.alritro.rmad;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.notification.MXPushBaseIntentService;
import com.alritro.nest.message.im.ImUtils;

public class MXPushIntentService extends MXPushBaseIntentService {
    @Override
    protected void onMessage(Context context, Intent intent) {
        ImUtils.getInstance().sendBetalkNotification(intent, getApplication());
    }
}
