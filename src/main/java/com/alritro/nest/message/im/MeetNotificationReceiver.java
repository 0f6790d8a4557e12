/*
 * Handles taps on meeting notifications. It first dismisses the notification whose id came with
 * the broadcast, then branches on the action. A join action collapses the notification shade,
 * checks that the attached meeting is still in progress, and passes it to the join confirmation;
 * otherwise it shows an "ended" toast. A message-list action brings the main screen forward with
 * extras that point it at notices.
 */
package com.alritro.nest.message.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvivex.betalksdk.meet.model.Meet;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.MessageNotificationController;
import com.alritro.nest.message.activity.JoinMeetActivity;
import com.alritro.rmad.R;

public class MeetNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The cancel runs before the action branches, so the notification is dismissed whatever
        // the action is; -1 is only the fallback when the extra holds no int.
        if (intent.hasExtra("extra_notification_id")) {
            int notificationId = intent.getIntExtra(
                    "extra_notification_id", -1);
            MessageNotificationController
                    .getInstance()
                    .cancelMeetNotificationWithID(context,
                            notificationId);
        }

        String action = intent.getAction();

        if (action.equals("com.alritro.rmad.ACTION_JOIN_MEET")) {
            if (intent.hasExtra("extra_meet")) {

                /*
                 * 关闭系统通知下拉栏，先关闭，后续功能操作不受影响。
                 */
                Intent closeNotification = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(closeNotification);

                Meet meet = intent
                        .getParcelableExtra("extra_meet");

                // A missing or finished meeting stops here with a toast, so confirm only ever
                // receives a meeting that is in progress.
                if (meet == null || !meet.isInProgress()) {
                    NSMeapToast.showToast(context, R.string.meet_ended);
                    return;
                }

                JoinMeetActivity.confirm(context, meet);
            }
        } else if (action.equals("com.alritro.rmad.ACTION_SHOW_MESSAGE_LIST")) {
            Intent intentMain = new Intent(context, MainActivity.class);
            intentMain.putExtra("from", "notice");
            intentMain.putExtra("to", "notice");
            // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP
            // finishes any activities above an existing MainActivity in that task.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentMain);
        }
    }
}
