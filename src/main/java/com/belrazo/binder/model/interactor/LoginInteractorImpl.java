/*
 * Builds one of two kinds of login request and sends it through the binder SDK, then reports the
 * outcome to the caller's callback. Both public methods fill a JsonRequest with a fresh random
 * request id and the credentials, and hand it to the private login method, which registers a
 * response listener. A finished failed response ends in onError. A finished success ends in
 * onCompleted at once if the SDK already reports the user logged in; otherwise a user-state
 * listener waits for the user to come online or for a nonzero error code. The callback may be
 * null, and then every report is skipped.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Sends the login to the core; the login is complete once the core reports the user online.
 */
public class LoginInteractorImpl implements LoginInteractor {
    /**
     * Log tag, the class's simple name.
     */
    private static final String TAG = LoginInteractorImpl.class.getSimpleName();

    /**
     * Carries both the login request and the user-state listening; fixed at construction.
     */
    private final MxBinderSdk sdk;

    /**
     * Defaults to the SDK that SdkFactory returns.
     */
    public LoginInteractorImpl() {
        this(SdkFactory.getBinderSdk());
    }

    public LoginInteractorImpl(MxBinderSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("LOGIN_WITH_ACCESS_TOKEN");
        // A fresh random UUID string on each call, so each login request carries its own id.
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_token", accessToken);
        login(req, callback);
    }

    @Override
    public void loginWithOrgId(String clientId, String clientSecret, String orgId, String uniqueId,
                               Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("LOGIN_WITH_ORG");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("client_id", clientId);
        req.addDataItem("client_secret", clientSecret);
        req.addDataItem("org_id", orgId);
        req.addDataItem("unique_id", uniqueId);
        login(req, callback);
    }

    /**
     * Shared by both login kinds: logs the request type, sends the request and turns its result
     * into a single callback call. req must already carry its type, id and data.
     */
    private void login(JsonRequest req, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "login(), type={}", req.getType());
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Responses that are not yet done are skipped; only the finished response decides
                // the outcome.
                if (!response.isRequestDone()) {
                    return;
                }
                // Any code type other than SUCCESS counts as failure, and the core's error code
                // and description go to the callback unchanged.
                if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.e(TAG, "login(), error={} {}", response.getErrorCode(), response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                } else if (sdk.isLoggedIn()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    // The request succeeded but the SDK does not yet report a login, so wait for
                    // the state change. The listener removes itself on ONLINE or on a nonzero
                    // error code.
                    sdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
                        @Override
                        public void onUserStateChanged(MxBinderSdk.UserState state, int errCode) {
                            if (state == MxBinderSdk.UserState.ONLINE) {
                                sdk.removeUserStateListener(this);
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            } else if (errCode != 0) {
                                sdk.removeUserStateListener(this);
                                if (callback != null) {
                                    callback.onError(errCode, "login failed, state=" + state);
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
