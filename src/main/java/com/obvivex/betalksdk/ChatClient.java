package com.obvivex.betalksdk;

import android.app.Application;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.client.ChatClientDelegate;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.model.MyProfile;

public class ChatClient {
    private static ChatClientDelegate clientDelegate;

    /**
     * The method to get {@link ChatClientDelegate} instance
     *
     * @return the delegate set after linking, or null
     */
    public static ChatClientDelegate getClientDelegate() {
        return clientDelegate;
    }

    /**
     * The method to get the current user's profile.
     *
     * @return {@link MyProfile}, or null if there is none
     */
    public static MyProfile getMyProfile() {
        com.belrazo.sdk.common.model.MyProfile mxMyProfile = com.belrazo.sdk.ChatClient.getMyProfile();
        return mxMyProfile == null ? null : new MyProfile(mxMyProfile);
    }

    /**
     * This method to get SDK version
     *
     * @return the version number.
     */
    public static String getVersion() {
        return com.belrazo.sdk.ChatClient.getVersion();
    }

    public static void initialize(Application application) {
        com.belrazo.sdk.ChatClient.initialize(application);
    }

    /**
     * This method is to link user to the chat SDK using an access token.
     *
     * @param accessToken      access token
     * @param httpsServer      https server address
     * @param chatClientApiCallback      callback
     */
    public static void linkWithAccessToken(String accessToken, String httpsServer,
                                    ApiCallback<ChatClientDelegate> chatClientApiCallback) {
        com.belrazo.sdk.ChatClient.linkWithAccessToken(accessToken, httpsServer, wrapCallback(chatClientApiCallback));
    }

    /**
     * This method is to link user to the chat SDK using an access token.
     *
     * @param accessToken      access token
     * @param httpsServer      https server address
     * @param wssServer        web socket server address
     * @param chatClientApiCallback      callback
     */
    public static void linkWithAccessToken(String accessToken, String httpsServer,
                                           String wssServer, ApiCallback<ChatClientDelegate> chatClientApiCallback) {
        com.belrazo.sdk.ChatClient.linkWithAccessToken(accessToken, httpsServer, wssServer, wrapCallback(chatClientApiCallback));
    }

    /**
     * This method is to link user to the chat SDK with client key and client secret key.
     * <p/>
     *
     * @param uniqueIdString  String unique id.
     * @param clientKeyString String client key.
     * @param clientSecretKey String client secret key.
     * @param orgIdString     String client organization id.
     * @param httpsServer     https server address
     * @param chatClientApiCallback     callback
     */
    public static void linkWithUniqueId(String uniqueIdString, String clientKeyString,
                                        String clientSecretKey, String orgIdString,
                                        String httpsServer, ApiCallback<ChatClientDelegate> chatClientApiCallback) {
        com.belrazo.sdk.ChatClient.linkWithUniqueId(uniqueIdString, clientKeyString, clientSecretKey, orgIdString,
                httpsServer, wrapCallback(chatClientApiCallback));

    }

    /**
     * This method is to link user to the chat SDK with client key and client secret key.
     * <p/>
     *
     * @param uniqueIdString  String unique id.
     * @param clientKeyString String client key.
     * @param clientSecretKey String client secret key.
     * @param orgIdString     String client organization id.
     * @param httpsServer     https server address
     * @param wssServer       web socket server address
     * @param chatClientApiCallback     callback
     */
    public static void linkWithUniqueId(String uniqueIdString, String clientKeyString, String clientSecretKey,
                                        String orgIdString, String httpsServer, String wssServer,
                                        ApiCallback<ChatClientDelegate> chatClientApiCallback) {
        com.belrazo.sdk.ChatClient.linkWithUniqueId(uniqueIdString, clientKeyString, clientSecretKey, orgIdString,
                httpsServer, wssServer, wrapCallback(chatClientApiCallback));
    }

    /**
     * This method is to unlink the current user
     *
     * @param voidApiCallback callback
     */
    public static void unlink(ApiCallback<Void> voidApiCallback) {
        clientDelegate = null;
        com.belrazo.sdk.ChatClient.unlink(ApiAdapters.toMxVoidApiCallback(voidApiCallback));
    }

    private static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.client.ChatClientDelegate> wrapCallback(final ApiCallback<ChatClientDelegate> apiCallback) {
        com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.client.ChatClientDelegate> mxApiCallback = null;
            mxApiCallback = new com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.client.ChatClientDelegate>() {
                @Override
                public void onCompleted(com.belrazo.sdk.client.ChatClientDelegate result) {
                    storeDelegate(result);
                }

                public void storeDelegate(com.belrazo.sdk.client.ChatClientDelegate result) {
                    clientDelegate = new ChatClientDelegate(result);
                    if (apiCallback != null) {
                        apiCallback.onCompleted(clientDelegate);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMsg);
                    }
                }
            };
        return mxApiCallback;
    }

}
