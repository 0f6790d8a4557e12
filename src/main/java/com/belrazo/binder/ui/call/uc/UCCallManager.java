/*
 * Process-wide singleton that connects the call SDK to the UI. After initialize registers it with
 * CallProviderImpl, each received or updated call is re-posted on the default EventBus as a
 * CallEvent, and updated outgoing calls that end unanswered, declined or cancelled raise a system
 * notification. It also holds the current CallSession, listens to it, and re-posts the session's
 * changes as CallSessionEvents, hiding the floating window where needed. The floating window
 * manager is built in the constructor, and a click on that window reopens the call screen for the
 * held session.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.billing.CallFloatingViewMgr;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk2.call.CallProvider;
import com.belrazo.sdk2.call.impl.CallProviderImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UCCallManager implements CallFloatingView.OnFloatingViewListener, CallProvider.OnCallsListener, CallSession.OnCallSessionListener {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile UCCallManager instance;

    private static final String TAG = UCCallManager.class.getSimpleName();

    /**
     * Created when the class is initialized, so it posts to the looper of the thread that first
     * uses UCCallManager; missed-call notifications run through it.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Stored for callers and reset to 0 when the call session ends.
     */
    private int callbackHash;
    private CallSession callSession;
    /**
     * Volatile, so a ringing call set on one thread is seen by readers on another.
     */
    private volatile Call lastRingCall;
    /**
     * Set by the UI, for example cleared by UCCallFragment.switchToFloating; isCallActive also
     * counts a live session.
     */
    private boolean callActive;

    private CallFloatingViewMgr floatViewMgr;

    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    /**
     * Returns the singleton instance
     */
    public static UCCallManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two managers.
        if (instance == null) {
            synchronized (UCCallManager.class) {
                if (instance == null) {
                    instance = new UCCallManager();
                }
            }
        }
        return instance;
    }

    private UCCallManager() {
        // The manager passes itself as the floating view listener, so clicks on the window reach
        // onFloatingViewClick.
        floatViewMgr = CallFloatingViewMgr.createInstance(this);
    }

    public boolean isCallActive() {
        // True if the flag is set or if a session exists and reports itself live; a live session
        // alone is enough, even after the flag was cleared.
        return (callActive || isCallSessionLive());
    }

    private boolean isCallSessionLive() {
        return (callSession != null && callSession.isLive());
    }

    public void setCallActive(boolean active) {
        callActive = active;
    }

    public Call getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(Call ringingCall) {
        Log.i(TAG, "setLastRingCall: call={}", ringingCall);
        this.lastRingCall = ringingCall;
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * OnFloatingViewListener
     */
    @Override
    public void onFloatingViewCreated() {}

    @Override
    public void onFloatingViewClick() {
        Log.i(TAG, "onFloatingViewClick");

        // The floating window is removed before the full call screen opens; with no session, only
        // the removal happens.
        hideFloatWindow();
        openCallScreen();
    }

    @Override
    public void onFloatingViewDestroyed() {}

    /**
     * ---------------------------------------------------------------------------------------------
     * call session methods
     */

    public CallSession getCallSession() {
        return callSession;
    }

    public void setCallSession(CallSession session) {
        // A non-null session gets this manager as its listener; a null only clears the field.
        this.callSession = session;

        // register callback for call session events
        if (this.callSession != null) {
            this.callSession.setOnCallSessionListener(this);
        }
    }

    /**
     * to show the floating window
     */
    public void showFloatWindow(Activity activity, Bundle args) {
        floatViewMgr.showFloatView(activity, args);
    }

    /**
     * to hide the floating window
     */
    public void hideFloatWindow() {
        floatViewMgr.destroyFloatView();
    }

    public void initialize() {
        // Call and update callbacks reach this manager only after this registration; cleanup
        // detaches the listener again.
        CallProviderImpl.getInstance().setOnCallsListener(this);
    }

    public void cleanup() {
        CallProviderImpl.getInstance().setOnCallsListener((CallProvider.OnCallsListener) null);
    }

    @Override
    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        // popup the meet screen
        hideFloatWindow();
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);

        // Subscribers receive MEET_STARTED only after the window is hidden and navigation has been
        // requested.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionEnded(CallSession callSession) {
        hideFloatWindow();

        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.ENDED);
        EventBus.getDefault().post(event);

        // The listener is removed from the stored session, which may differ from the one passed
        // in. Then the stored session and callbackHash are cleared, so isCallActive falls back to
        // the flag alone.
        if (this.callSession != null) {
            this.callSession.setOnCallSessionListener((CallSession.OnCallSessionListener) null);
            this.callSession = null;
        }

        callbackHash = 0;
    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECTING);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnected(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {
        // On a failed reconnect the window is hidden, but the stored session is not cleared here.
        hideFloatWindow();

        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECT_FAILED);
        EventBus.getDefault().post(event);
    }

    private void openCallScreen() {
        // Without a session no screen opens; otherwise the floating view manager's arguments are
        // passed along with the session's call.
        if (callSession != null) {
            Navigator.navigateToCall(ApplicationDelegate.getContext(), callSession.getCall(), floatViewMgr.getArguments());
        }
    }

    /**
     * check if SIP call enabled
     *
     * @param peer,
     *            the peer to be called
     * @return if SIP call is enabled
     */
    public boolean isSIPCallEnabled(UserObject peer) {
        // Example: a peer with only a work number passes when the profile has SIP calling and it
        // is configured; a peer with all three numbers empty, or a null peer, fails.
        return (peer != null && MyProfileInteractorImpl.getInstance().hasSIPCall()
                && MyProfileInteractorImpl.getInstance().isSIPConfigured()
                && (!StringUtils.isEmpty(peer.getPhoneNum()) || !StringUtils.isEmpty(peer.getExtPhoneNum()) || !StringUtils.isEmpty(peer.getWorkPhoneNum())));
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * CallProvider.OnCallsListener methods
     */
    @Override
    public void onCallsReceived(List<Call> calls) {

        // A null or empty list posts nothing; each call gets its own INCOMING event, in list
        // order.
        if (calls != null && !calls.isEmpty()) {
            for(Call call : calls) {
                CallEvent event = new CallEvent(call, CallEventType.INCOMING);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {

        if (calls != null && !calls.isEmpty()) {
            for(Call call : calls) {
                CallEvent event = new CallEvent(call, CallEventType.UPDATE);
                EventBus.getDefault().post(event);

                // The event is posted before the missed-call check, which itself runs later on
                // mainHandler.
                notifyMissedCall(call);
            }
        }
    }

    private void notifyMissedCall(final Call call) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                // Only outgoing calls in NO_ANSWER, DECLINED or CANCELED raise a notification; the
                // peer name falls back to the Unknown string when it is empty.
                if (call != null && call.isOutgoing()) {
                    switch (call.getState()) {
                        case NO_ANSWER:
                        case DECLINED:
                        case CANCELED: {
                            String peerName = call.getDisplayName();
                            if (!TextUtils.isEmpty(peerName)) {
                                // The id is the current time cut to an int, so successive
                                // notifications get different ids and do not replace each other.
                                UCCallManager.showCallNotification(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getString(R.string.Missed_call_from, peerName), null, (int) System.currentTimeMillis());
                            } else {
                                UCCallManager.showCallNotification(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getString(R.string.Missed_call_from, ApplicationDelegate.getString(R.string.Unknown)), null, (int) System.currentTimeMillis());
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    private static void showCallNotification(Context context, String message, Uri customSound, int id) {
        NotificationCompat.Builder builder = createCallNotificationBuilder(context, 1000);
        String defaultTitle = context.getString(R.string.mx_notification_title);
        builder.setContentTitle(defaultTitle);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(message);

        Notification notification = builder.build();
        // Vibration needs both the system vibrate mode and the app's KEY_VIBRATE setting, which
        // defaults to true; in that branch a custom sound takes the place of default vibration.
        boolean appVibrateSetting = GlobalSettings.read("KEY_VIBRATE", true);
        if (AndroidUtils.isVibrateOn(context) && appVibrateSetting) {
            if (customSound == null)
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            else
                notification.sound = customSound;
        }

        // With the ringer on, sound is added, and vibration too when the app setting allows.
        // Example: vibrate mode on, ringer off and setting true gives DEFAULT_VIBRATE only. The
        // only caller passes no custom sound, so the defaults are used.
        if (AndroidUtils.isRingerOn(context)) {
            if (customSound == null)
                notification.defaults |= Notification.DEFAULT_SOUND;
            else
                notification.sound = customSound;

            if (appVibrateSetting) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        // display notification
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    private static NotificationCompat.Builder createCallNotificationBuilder(Context context, int requestCode) {
        // prepare an notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(ContextCompat.getColor(context, R.color.mxColorPrimary))
                .setAutoCancel(true)
                .setLights(Color.GREEN, 1000, 1000);

        // setup intent
        Intent notificationIntent = new Intent(context, IntegrationActivity.class);
        notificationIntent.putExtra("auto_launch", false);
        // Every notification passes request code 1000 with FLAG_UPDATE_CURRENT, so all of them
        // share one PendingIntent that opens IntegrationActivity with auto_launch set to false.
        PendingIntent intent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        return builder;
    }

    /**
     * call session event
     */
    public static enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED
    }

    /**
     * An inner class, so each event keeps a reference to the manager that posted it; subscribers
     * branch on the event type.
     */
    public class CallSessionEvent {
        private CallSession callSession;
        CallSessionEventType eventType;

        public CallSessionEvent(CallSession callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public CallSession getCallSession() {
            return callSession;
        }
    }


    /**
     * call event
     */
    public static enum CallEventType {
        INCOMING,
        UPDATE
    }

    /**
     * Carries one call and whether it was just received or updated; IncomingCallPresenterImpl acts
     * on UPDATE only.
     */
    public class CallEvent {
        private Call call;
        private CallEventType eventType;

        public CallEvent(Call call, CallEventType eventType) {
            this.call = call;
            this.eventType = eventType;
        }

        public CallEventType getEventType() {
            return eventType;
        }

        public Call getCall() {
            return call;
        }
    }
}
