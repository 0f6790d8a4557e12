/*
 * Posts two kinds of system notification and one in-app popup. Messages go into a single
 * inbox-style notification that collects lines until it is tapped or cleared. Each meeting
 * invitation gets its own notification with join and ignore buttons. The popup over the current
 * activity shows one invitation, or a count once several have arrived. One lazily created instance
 * holds the shared state: the message list, a map from meeting ID to notification ID, the current
 * popup and its counter.
 */
package com.alritro.nest.message;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.meet.model.Meet;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageNotificationController {

    /**
     * Actions sent by the meeting buttons and the popup; nothing in this class registers for these
     * three.
     */
    public static final String ACTION_JOIN_MEET = "com.alritro.rmad.ACTION_JOIN_MEET";
    public static final String ACTION_IGNORE_MEET = "com.alritro.rmad.ACTION_IGNORE_MEET";
    public static final String ACTION_SHOW_MESSAGE_LIST = "com.alritro.rmad.ACTION_SHOW_MESSAGE_LIST";
    public static final String EXTRA_MEET = "extra_meet";
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";

    /**
     * ID of the one inbox notification; each new message replaces it with a rebuilt version
     * holding every line so far.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Action used by both the delete and the content intent of the inbox notification, so the
     * receiver handles a swipe and a tap alike.
     */
    private static final String MESSAGE_NOTIFICATION_BROADCAST = "MessageNotificationBroadcast";

    //auto dismiss notification window after this time
    private static final int DISMISS_NOTIFICATION_DELAY = 15 * 1000;

    private static MessageNotificationController mNotificationController;

    /**
     * Maps each meeting ID to the notification ID used for it (the Meet's hashCode), so the
     * notification can later be cancelled by meeting.
     */
    private HashMap<String, Integer> mMeetsMap = new HashMap<>();

    private PopupWindow mMeetNotificationWindow;

    private NotificationWindowCallback mDismissCallback = new NotificationWindowCallback();

    /**
     * Lines shown in the inbox notification, emptied by cancelNotification; a size of zero also
     * tells sendNotification to register the receiver.
     */
    private ArrayList<String> mMessageList = new ArrayList<>();

    private MessageNotificationReceiver mNotificationReceiver = new MessageNotificationReceiver();

    private boolean mDismissedDueToNewWindow = false; //prevent multi notification incorrect count

    /**
     * Invitations popped up since the last dismissal that was not a replacement; below two selects
     * the single layout, two or more the counter layout.
     */
    private int mMeetNotificationCount;

    /**
     * The synchronized method keeps two threads from each creating an instance.
     */
    public static synchronized MessageNotificationController getInstance() {
        if (mNotificationController == null) {
            mNotificationController = new MessageNotificationController();
        }
        return mNotificationController;
    }

    /**
     * After the list is cleared, the next message starts a new notification with one line and
     * registers the receiver again.
     */
    public void cancelNotification(Context ctx) {
        NotificationManager manager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        mMessageList.clear();
    }

    public void sendNotification(Context ctx, String msg, Intent jumpIntent) {

        // When news notifications are off in preferences, the message is dropped and never added
        // to the list.
        if (!SharePreferenceUtil.getInstance(ctx).isNewsNotify()) {
            NSMeapLogger.i("Notification is turned off by the user");
            return;
        }

        // Registers only for the first line of a batch; the receiver unregisters itself after it
        // fires, and the list is cleared at that time.
        if (mMessageList.size() == 0) {
            ctx.registerReceiver(mNotificationReceiver,
                    new IntentFilter(MESSAGE_NOTIFICATION_BROADCAST));
        }
        mMessageList.add(msg);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Every line is added again on each call, so a third message gives a notification with
        // three lines and a title formatted with 3.
        for (String m : mMessageList) {
            inboxStyle.addLine(m);
        }
        Intent intent_dismiss = new Intent(MESSAGE_NOTIFICATION_BROADCAST);
        // Request code 1 here and 0 for the content broadcast keep the two PendingIntents apart,
        // since both use one action and extras are not compared when matching; FLAG_CANCEL_CURRENT
        // replaces any earlier one.
        PendingIntent pendingIntent_dismiss = PendingIntent.getBroadcast(
                ctx, 1, intent_dismiss, PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent pendingIntent;

        Intent intent_jump = new Intent(MESSAGE_NOTIFICATION_BROADCAST);
        // With one message, a tap opens the caller's jumpIntent; with more, it opens MainActivity
        // with "notice" in the from and to extras.
        if (mMessageList.size() == 1) {
            //get the real jump activity
            pendingIntent = PendingIntent.getActivity(ctx, 10,
                    jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            //jump to message list
            Intent listIntent = new Intent(ctx, MainActivity.class);
            listIntent.putExtra("from", "notice");
            listIntent.putExtra("to", "notice");
            listIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(
                    ctx, 10, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // put jump activity in intent extras
        Bundle extras = new Bundle();
        // The activity PendingIntent rides inside the broadcast so the receiver can clear the list
        // and unregister before launching it.
        extras.putParcelable("PendingIntent", pendingIntent);
        intent_jump.putExtras(extras);
        PendingIntent pending_jump = PendingIntent.getBroadcast(ctx, 0,
                intent_jump, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                ctx);
        builder.setSmallIcon(R.drawable.icon_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(
                        ctx.getResources(), R.drawable.icon_notification_big))
                .setAutoCancel(true)
                .setContentTitle(ctx.getString(R.string.notification_title, mMessageList.size()))
                .setWhen(System.currentTimeMillis()).setStyle(inboxStyle)
                .setDeleteIntent(pendingIntent_dismiss)
                .setContentIntent(pending_jump);

        boolean useSound = SharePreferenceUtil.getInstance(ctx).soundOrNot();
        boolean useShake = SharePreferenceUtil.getInstance(ctx).shakeOrNot();
        // Maps the two preferences to default flags: both gives sound and vibration, neither gives
        // 0, which leaves the notification silent and still.
        if (useSound && useShake) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (useSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (useShake) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(0);
        }

        Notification n = builder.build();
        NotificationManager notManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notManager.notify(NOTIFICATION_ID, n);
    }

    public void sendMeetHeadsUpNotification(final Context ctx, final Meet meet) {
        // The hash code serves as both notification ID and request code, so each meeting gets its
        // own notification and its own PendingIntents.
        final int meetNotificationId = meet.hashCode();
        final RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
                R.layout.meet_notification_layout);
        final RemoteViews bigContentView = new RemoteViews(ctx.getPackageName(),
                R.layout.meet_notification_layout_big);

        // When the callback completes with a non-empty path, the file is decoded, cropped to a
        // circle and set on both views.
        meet.getHost().fetchAvatar(new ApiCallback<String>() {
            @Override
            public void onCompleted(String path) {
                NSMeapLogger.i("Fetch avatar complete, path= " + path);
                if (!TextUtils.isEmpty(path)) {
                    contentView.setImageViewBitmap(R.id.meet_notification_icon,
                            ImageUtils.getCircleBitmap(BitmapFactory.decodeFile(path)));
                    bigContentView.setImageViewBitmap(R.id.meet_notification_icon,
                            ImageUtils.getCircleBitmap(BitmapFactory.decodeFile(path)));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                NSMeapLogger.e("Fetch avatar fail, errorCode= " + errorCode
                        + ",errorMsg= " + errorMsg);
            }
        });
        SpannableString title = AppUtil.getMeetInvitationTitle(ctx, meet);
        contentView.setTextViewText(R.id.meet_notification_title, title);
        bigContentView.setTextViewText(R.id.meet_notification_title, title);

        // Used for the button and also as the delete intent, so swiping the notification away
        // sends the same ignore broadcast.
        Intent ignore = new Intent(ACTION_IGNORE_MEET);
        ignore.putExtra(EXTRA_NOTIFICATION_ID, meetNotificationId);
        PendingIntent pendIgnore = PendingIntent.getBroadcast(
                ctx, meetNotificationId, ignore, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.meet_notification_ignore_btn, pendIgnore);
        bigContentView.setOnClickPendingIntent(R.id.meet_notification_ignore_btn, pendIgnore);

        Intent join = new Intent(ACTION_JOIN_MEET);
        join.putExtra(EXTRA_NOTIFICATION_ID, meetNotificationId);
        join.putExtra(EXTRA_MEET, meet);
        // Join and ignore share the request code but differ in action, so they stay separate
        // PendingIntents.
        PendingIntent pendJoin = PendingIntent.getBroadcast(
                ctx, meetNotificationId, join, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.meet_notification_join_btn, pendJoin);
        bigContentView.setOnClickPendingIntent(R.id.meet_notification_join_btn, pendJoin);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        // Maximum priority plus the custom heads-up view let the invitation show as a heads-up
        // banner where the system supports it.
        builder.setSmallIcon(R.drawable.icon_notification_small)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_MAX)
                .setDeleteIntent(pendIgnore)
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView)
                .setCustomHeadsUpContentView(bigContentView);

        boolean useSound = SharePreferenceUtil.getInstance(ctx).soundOrNot();
        boolean useShake = SharePreferenceUtil.getInstance(ctx).shakeOrNot();
        if (useSound && useShake) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (useSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (useShake) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(0);
        }

        Notification n = builder.build();
        // Recorded before posting so cancelMeetNotification can find the ID later.
        mMeetsMap.put(meet.getID(), meetNotificationId);
        NotificationManagerCompat.from(ctx).notify(meetNotificationId, n);
    }

    public void cancelMeetNotification(Context ctx, Meet meet) {
        // A meeting missing from the map is ignored, popup included; otherwise the popup is closed
        // whichever meeting it shows.
        if (mMeetsMap.containsKey(meet.getID())) {
            int id = mMeetsMap.get(meet.getID());
            NotificationManagerCompat.from(ctx).cancel(id);
            mMeetsMap.remove(meet.getID());

            dismissMeetNotificationWindow();
        }
    }

    /**
     * Unlike cancelMeetNotification, this always cancels and closes the popup, then drops one map
     * entry whose value equals the ID, if there is one.
     */
    public void cancelMeetNotificationWithID(Context ctx, int id) {
        NotificationManagerCompat.from(ctx).cancel(id);

        dismissMeetNotificationWindow();
        if (mMeetsMap.containsValue(id)) {
            mMeetsMap.values().remove(id);
        }
    }

    public void popupMeetNotificationWindow(final Context ctx, final Meet meet) {
        // Counted before the activity checks, so an invitation that cannot be shown still raises
        // the number the next popup displays.
        ++mMeetNotificationCount;

        Activity currentActivity = AppManager.getAppManager().currentActivity();
        if (currentActivity == null) {
            NSMeapLogger.d("show notification null activity");
            return;
        }
        if (currentActivity.isFinishing()) {
            NSMeapLogger.d("show notification finishing activity: " + currentActivity);
            return;
        }
        if (currentActivity.isDestroyed()) {
            NSMeapLogger.d("show notification destroyed activity: " + currentActivity);
            return;
        }
        NSMeapLogger.d("show notification at activity: " + currentActivity);

        // Marks a visible window as replaced so its dismiss listener keeps the count. Example:
        // with one popup showing, a second invitation makes the count 2, the old window closes
        // keeping 2, and the new one shows the counter layout.
        if (mMeetNotificationWindow != null && mMeetNotificationWindow.isShowing()) {
            mDismissedDueToNewWindow = true;
        }
        //dismiss old window first
        dismissMeetNotificationWindow();

        final View popupView = View.inflate(currentActivity,
                R.layout.meet_notification_layout_big, null);
        mMeetNotificationWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mMeetNotificationWindow.setContentView(popupView);
        mMeetNotificationWindow.setOutsideTouchable(true);
        mMeetNotificationWindow.setFocusable(true);
        mMeetNotificationWindow.setBackgroundDrawable(
                ctx.getResources().getDrawable(R.drawable.popup_shadow_bg_drawable));
        mMeetNotificationWindow.setAnimationStyle(R.style.PopupWindowUpAnimation);
        mMeetNotificationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissedDueToNewWindow) {
                    mDismissedDueToNewWindow = false;
                } else {
                    // Any other dismissal, such as a button, the timeout or an outside touch,
                    // resets the counter so the next invitation uses the single layout again.
                    mMeetNotificationCount = 0;
                }
                // Removes the pending auto-dismiss so the shared runnable cannot close a later
                // window early.
                mMeetNotificationWindow.getContentView().removeCallbacks(mDismissCallback);
            }
        });

        //global control
        View ignoreBtn = popupView.findViewById(R.id.meet_notification_ignore_btn);
        // Both ignore buttons only close the popup; the system notification and its map entry
        // stay.
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMeetNotificationWindow();
            }
        });
        View ignoreBtn_multi = popupView.findViewById(R.id.meet_multi_notification_ignore_btn);
        ignoreBtn_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMeetNotificationWindow();
            }
        });
        View checkBtn_multi = popupView.findViewById(R.id.meet_multi_notification_check_btn);
        checkBtn_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMeetNotificationWindow();
                // Closes the popup first, then asks for the message list through a broadcast.
                ctx.sendBroadcast(new Intent(ACTION_SHOW_MESSAGE_LIST));
            }
        });

        View single = mMeetNotificationWindow.getContentView()
                .findViewById(R.id.meet_notification_view);
        View multi = mMeetNotificationWindow.getContentView()
                .findViewById(R.id.multi_meet_notification_view);
        // The count has already been incremented, so a value of 1 is the first invitation since
        // the last reset.
        if (mMeetNotificationCount < 2) {
            //show one dialog
            single.setVisibility(View.VISIBLE);
            multi.setVisibility(View.GONE);

            final ImageView icon = (ImageView) single.findViewById(R.id.meet_notification_icon);
            meet.getHost().fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String path) {
                    NSMeapLogger.i("Fetch avatar complete, path= " + path);
                    if (!TextUtils.isEmpty(path)) {
                        icon.setImageBitmap(
                                ImageUtils.getCircleBitmap(BitmapFactory.decodeFile(path)));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    NSMeapLogger.e("Fetch avatar fail, errorCode= " + errorCode
                            + ",errorMsg= " + errorMsg);
                }
            });

            TextView title = (TextView) single.findViewById(R.id.meet_notification_title);
            title.setText(AppUtil.getMeetInvitationTitle(ctx, meet));

            View join = single.findViewById(R.id.meet_notification_join_btn);
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ACTION_JOIN_MEET);
                    intent.putExtra(EXTRA_MEET, meet);
                    ctx.sendBroadcast(intent);
                    // Sends the join broadcast without a notification ID, then
                    // cancelMeetNotification removes the system notification for this meeting and
                    // closes the popup.
                    cancelMeetNotification(ctx, meet);
                }
            });

        } else {
            // show multi dialog
            single.setVisibility(View.GONE);
            multi.setVisibility(View.VISIBLE);

            TextView title = (TextView) multi.findViewById(R.id.meet_multi_notification_title);
            title.setText(ctx.getResources().getString(
                    R.string.meet_multi_notification_text, mMeetNotificationCount));
        }

        // Offsetting by the status bar height places the popup just under the status bar at the
        // top of the screen.
        int padding = AppUtil.getStatusBarHeight(ctx);
        mMeetNotificationWindow.showAtLocation(currentActivity.getWindow().getDecorView(),
                Gravity.TOP, 0, padding);
        //auto dismiss after 15s
        mMeetNotificationWindow.getContentView().postDelayed(mDismissCallback,
                DISMISS_NOTIFICATION_DELAY);
    }

    /**
     * Does nothing when no window is showing; the field is set to null only after a showing window
     * is dismissed here.
     */
    private void dismissMeetNotificationWindow() {
        if (mMeetNotificationWindow != null && mMeetNotificationWindow.isShowing()) {
            mMeetNotificationWindow.dismiss();
            mMeetNotificationWindow = null;        }
    }

    private class MessageNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on both a tap and a swipe, and empties the list before any activity opens.
            cancelNotification(context);

            Parcelable parcelable = intent.getParcelableExtra("PendingIntent");
            // Only the content intent carries this extra, so a swipe just clears the list and
            // unregisters.
            if (parcelable != null && parcelable instanceof PendingIntent) {
                NSMeapLogger.d("Trigger pending intent");
                try {
                    ((PendingIntent) parcelable).send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

            // Pairs with the registration sendNotification makes for the first line of a batch.
            context.unregisterReceiver(mNotificationReceiver);
        }
    }

    /**
     * Posted on the popup's content view with the fifteen-second delay; it closes the window by
     * the same path as the ignore buttons.
     */
    private class NotificationWindowCallback implements Runnable {
        @Override
        public void run() {
            dismissMeetNotificationWindow();
        }
    }

}
