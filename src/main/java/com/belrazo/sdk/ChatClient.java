/*
 * Static entry point of the SDK: it sets up application-wide services, links a user to a server
 * and unlinks them, and gives access to the linked client and the user's profile. initialize must
 * run first, because setDomains reads the context it stores. Each link call configures the server
 * domains, starts a login and arms a 90-second timeout on a Handler, which is cancelled when login
 * succeeds or fails. On success the same domains are passed to the ChatClientDelegateImpl
 * singleton. getClientDelegate and getMyProfile return null until the binder SDK reports a
 * logged-in user.
 */
package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.a.ActivityTracker;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.location.google.map.LocationServiceFactoryImpl;
import com.belrazo.binder.ui.location.google.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.MyProfileImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class ChatClient {

    private static final String TAG = ChatClient.class.getSimpleName();

    /**
     * Link timeout in milliseconds: 90 * 1000 = 90000, which is 90 seconds.
     */
    private static final int TIMEOUT = 90 * 1000;
    private static MxBinderSdk getBinderSdk() {
        return SdkFactory.getBinderSdk();
    }

    /**
     * Registers the application and its package name, the location and page-container factories,
     * flags and foreground tracking; the activity tracker is started only outside the remote
     * service process.
     */
    public static void initialize(Application application) {
        Log.i(TAG, "initialize() called with: application = {}", application);

        ApplicationDelegate.getInstance().setApplication(application);
        CameraUtil.APPLICATION_ID = application.getPackageName();
        ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
        PageContainerProvider.setPageContainerFactory(new PageContainerFactoryImpl());
        Flaggr.getInstance().initialize(application);
        Foreground.init(application);

        if (AndroidUtils.isRemoteService(application)) {
            Log.w(TAG, "MXClient, is remoteService");
        } else {
            ActivityTracker.getInstance().init(application);
            ActivityTracker.getInstance().start();
        }


    }

    /**
     * "Linked" means the binder SDK reports a logged-in user; every public getter checks this
     * first.
     */
    private static boolean isLinked() {
        Log.i(TAG, "isLinked() called");
        boolean isLinked = getBinderSdk().isLoggedIn();
        Log.i(TAG, "isLinked() returned: " + isLinked);
        return isLinked;
    }

    /**
     * Logs out through the profile interactor; local cleanup runs only after a successful logout,
     * so a failed logout leaves the session state in place.
     */
    public static void unlink(@NonNull ApiCallback<Void> apiCallback) {
        Log.i(TAG, "unlink() called with: apiCallback = {}", apiCallback);

        InteractorFactory.getInstance().makeMyProfileInteractor()
                .logout(new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "unlink: success");
                        // Cleanup is started before the caller is told of success, but when a meet
                        // is in progress the binder cleanup finishes asynchronously, possibly
                        // after onCompleted has returned.
                        cleanup();
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                        // The message is rebuilt from the converted SDK code, and the server's
                        // original text is only logged.
                        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        apiCallback.onError(errCode, errMsg);
                    }
                });
    }

    public static String getVersion() {
        Log.i(TAG, "getVersion() called");
        String version = "4.1.24";
        Log.i(TAG, "getVersion() returned: " + version);
        return version;
    }

    /**
     * Link to the server.
     *
     * @param accessToken - The SSO access token
     * @param baseDomain - Base domain of the server
     * @param apiCallback - response when link success  or error
     */
    public static void linkWithAccessToken(
            @NonNull String accessToken,
            @NonNull String baseDomain,
            @NonNull ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i(TAG, "linkWithAccessToken() called");
        // Passing null for both the https and the wss domain makes setDomains and the success
        // handler choose the base-domain path.
        linkWithAccessTokenInternal(accessToken, baseDomain, null, null, apiCallback);
    }

    /**
     * Link to the server.
     *
     * @param uniqueId - The unique id for the user
     * @param clientId - ClientId for the company
     * @param clientSecret - client_secret for the company
     * @param orgId - organization id for the company
     * @param baseDomain - Base domain of the server
     * @param apiCallback - response when link success  or error
     */
    public static void linkWithUniqueId(
            @NonNull String uniqueId,
            @NonNull String clientId,
            @NonNull String clientSecret,
            @Nullable String orgId,
            @NonNull String baseDomain,
            @NonNull ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i(TAG, "linkWithUniqueId() called");
        // Passing null for both URL domains selects the base-domain path, as with the token
        // overload.
        linkWithUniqueIdInternal(uniqueId, clientId, clientSecret, orgId, baseDomain, null, null, apiCallback);
    }

    /**
     * Link to the server.
     *
     * @param accessToken - The SSO access token
     * @param httpsDomain - The domain url for https
     * @param wssDomain - The domain url for web socket session
     * @param apiCallback - response when link success  or error
     */
    public static void linkWithAccessToken(
            @NonNull String accessToken,
            @NonNull String httpsDomain,
            @NonNull String wssDomain,
            @NonNull ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i(TAG, "linkWithAccessToken() called");
        // A null base domain makes StringUtils.isEmpty true, so the explicit https and wss domains
        // are used instead.
        linkWithAccessTokenInternal(accessToken, null, httpsDomain, wssDomain, apiCallback);
    }

    /**
     * Link to the server.
     *
     * @param uniqueId - The unique id for the user
     * @param clientId - ClientId for the company
     * @param clientSecret - client_secret for the company
     * @param orgId - organization id for the company
     * @param httpsDomain - The domain url for https
     * @param wssDomain - The domain url for web socket session
     * @param apiCallback - response when link success  or error
     */
    public static void linkWithUniqueId(
            @NonNull String uniqueId,
            @NonNull String clientId,
            @NonNull String clientSecret,
            @Nullable String orgId,
            @NonNull String httpsDomain,
            @NonNull String wssDomain,
            @NonNull ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i(TAG, "linkWithUniqueId() called");
        // A null base domain routes configuration to the explicit https and wss domains.
        linkWithUniqueIdInternal(uniqueId, clientId, clientSecret, orgId, null, httpsDomain, wssDomain, apiCallback);
    }

    /**
     * Get ChatClient object which can be used for other operations.
     */
    public static ChatClientDelegate getClientDelegate() {
        // Returns the shared delegate singleton only while linked; callers must handle null.
        Log.i(TAG, "getChatClient() called");
        ChatClientDelegate chatClientDelegate = null;
        if (isLinked()) {
            chatClientDelegate = ChatClientDelegateImpl.getInstance();
            Log.i(TAG, "getChatClient() returned: " + chatClientDelegate);
        } else {
            Log.e(TAG, "getChatClient() returned: null");
        }
        return chatClientDelegate;
    }

    /**
     * Builds a new MyProfileImpl from the interactor's current user on every call, or returns null
     * when not linked.
     */
    public static MyProfile getMyProfile() {
        Log.i(TAG, "getMyProfile() called");
        MyProfileImpl myProfile = null;
        if (!isLinked()) {
            Log.e(TAG, "getMyProfile() returned: null");
        } else {
            MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
            UserObject userObject = myProfileInteractor.getCurrentUser();
            Log.i(TAG, "getMyProfile() returned: " + userObject);
            myProfile = new MyProfileImpl(userObject);
        }
        return myProfile;
    }

    /**
     * When a meet is running, the binder SDK is cleaned up only after leaving or ending it,
     * whether that succeeds or fails; otherwise it is cleaned up at once.
     */
    private static void cleanup() {
        Log.i(TAG, "cleanup() called");

        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "cleanup: meet session is not null and end it now.");
            LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    getBinderSdk().cleanup();
                }

                @Override
                public void onFailed(SessionError error) {
                    getBinderSdk().cleanup();
                }
            });
        } else {
            getBinderSdk().cleanup();
        }
    }

    /**
     * Exactly one of baseDomain, or the https/wss pair, is non-null, depending on which public
     * overload called this.
     */
    private static void linkWithAccessTokenInternal(
            @NonNull String accessToken,
            @NonNull String baseDomain,
            @NonNull String httpsDomain,
            @NonNull String wssDomain,
            @NonNull ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i(TAG, "linkWithAccessToken() called");

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread; the timeout runs on that thread.
        final Handler handler = new Handler();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                final int errCode = 5;
                final String errMsg = "Link with access token timeout.";
                Log.e(TAG, "linkWithAccessToken: timeout with: errorCode = {}, errorMsg = {}", errCode, errMsg);

                // On timeout the SDK reconnects with a null proxy before the caller receives the
                // error.
                getBinderSdk().reconnectWithProxy(null);
                apiCallback.onError(errCode, errMsg);
            }
        };

        // Domains are set, and the SDK initialised, before login, so the login interactor uses the
        // configured server.
        setDomains(baseDomain, httpsDomain, wssDomain);

        InteractorFactory.getInstance().makeLoginInteractor()
                .loginWithAccessToken(accessToken, new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "linkWithAccessToken: success");
                        // Cancelling the pending timeout keeps the timeout error from firing after
                        // a successful login.
                        handler.removeCallbacks(task);

                        ChatClientDelegateImpl chatClientDelegate = ChatClientDelegateImpl.getInstance();
                        // Same base-domain-or-pair choice as setDomains; for example, a non-empty
                        // base domain with null https/wss goes to setBaseDomain.
                        if (!StringUtils.isEmpty(baseDomain)) {
                            chatClientDelegate.setBaseDomain(baseDomain);
                        } else {
                            chatClientDelegate.setDomain(httpsDomain, wssDomain);
                        }
                        apiCallback.onCompleted(chatClientDelegate);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                        handler.removeCallbacks(task);
                        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        apiCallback.onError(errCode, errMsg);
                    }
                });

        // The timeout is armed after the login call returns, so the 90 seconds count from that
        // point.
        handler.postDelayed(task, TIMEOUT);
    }

    /**
     * Same flow as the token link, with the org-based login taking the client credentials, the
     * optional orgId and the unique id.
     */
    private static void linkWithUniqueIdInternal(
            @NonNull String uniqueId,
            @NonNull String clientId,
            @NonNull String clientSecret,
            @Nullable String orgId,
            @NonNull String baseDomain,
            @NonNull String httpsDomain,
            @NonNull String wssDomain,
            @NonNull ApiCallback<ChatClientDelegate> apiCallback) {

        final Handler handler = new Handler();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                final int errCode = 5;
                final String errMsg = "Link with uniqueId timeout.";
                Log.e(TAG, "linkWithUniqueId: timeout called with: errorCode = {}, errorMsg = {}", errCode, errMsg);

                // Reconnects with a null proxy, as in the token timeout, before reporting the
                // error.
                getBinderSdk().reconnectWithProxy(null);
                apiCallback.onError(errCode, errMsg);
            }
        };

        setDomains(baseDomain, httpsDomain, wssDomain);

        InteractorFactory.getInstance().makeLoginInteractor().
                loginWithOrgId(clientId, clientSecret, orgId, uniqueId,
                        new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "linkWithUniqueId: success");
                                // Stops the 90-second timeout so only this success result reaches
                                // the caller.
                                handler.removeCallbacks(task);

                                ChatClientDelegateImpl chatClientDelegate = ChatClientDelegateImpl.getInstance();
                                if (!StringUtils.isEmpty(baseDomain)) {
                                    chatClientDelegate.setBaseDomain(baseDomain);
                                } else {
                                    chatClientDelegate.setDomain(httpsDomain, wssDomain);
                                }
                                apiCallback.onCompleted(chatClientDelegate);
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.e(TAG, "linkWithUniqueId: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                                handler.removeCallbacks(task);
                                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                                apiCallback.onError(errCode, errMsg);
                            }
                        });
        // Armed after loginWithOrgId returns; either callback cancels it.
        handler.postDelayed(task, TIMEOUT);
    }

    /**
     * StringUtils.isEmpty treats null and "" alike, so an empty base domain falls back to the
     * https/wss pair.
     */
    private static void setDomains(String baseDomain, String httpsDomain, String wssDomain) {
        BizServerFactory bizServerFactory;
        if (!StringUtils.isEmpty(baseDomain)) {
            bizServerFactory = new SDKBizServerFactory(baseDomain);
        } else {
            bizServerFactory = new SDKBizServerFactory(httpsDomain, wssDomain);
        }
        // Uses the context stored by initialize; the data folder and server factory are set in
        // every process, while full initialisation is skipped in the remote service process.
        Context context = ApplicationDelegate.getContext();
        ApplicationDelegate.getInstance().createAppDataFolder(context);
        ApplicationDelegate.getInstance().setBizServerFactory(bizServerFactory);
        if (!AndroidUtils.isRemoteService(context)) {
            ApplicationDelegate.getInstance().initialize();
            ApplicationDelegate.getInstance().initInternalSDK();
        }
    }
}
