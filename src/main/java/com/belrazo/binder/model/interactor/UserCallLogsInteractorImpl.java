/*
 * Keeps the signed-in user's call logs in step with the server through the binder SDK: it lists,
 * creates, updates and deletes entries and can keep a subscription open for changes the server
 * pushes. init must run first, because every request reads currentUser and pushed changes are
 * reported to the callback it stores. Listing replies and pushed changes both pass through
 * callLogCache, keyed by log id, so the same UserCallLog object is handed out for an id until a
 * DELETE push or cleanup removes it. Results of a single request go to the callback passed with
 * that call, while pushed changes go to the callback given to init.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserCallLogsInteractorImpl implements UserCallLogsInteractor {
    private static final String LOG_TAG = UserCallLogsInteractorImpl.class.getSimpleName();
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    private UserCallLogsInteractor.OnUserCallLogCallback updateCallback;
    /**
     * Id of the live subscription and the key of its registered listener; it is null or empty when
     * nothing is registered, and removeSubscribeListener resets it to null.
     */
    private String subscribeRequestId;
    private UserObject currentUser;
    /**
     * Log id to shared UserCallLog object; every read and write of it in this class happens inside
     * synchronized (callLogCache).
     */
    private Map<String, UserCallLog> callLogCache = new HashMap<>();

    @Override
    public void init(UserObject user, OnUserCallLogCallback callback) {
        // Only stores state; nothing is sent, so a later init replaces the user and the push
        // listener for every following call.
        currentUser = user;
        updateCallback = callback;
    }

    @Override
    public void subscribeCallLogs(final Interactor.Callback<List<UserCallLog>> callback) {
        // With no user set it returns without calling callback.
        if (!isUserValid()) {
            return;
        }

        // Drops any earlier subscription first, so only one listener is registered and a stale id
        // no longer delivers pushes.
        removeSubscribeListener();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request goes out, so a reply
        // carrying that id has a listener to reach.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String laterRequestId) {
                // Results from onExecute are treated as a full list for the caller's callback and
                // also fill the cache.
                handleCallLogsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String subsRequestId) {
                // Results from onResponse are treated as change sets and reported through
                // updateCallback, not through callback.
                handleCallLogsUpdate(response);
            }
        });

        // The request id must equal the listener key so the SDK can route results to the listener
        // above.
        req.setRequestId(subscribeRequestId);
        req.setObjectId(currentUser.getObjectId());
        // With the subscribe flag set and sendLongRequest used, the request stays open for later
        // pushes, unlike the one-shot sendRequest in retrieveCallLogs.
        req.setSubscribe(true);
        req.addDataItem("property", "call_logs");
        Log.i(LOG_TAG, "subscribeCallLogs: req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveCallLogs(final Interactor.Callback<List<UserCallLog>> callback) {
        // A one-shot listing with no subscription; its reply takes the same path as subscribe's
        // first result, so it also adds any new ids to the cache.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("property", "call_logs");
        Log.i(LOG_TAG, "subscribeCallLogs: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCallLogsResponse(response, callback);
            }
        });
    }

    @Override
    public void createCallLog(CallLogParam param, final Interactor.Callback<UserCallLog> callback) {
        // A null param returns without ever calling callback.
        if (param == null) {
            Log.w(LOG_TAG, "createCallLog: <param> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_CREATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("call_type", param.callType);
        req.addDataItem("call_status", param.callStatus);
        req.addDataItem("call_client_type", param.clientType);
        // The string fields are sent only when non-empty, while call_type, call_status,
        // call_client_type and peer_client_type are always sent.
        if (!StringUtils.isEmpty(param.meetBinderId)) {
            req.addDataItem("board_id", param.meetBinderId);
        }

        if (!StringUtils.isEmpty(param.meetId)) {
            req.addDataItem("session_key", param.meetId);
        }

        if (!StringUtils.isEmpty(param.peerUserId)) {
            req.addDataItem("peer_user_id", param.peerUserId);
        }

        req.addDataItem("peer_client_type", param.peerClientType);
        if (!StringUtils.isEmpty(param.peerSipAddress)) {
            req.addDataItem("peer_sip_address", param.peerSipAddress);
        }

        Log.i(LOG_TAG, "createCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A null response is only logged; callback is not called.
                if (response == null) {
                    Log.w(LOG_TAG, "onResponse: no response content!");
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // log stays null when the reply has no data, so callback can receive null even
                    // on success.
                    UserCallLog log = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("call_log_id");
                        log = new UserCallLog();
                        // The new log is built only from the returned id and the user's object id,
                        // and it is not put into callLogCache.
                        log.setObjectId(currentUser.getObjectId());
                        log.setId(id);
                    }

                    if (callback != null) {
                        callback.onCompleted(log);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateCallLog(UserCallLog log, int newStatus, final Interactor.Callback<Void> callback) {
        if (log == null) {
            Log.w(LOG_TAG, "updateCallLog: <log> cannot be null!");
            return;
        }

        // Like a null log, a missing user returns without calling callback.
        if (!isUserValid()) {
            return;
        }

        JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        // The log is addressed by item id here, while deleteCallLog sends its id as the
        // call_log_id data item.
        req.setItemId(log.getId());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("call_status", newStatus);
        // call_client_type is always sent as the fixed value 10 here, whereas createCallLog takes
        // it from param.
        req.addDataItem("call_client_type", 10);
        Log.i(LOG_TAG, "updateCallLog: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(LOG_TAG, "updateCallLog: response={}", response );
                // Success reports null through onCompleted; the server's reply carries no data
                // this code uses.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Same request as the overload above, adding the meeting ids only when they are non-empty.
     */
    @Override
    public void updateCallLog(UserCallLog log, int newStatus, String meetId,
                              String meetBinderId, final Interactor.Callback<Void> callback) {
        if (log == null) {
            Log.w(LOG_TAG, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!isUserValid()) {
            return;
        }

        JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(log.getId());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("call_status", newStatus);
        if (!StringUtils.isEmpty(meetBinderId)) {
            req.addDataItem("board_id", meetBinderId);
        }
        if (!StringUtils.isEmpty(meetId)) {
            req.addDataItem("session_key", meetId);
        }
        req.addDataItem("call_client_type", 10);
        Log.i(LOG_TAG, "updateCallLog: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteCallLog(UserCallLog log, final Interactor.Callback<Void> callback) {
        // A null log returns without calling callback; unlike the update methods there is no user
        // check before currentUser is read.
        if (log == null) {
            Log.w(LOG_TAG, "deleteCallLog: <log> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_DELETE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("call_log_id", log.getId());
        Log.i(LOG_TAG, "deleteCallLog: req={}", req);

        // The cache is not changed here; a local entry goes away only when a DELETE push arrives
        // through the subscription.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void clearLogs() {
        synchronized (callLogCache) {
            Set<Map.Entry<String, UserCallLog>> entries = callLogCache.entrySet();
            if (entries != null) {
                Iterator<Map.Entry<String, UserCallLog>> it = entries.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, UserCallLog> entry = it.next();
                    deleteCallLog(entry.getValue(), null);
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // Unsubscribes first so no further pushes reach this object, then empties the cache and
        // drops the push listener; currentUser is kept.
        removeSubscribeListener();

        synchronized (callLogCache) {
            callLogCache.clear();
        }
        updateCallback = null;
    }

    /**
     * Builds the list in the server's order, reusing the cached object for a known id and caching
     * a new one for an unknown id.
     */
    private void handleCallLogsResponse(JsonResponse response, final Interactor.Callback<List<UserCallLog>> callback) {
        // A null response is only logged; callback is not called.
        if (response == null) {
            Log.w(LOG_TAG, "handleCallLogsResponse: no response content!");
        } else if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // logs stays null when there is no data or no call_logs key, so callback gets null; an
            // empty call_logs array gives an empty list.
            List<UserCallLog> logs = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataLogs = data.datasWithKey("call_logs");
                if (dataLogs != null) {
                    logs = new ArrayList<>();
                    synchronized (callLogCache) {
                        for (JsonResponseData data1 : dataLogs) {
                            String id = data1.stringValueWithKey("id");
                            UserCallLog log = callLogCache.get(id);
                            if (log == null) {
                                log = new UserCallLog();
                                log.setId(id);
                                // New entries take their object id from MyProfileInteractorImpl's
                                // current user rather than from currentUser.
                                final UserObject user = MyProfileInteractorImpl.getInstance().getCurrentUser();
                                log.setObjectId(user.getObjectId());
                                callLogCache.put(id, log);
                            }

                            logs.add(log);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(logs);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Sorts one pushed change set into added, updated and deleted lists, keeping the cache in
     * step, and reports each non-empty list once.
     */
    private void handleCallLogsUpdate(JsonResponse response) {
        // A null response, a missing user or a non-success code are all dropped without notifying
        // anyone.
        if (response == null) {
            Log.w(LOG_TAG, "handleCallLogsUpdate(), no response content!");
            return;
        } else if (!isUserValid()) {
            return;
        } else if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }

        // The lists are created only when an item lands in them, so a list that stays null means
        // nothing of that kind arrived.
        List<UserCallLog> callLogsUpdatedArray = null;
        List<UserCallLog> callLogsAddedArray = null;
        List<UserCallLog> callLogsDeletedArray = null;
        JsonResponseData data = response.getDatas();
        if (data != null) {
            List<JsonResponseData> values = data.datasWithKey("call_logs");
            if (values != null) {
                synchronized (callLogCache) {
                UserCallLog log;
                for (JsonResponseData item : values) {
                    String id = item.stringValueWithKey("id");
                    String operation = item.stringValueWithKey("operation");
                    // ADD reuses a cached object if the id is already known, so an ADD for a
                    // cached id is still reported as created, with the existing object.
                    if ("ADD".equals(operation)) {
                        log = callLogCache.get(id);
                        if (log == null) {
                            log = new UserCallLog();
                            log.setId(id);
                            log.setObjectId(currentUser.getObjectId());
                            callLogCache.put(id, log);
                        }

                        if (callLogsAddedArray == null) {
                            callLogsAddedArray = new ArrayList<UserCallLog>();
                        }
                        callLogsAddedArray.add(log);
                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE reports only ids already cached and changes no fields on the
                        // object; an unknown id is skipped.
                        log = callLogCache.get(id);
                        if (log != null) {
                            if (callLogsUpdatedArray == null) {
                                callLogsUpdatedArray = new ArrayList<UserCallLog>();
                            }
                            callLogsUpdatedArray.add(log);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // DELETE both removes the entry and reports the removed object; unknown
                        // ids and any other operation value are ignored. For example, ADD a,
                        // UPDATE b with b not cached, and DELETE c with c cached give created [a],
                        // no updated call, and deleted [c].
                        log = callLogCache.remove(id);
                        if (log != null) {
                            if (callLogsDeletedArray == null) {
                                callLogsDeletedArray = new ArrayList<UserCallLog>();
                            }
                            callLogsDeletedArray.add(log);
                        }
                    }
                }
                }
            }
        }

        // Listeners run after the lock is released, in the order created, updated, deleted, and
        // each only for a non-empty list.
        if (updateCallback != null) {
            if (callLogsAddedArray != null && !callLogsAddedArray.isEmpty()) {
                updateCallback.onUserCallLogsCreated(callLogsAddedArray);
            }
            if (callLogsUpdatedArray != null && !callLogsUpdatedArray.isEmpty()) {
                updateCallback.onUserCallLogsUpdated(callLogsUpdatedArray);
            }
            if (callLogsDeletedArray != null && !callLogsDeletedArray.isEmpty()) {
                updateCallback.onUserCallLogsDeleted(callLogsDeletedArray);
            }
        }
    }

    /**
     * Checks only that init has supplied a non-null user; it does not look at the user's fields.
     */
    private boolean isUserValid() {
        boolean valid = true;
        if (currentUser == null) {
            Log.w(LOG_TAG, "checkUserValid: current user object is null!");
            valid = false;
        }
        return valid;
    }

    private void removeSubscribeListener() {
        // Nothing is unregistered when no subscription is live, so calling this twice is harmless.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }
}
