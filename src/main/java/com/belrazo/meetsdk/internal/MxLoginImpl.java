/*
 * Signs the binder SDK in and out for the meet layer. Sign-in goes through a login interactor
 * built on the SDK, with its callbacks adapted to the public ApiCallback. Logout sends a LOGOUT
 * request straight to the SDK. After cleanup the SDK reference is gone, and logout then reports
 * success without sending any request.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImp;

import java.util.UUID;

/**
 * Signs the meet SDK's own binder SDK in (with an access token or as an organization's user) and
 * out.
 */
public class MxLoginImpl {
    private MxBinderSdk sdk;
    private final LoginInteractor login;

    public MxLoginImpl(MxBinderSdk sdk) {
        this.sdk = sdk;
        this.login = new LoginInteractorImpl(sdk);
    }

    /**
     * A null callback is allowed and makes both outcomes no-ops; the interactor's error code and
     * message become a session error through SessionErrorImp.
     */
    private static Interactor.Callback<Void> adapt(final ApiCallback<Void> callback) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
            }
        };
    }

    public void connectWithAccessToken(String accessToken, ApiCallback<Void> callback) {
        login.loginWithAccessToken(accessToken, adapt(callback));
    }

    public void connectWithUniqueId(String clientId, String clientSecret, String orgId, String uniqueId,
                                    ApiCallback<Void> callback) {
        login.loginWithOrgId(clientId, clientSecret, orgId, uniqueId, adapt(callback));
    }

    public void logout(final ApiCallback<Boolean> callback) {
        // Reached after cleanup, or when built without an SDK: treated as already signed out, with
        // true reported at once.
        if (sdk == null) {
            if (callback != null) {
                callback.onCompleted(true);
            }
            return;
        }
        JsonRequest req = new JsonRequest("LOGOUT");
        // Each logout request gets its own random id.
        req.setRequestId(UUID.randomUUID().toString());
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Responses that aren't done yet are skipped. Only the final one reports, either
                // true or a session error built from its code and description; with no callback
                // nothing is reported.
                if (callback == null || !response.isRequestDone()) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                }
            }
        });
    }

    public void disconnect(ApiCallback<Boolean> callback) {
        // The same as logout, including the immediate success after cleanup.
        logout(callback);
    }

    public void cleanup() {
        // Only logout checks this reference; the login interactor was built from the SDK in the
        // constructor.
        sdk = null;
    }
}
