/*
 * Implements the SDK's push notification entry points: starting the built-in push service,
 * registering a device token, and inspecting incoming notification intents to classify them and
 * load the meet or chat they refer to. The base, HTTPS and WSS domains are plain fields that start
 * null and are set through setBaseDomain and setDomain; useBuiltInPushNotification passes whatever
 * values they hold at that moment. The fetch methods read an id extra from the intent, query it
 * asynchronously, wrap the resulting UserBinder in a MeetImpl or ChatImpl and deliver it through
 * ApiCallback.
 */
package com.belrazo.sdk.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

public class NotificationManagerImpl implements NotificationManager {
    private static final String logTag = NotificationManagerImpl.class.getSimpleName();
    /**
     * Set through setBaseDomain, while the HTTPS and WSS domains below are only ever set together
     * through setDomain.
     */
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    /**
     * Starts the given push notification service with the configured domains.
     */
    @Override
    public void useBuiltInPushNotification(String serviceClassName) {
        Log.i(logTag, "useBuiltInPushNotification() called with: intentServiceClassName = {}", serviceClassName);
        // The domains are read at call time, so later changes to the fields are not passed along
        // by this call.
        ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), serviceClassName, getBaseDomain(), getHttpsDomain(), getWssDomain());
    }

    /**
     * Set user's device token
     *
     * @param deviceToken Device Token
     */
    @Override
    public void setNotificationDeviceToken(String deviceToken) {
        Log.i(logTag, "setNotificationDeviceToken() called with: token = {}", deviceToken);
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches
        // updateDeviceToken.
        if (TextUtils.isEmpty(deviceToken)) {
            Log.e(logTag, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }
        SdkFactory.getBinderSdk().updateDeviceToken(deviceToken);
    }

    @Override
    public boolean isValidRemoteNotification(Intent intent) {
        Log.d(logTag, "isBelrazoRemoteNotification called.");
        return MXNotificationHelper.preProcessMXNotification(intent);
    }

    @Override
    public String getNotificationMessageText(Context context, Intent intent) {
        Log.d(logTag, "getNotificationMessageText called.");
        return MXNotificationHelper.getMXNotificationText(context, intent);
    }

    @Override
    public int getValidNotificationType(Intent intent) {
        Log.d(logTag, "getValidNotificationType() called.");
        Bundle extras = intent.getExtras();
        // The type is decided from this one extra alone; no other extra is consulted.
        String loc_key = extras.getString("action_loc_key");

        if (loc_key == null) {
            return TYPE_UNKNOWN;
        }

        // meet notifications have a loc key starting with "M"
        if (loc_key.startsWith("M")) {
            // startsWith is case-sensitive, so only an uppercase M counts. Any other non-null key,
            // including an empty one, is treated as a chat notification.
            return TYPE_MEET;
        }

        return TYPE_CHAT;
    }

    @Override
    public void fetchMeetFromMeetNotification(Intent intent, @NonNull final ApiCallback<Meet> apiCallback) {
        Log.d(logTag, "fetchMeetFromMeetNotification called.");
        // The meet is looked up by the intent's session_key extra, and the raw ApiCallback's
        // result is cast to UserBinder before it is wrapped.
        String session_key = intent.getStringExtra("session_key");
        UserBinderUtils.queryMeetByMeetId(session_key, new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                handleMeetFetched((UserBinder) o);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMsg);
            }


            public void handleMeetFetched(UserBinder userBinder) {
                Log.d(logTag, "fetchMeetFromMeetNotification() fetch meet success.");
                Meet meet = new MeetImpl(userBinder);
                apiCallback.onCompleted(meet);
            }
        });
    }

    @Override
    public void fetchChatFromChatNotification(Intent intent, @NonNull final ApiCallback<Chat> apiCallback) {
        Log.d(logTag, "fetchChatFromMeetNotification called.");
        // The chat is located by the board_id extra through a UserBindersInteractor made for this
        // one call.
        String board_id = intent.getStringExtra("board_id");
        UserBindersInteractor interactor = InteractorFactory.getInstance().makeUserBindersInteractor();
        interactor.queryBinder(board_id, new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleChatFetched((UserBinder) o);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }

            public void handleChatFetched(UserBinder userBinder) {
                Log.d(logTag, "fetchChatFromMeetNotification fetch chat success.");
                // A successful query that returns no binder becomes SDK code 8 with its own
                // message, instead of the text convertToSDKErrorMessage would give.
                if (userBinder != null) {
                    Chat chat = new ChatImpl(userBinder);
                    apiCallback.onCompleted(chat);
                } else {
                    apiCallback.onError(8, "Chat not found!");
                }
            }
        });
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * Both domains are replaced together, so passing null for one clears it.
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }
}
