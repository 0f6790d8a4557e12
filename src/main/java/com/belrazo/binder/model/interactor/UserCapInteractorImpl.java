/*
 * Holds capability limits fetched from the server for the signed-in user and for the owner of a
 * meeting session, in two separate maps read through getValue. One shared instance comes from
 * getInstance, created lazily under a double-checked lock on a volatile field. Each fetch sends a
 * request for binderSdk's current user id and hands the reply, together with the map to fill, to
 * handleUserCapResponse. getValue returns its default until a successful fetch has written the
 * key; boolean capabilities are stored as 1 or 0 so every value fits in a long.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserCapInteractorImpl implements UserCapInteractor {
    private final static String LOG_TAG = UserCapInteractorImpl.class.getSimpleName();
    /**
     * Filled by fetchUserCap and read by getValue for scope 0; entries are overwritten by each
     * fetch and never removed.
     */
    private Map<String, Long> userCaps = new HashMap<String, Long>();
    /**
     * Filled by fetchSessionOwnerCap; each fetch writes the same keys, so after a successful fetch
     * the values come from the most recently fetched session.
     */
    private Map<String, Long> sessionOwnerCaps = new HashMap<String, Long>();
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    private static volatile UserCapInteractor instance;

    public static UserCapInteractor getInstance() {
        // The first check skips the lock once the instance exists; the second stops two threads
        // that both saw null from each creating an instance, and volatile makes the finished
        // object visible to other threads.
        if (instance == null) {
            synchronized (UserCapInteractorImpl.class) {
                if (instance == null) {
                    instance = new UserCapInteractorImpl();
                }
            }
        }
        return instance;
    }


    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserCapInteractorImpl() {

    }


    @Override
    public void fetchUserCap(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.i(LOG_TAG, "fetchUserCap(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The shared handler is given userCaps, so the reply fills the current user's map.
                handleUserCapResponse(response, userCaps, callback);
            }
        });
    }


    @Override
    public void fetchSessionOwnerCap(final String sessionKey, final Interactor.Callback<Void> callback) {
        // A null or empty session key returns without calling callback.
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(LOG_TAG, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_MEET_OWNER_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("session_key", sessionKey);
        Log.i(LOG_TAG, "fetchSessionOwnerCap(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The same handler is given sessionOwnerCaps, so the owner's limits never
                // overwrite the user's.
                handleUserCapResponse(response, sessionOwnerCaps, callback);
            }
        });
    }

    // scope 0 reads the current user's caps, any other value the session owner's
    @Override
    public long getValue(int scope,String key, long defValue) {
        Long value = (scope==0) ?  userCaps.get(key) : sessionOwnerCaps.get(key);
        // For example, getValue(0, "board_users_max", 5) returns 5 before any fetch and 50 after a
        // fetch that reported 50; a key the handler never writes always yields defValue.
        return ((value != null)? value : defValue);
    }

    /**
     * The userCaps parameter hides the field of the same name, so the map written is whichever one
     * the caller passes.
     */
    protected void handleUserCapResponse(JsonResponse response, Map<String, Long> userCaps,
                                         final Interactor.Callback<Void> callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            // Success without a user_cap object still completes the callback and leaves the map as
            // it was.
            if (data != null) {
                JsonResponseData dataUserCap = data.dataWithKey("user_cap");
                if (dataUserCap != null) {
                    // Each of the 18 keys below is written on every successful reply that carries
                    // user_cap, replacing the earlier value.
                    userCaps.put("board_history_max", dataUserCap.longValueWithKey("board_history_max"));
                    // Booleans are stored as 1 or 0, so with allow_meet_voip true, getValue(0,
                    // "allow_meet_voip", 0) returns 1.
                    userCaps.put("allow_meet_voip", dataUserCap.boolValueWithKey("allow_meet_voip") ? 1L : 0L);
                    userCaps.put("allow_meet_telephony", dataUserCap.boolValueWithKey("allow_meet_telephony") ? 1L : 0L);
                    userCaps.put("team_members_max", dataUserCap.longValueWithKey("team_members_max"));
                    userCaps.put("user_boards_max", dataUserCap.longValueWithKey("user_boards_max"));
                    userCaps.put("board_users_max", dataUserCap.longValueWithKey("board_users_max"));
                    userCaps.put("board_pages_max", dataUserCap.longValueWithKey("board_pages_max"));
                    userCaps.put("session_users_max", dataUserCap.longValueWithKey("session_users_max"));
                    userCaps.put("user_cloud_max", dataUserCap.longValueWithKey("user_cloud_max"));
                    userCaps.put("monthly_upload_max", dataUserCap.longValueWithKey("monthly_upload_max"));
                    userCaps.put("monthly_upload_current", dataUserCap.longValueWithKey("monthly_upload_current"));
                    userCaps.put("monthly_upload_time_left", dataUserCap.longValueWithKey("monthly_upload_time_left"));
                    userCaps.put("client_max_body_size", dataUserCap.longValueWithKey("client_max_body_size"));
                    userCaps.put("meet_duration_max", dataUserCap.longValueWithKey("meet_duration_max"));
                    userCaps.put("allow_meet_recording", dataUserCap.boolValueWithKey("allow_meet_recording") ? 1L : 0L);
                    userCaps.put("user_agent_max", dataUserCap.longValueWithKey("user_agent_max"));
                    userCaps.put("require_domain_suffix", dataUserCap.boolValueWithKey("require_domain_suffix") ? 1L : 0L);
                    userCaps.put("group_boards_max", dataUserCap.longValueWithKey("group_boards_max"));
                }
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
