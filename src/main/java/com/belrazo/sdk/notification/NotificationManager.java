package com.belrazo.sdk.notification;

import android.content.Context;
import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;

/**
 * This is a helper class to handle push notification.
 */
public interface NotificationManager {

   /**
    * Returned by getValidNotificationType when the intent is not a valid SDK notification. These
    * interface fields are implicitly static final and are inlined into callers as constants, so
    * changing a value needs callers recompiled; compare against the constants rather than raw
    * numbers.
    */
   public static final int TYPE_UNKNOWN = 0x0;

   /**
    * Value 100, the type for chat notifications; such an intent is what
    * fetchChatFromChatNotification turns into a Chat.
    */
   public static final int TYPE_CHAT = 0x64;

   /**
    * Value 200, the type for meet notifications; such an intent is what
    * fetchMeetFromMeetNotification turns into a Meet.
    */
   public static final int TYPE_MEET = 0xC8;

    /**
     * User case to call this method to set your Firebase Device Token.
     *
     * @param fcmToken Firebase Device Token
     */
    public void setNotificationDeviceToken(String fcmToken);

    /**
     * User case to call this method to make the app use SDK built-in push notification.
     *
     * @param customPushNotificationChannelName the notification channel name
     */
    public void useBuiltInPushNotification(String customPushNotificationChannelName);

    /**
     * User case to determine if the push notification is valid to our SDK.
     *
     * @param intent std {@link android.content.Intent} from app main MainActivity
     * @return if the notification valid, return <code>true</code>, else return <code>false</code>
     */
    public boolean isValidRemoteNotification(Intent intent);

    /**
     * User case to get a push notification real type.
     *
     * @param intent std {@link android.content.Intent} from app main MainActivity
     * @return If the notification valid, you will get the real push type, or you will get TYPE_UNKNOWN.
     */
    public int getValidNotificationType(Intent intent);

    /**
     * User case to get the remote notification display message text.
     *
     * @param context Android {@link android.content.Context} to resolve push string
     * @param intent std {@link android.content.Intent} from app main MainActivity
     * @return String The display message which notified
     */
    public String getNotificationMessageText(Context context, Intent intent);

    /**
     * User case to fetch Chat instance from Notification.
     *
     * @param intent The intent received from foreground background
     * @param callback The callback of fetch result
     */
    public void fetchChatFromChatNotification(final Intent intent, final ApiCallback<Chat> callback);

    /**
     * User case to fetch Meet instance from Notification.
     *
     * @param intent The intent received from foreground background
     * @param callback The callback of fetch result
     */
    public void fetchMeetFromMeetNotification(final Intent intent, final ApiCallback<Meet> callback);

}
