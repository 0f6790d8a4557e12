package com.obvivex.betalksdk.notification;

import android.content.Context;
import android.content.Intent;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.meet.model.Meet;

/**
 * Thin wrapper. Every call is forwarded unchanged to the wrapped manager. The fetch methods are
 * the exception: their callbacks pass through ApiAdapters so callers receive this package's Chat
 * and Meet types.
 */
public class NotificationManager {
    /**
     * Notification type for an intent that is neither a chat nor a meet notification.
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Returned by {@link NotificationManager#getValidNotificationType(Intent)} for a chat
     * notification, which can be used in
     * {@link NotificationManager#fetchChatFromChatNotification(Intent, ApiCallback)}
     */
    public static final int TYPE_CHAT = 100;
    /**
     * Returned by {@link NotificationManager#getValidNotificationType(Intent)} for a meet
     * notification, which can be used in
     * {@link NotificationManager#fetchMeetFromMeetNotification(Intent, ApiCallback)}
     */
    public static final int TYPE_MEET = 200;
    /**
     * Set only in the constructor. If null is passed there, every method here throws
     * NullPointerException.
     */
    private com.belrazo.sdk.notification.NotificationManager belrazoNotificationManager;

    public NotificationManager(com.belrazo.sdk.notification.NotificationManager mxNotificationManager) {
        this.belrazoNotificationManager = mxNotificationManager;
    }

    public void useBuiltInPushNotification(String receiverIntentServiceClassName) {
        // The class name is forwarded as given; nothing is checked here.
        belrazoNotificationManager.useBuiltInPushNotification(receiverIntentServiceClassName);
    }

    /**
     * Determine whether a valid remote notification was received.
     *
     * @param intent the intent received from BasePushIntentService
     * @return true - a valid remote notification.
     */
    public boolean isValidRemoteNotification(Intent intent) {
        return belrazoNotificationManager.isValidRemoteNotification(intent);
    }

    /**
     * Get the notification type from the received intent.
     *
     * @param intent the intent received from BasePushIntentService
     * @return return the notification type
     */
    public int getValidNotificationType(Intent intent) {
        // The result is returned without mapping, so TYPE_UNKNOWN, TYPE_CHAT and TYPE_MEET above
        // must equal the values the wrapped manager returns.
        return belrazoNotificationManager.getValidNotificationType(intent);
    }

    /**
     * Pass the device Token Id, which is needed by push notification
     *
     * @param deviceTokenId device token id
     */
    public void setNotificationDeviceToken(String deviceTokenId) {
        belrazoNotificationManager.setNotificationDeviceToken(deviceTokenId);
    }

    /**
     * This method is used to fetch Chat from push notification.
     *
     * @param intent   the intent received from BasePushIntentService
     * @param callback the callback listener
     */
    public void fetchChatFromChatNotification(Intent intent, final ApiCallback<Chat> callback) {
        // The adapter wraps the caller's callback so results arrive as this package's Chat type.
        belrazoNotificationManager.fetchChatFromChatNotification(intent, ApiAdapters.toChatCallback(callback));
    }

    /**
     * This method is used to fetch Meet from push notification.
     *
     * @param intent   the intent received from BasePushIntentService
     * @param callback the callback listener
     */
    public void fetchMeetFromMeetNotification(Intent intent, final ApiCallback<Meet> callback) {
        // Same as the chat case, with results converted to this package's Meet type.
        belrazoNotificationManager.fetchMeetFromMeetNotification(intent, ApiAdapters.toMeetCallback(callback));
    }

    /**
     * Get the notification message text from the received intent.
     *
     * @param context the context
     * @param intent  the intent received from BasePushIntentService
     * @return notification message
     */
    public String getNotificationMessageText(Context context, Intent intent) {
        return belrazoNotificationManager.getNotificationMessageText(context, intent);
    }

}
