/*
 * Wraps one binder on the SDK: it holds the binder's object id, keeps three long-lived
 * subscriptions (board state, member list, tag list) keyed by random UUID request ids, and turns
 * their pushed responses into callbacks. load sets the object id and starts the board
 * subscription, whose replies go through handleBinderState to track the load state and dispatch
 * board events. Member and tag pushes update the membersById and tagsById caches and report added,
 * updated and deleted entries. Most other methods build one JsonRequest with a fresh request id,
 * send it once, and map a successful response to onCompleted and any other to onError.
 * Binder-level callbacks only fire after init has stored them, and cleanup unregisters the
 * subscriptions and drops that callback.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *映射BinderInteractor，初始化binderSdk，操作Binder业务
 * Binder相关接口实现
 */
public class BinderInteractorImpl implements BinderInteractor {
    /**
     * Log tag shared by every log line in this class.
     */
    private static final String TAG = BinderInteractorImpl.class.getSimpleName();

    /**
     * Request id of the SUBSCRIBE_BOARD subscription and the key its listener is registered under;
     * a non-empty value means a board listener exists, subscribeBinder reuses it and
     * unsubscribeBinder clears it.
     */
    private String boardSubscribeId;
    /**
     * Key of the current member-list listener; replaced with a new UUID on each subscribeMembers
     * call and set back to null by unsubscribeMembers.
     */
    private String membersSubscribeId;
    /**
     * Key of the current tag-list listener; subscribeTags replaces it after dropping the previous
     * one, and unsubscribeTags sets it to null.
     */
    private String tagsSubscribeId;

    /**
     * Load state written only by handleBinderState and read by isLoadSuccess; null before any
     * board reply arrives and again after cleanup.
     */
    private Constants.BinderState binderState;

    /**
     * Member cache keyed by member id, filled by member list replies, member pushes and typing
     * events; entries here only get an id and object id, and cleanup does not clear this map.
     */
    private Map<String, BinderMember> membersById;
    /**
     * Tag cache keyed by tag id, seeded by the initial tag list reply and kept in step by tag
     * pushes; created here at declaration rather than in the constructors.
     */
    private Map<String, BinderTag> tagsById = new HashMap<>();

    /**
     * SDK handle taken from SdkFactory in both constructors; every request and listener
     * registration goes through it.
     */
    private MxBinderSdk binderSdk;
    /**
     * The binder being worked on; both constructors leave it non-null, and load only overwrites
     * its object id.
     */
    private BinderObject binderObject;
    /**
     * Receiver of board state, event and member push callbacks; set by init and set to null by
     * cleanup, so later pushes are then dropped.
     */
    private BinderInteractor.OnBinderCallback binderCallback;

    /**
     * Receiver of tag push callbacks; set by init and, unlike binderCallback, left in place by
     * cleanup.
     */
    private BinderInteractor.OnBinderTagCallback tagCallback;

    /**
     * Starts with an empty BinderObject; the object id that every request needs is filled in later
     * by load.
     */
    public BinderInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
        binderObject = new BinderObject();
        membersById = new HashMap<>();
    }

    /**
     * A null argument is replaced by a fresh BinderObject, so the many getObjectId calls below
     * have an object to read from.
     */
    public BinderInteractorImpl(BinderObject binderObject) {
        binderSdk = SdkFactory.getBinderSdk();
        this.binderObject = binderObject;
        if (this.binderObject == null) {
            this.binderObject = new BinderObject();
        }
        membersById = new HashMap<>();
    }

    /**
     * Passes a null tag callback, so tag pushes still update tagsById but produce no callback.
     */
    @Override
    public void init(BinderInteractor.OnBinderCallback callback) {
        init(callback, null);
    }

    /**
     * Overwrites any callbacks stored earlier; responses already in flight will reach the new
     * callbacks, since the handlers read these fields at the time each reply arrives.
     */
    @Override
    public void init(BinderInteractor.OnBinderCallback callback, BinderInteractor.OnBinderTagCallback tagCallback) {
        this.binderCallback = callback;
        this.tagCallback = tagCallback;
    }

    /**
     * Returns the field itself, so changes the caller makes are seen by this interactor.
     */
    @Override
    public BinderObject getBinder() {
        return binderObject;
    }

    @Override
    public UserBinder getUserBinder() {
        // Null-guarded even though the constructors always set binderObject.
        return binderObject == null ? null : binderObject.getUserBinder();
    }

    /**
     * With a null binder the callback gets error 404 and nothing is subscribed; otherwise the
     * binder id becomes this object's id and the board subscription is started, with the callback
     * later receiving states from handleBinderState.
     */
    @Override
    public void load(@NonNull UserBinder binder, Interactor.Callback<Constants.BinderState> callback) {
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
        } else {
            binderObject.setObjectId(binder.getBinderId());
            subscribeBinder(callback);
        }
    }

    @Override
    public void load(@NonNull String binderId, Interactor.Callback<Constants.BinderState> callback) {
        // StringUtils.isEmpty treats both null and "" as missing, so either one yields error 404
        // and no subscription.
        if (StringUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
        } else {
            binderObject.setObjectId(binderId);
            subscribeBinder(callback);
        }
    }

    //订阅群标签
    @Override
    public void subscribeTags() {
        // With no binder object only a warning is logged; no listener is registered and no request
        // is sent.
        if (binderObject == null) {
            Log.w(TAG, "subscribeTags: <mBinder> cannot be null!");
        } else {
            // Dropping the old listener first keeps at most one tag listener registered, so tag
            // pushes are not handled twice.
            unsubscribeTags();
            tagsSubscribeId = UUID.randomUUID().toString();
            // The first reply to the list request arrives at onExecute and seeds tagsById through
            // handleTagsResponse; later pushes arrive at onResponse and are diffed by
            // handleTagsUpdate.
            binderSdk.registerSubscribeListener(tagsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleTagsUpdate(response);
                }

                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    handleTagsResponse(response);
                }
            });
            // The request id matches the listener key just registered, and the subscribe flag
            // keeps the request open so tag changes keep arriving after the first list.
            JsonRequest req = new JsonRequest("RETRIEVE_LIST");
            req.setSubscribe(true);
            req.setRequestId(tagsSubscribeId);
            req.setObjectId(binderObject.getObjectId());
            req.addDataItem("property", "tags");
            Log.i(TAG, "subscribeTags: req={}", req);
            binderSdk.sendLongRequest(req);
        }
    }

    /**
     * Applies one tag push: each item carries an id and an operation. For items [ADD t1, UPDATE t2
     * where t2 is not cached, DELETE t3 where t3 is cached] the cache gains t1 and loses t3, and
     * the callback sees created [t1] and deleted [t3] but no update. Null or failed responses,
     * missing data and unknown operations change nothing.
     */
    private void handleTagsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTagsUpdate: no response content!");
        } else if (response.isRequestSuccess()) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataTags = data.datasWithKey("tags");
                if (dataTags != null) {
                    List<BinderTag> updatedArray = new ArrayList<>();
                    List<BinderTag> addedArray = new ArrayList<>();
                    List<BinderTag> deletedArray = new ArrayList<>();
                    for (JsonResponseData item : dataTags) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // An ADD for an id already cached reuses the cached object, so a
                            // repeated ADD reports the same instance again instead of creating a
                            // second one.
                            BinderTag tag = tagsById.get(id);
                            if (tag == null) {
                                tag = new BinderTag();
                                tag.setId(id);
                                tag.setObjectId(binderObject.getObjectId());
                                tagsById.put(id, tag);
                            }
                            addedArray.add(tag);
                        } else if ("UPDATE".equals(operation)) {
                            // An UPDATE for an id that is not in the cache is dropped and not
                            // reported.
                            BinderTag updatedTag = tagsById.get(id);
                            if (updatedTag != null) {
                                updatedArray.add(updatedTag);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove both drops the entry and returns it, so a second DELETE of
                            // the same id finds nothing and reports nothing.
                            BinderTag deletedTag = tagsById.remove(id);
                            if (deletedTag != null) {
                                deletedArray.add(deletedTag);
                            }
                        }
                    }

                    // The cache has already been changed at this point, so a null tag callback
                    // still leaves tagsById up to date; the three callbacks fire in the order
                    // created, updated, deleted, each only when its list is non-empty.
                    if (tagCallback != null ) {
                        if (!addedArray.isEmpty()) {
                            tagCallback.onBinderTagsCreated(addedArray);
                        }

                        if (!updatedArray.isEmpty()) {
                            tagCallback.onBinderTagsUpdated(updatedArray);
                        }

                        if (!deletedArray.isEmpty()) {
                            tagCallback.onBinderTagsDeleted(deletedArray);
                        }
                    }
                }
            }
        }
    }

    /**
     * Seeds the tag cache from the initial list reply: each listed id gets a new BinderTag that
     * overwrites any cached one, tags missing from the list are not removed, and no callback is
     * made.
     */
    private void handleTagsResponse(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTagsResponse: no response content!");
        } else if (response.isRequestSuccess()) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataTags = data.datasWithKey("tags");
                if (dataTags != null) {
                    for (JsonResponseData item : dataTags) {
                        BinderTag tag = new BinderTag();
                        String id = item.stringValueWithKey("id");
                        tag.setId(id);
                        tag.setObjectId(binderObject.getObjectId());
                        tagsById.put(id, tag);
                    }
                }
            }
        }
    }

    //取消所有订阅
    @Override
    public void cleanup() {
        // Only the board subscription sends UNSUBSCRIBE_BOARD to the server; the member and tag
        // subscriptions are just unregistered locally. Resetting binderState makes isLoadSuccess
        // false; tagCallback and both caches are kept.
        unsubscribeBinder();
        unsubscribeMembers();
        unsubscribeTags();
        binderState = null;
        binderCallback = null;
    }

    //群加载是否成功
    @Override
    public boolean isLoadSuccess() {
        // MEET_UPTODATE, NONE and null all count as not loaded.
        return binderState == Constants.BinderState.READY
                || binderState == Constants.BinderState.UPTODATE;
    }

    @Override
    public boolean isSendNotificationOff() {
        // The flag is kept by the SDK per object id; sendInvite, sendInvites and updateThumbnail
        // read it to mark their requests silent.
        return binderSdk.isSendNotificationOff(binderObject.getObjectId());
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        // Stores the flag for this binder's object id only; it affects requests sent after this
        // call.
        binderSdk.setSendNotificationOff(binderObject.getObjectId(), off);
    }

    @Override
    public void mute(boolean mute, Interactor.Callback<Void> callback) {
        Log.i(TAG, "mute()");
        // A fresh request id per call, as in the other one-shot requests here, so each reply
        // reaches its own listener.
        String requestId = UUID.randomUUID().toString();
        // One method covers both directions: true sends MUTE_BOARD, false sends UNMUTE_BOARD.
        JsonRequest req = new JsonRequest(mute ? "MUTE_BOARD" : "UNMUTE_BOARD");
        req.setRequestId(requestId);
        req.setObjectId(binderObject.getObjectId());
        // Besides the object id, this request also carries the binder's own id as item id.
        req.setItemId(binderObject.getId());
        Log.i(TAG, "mute(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "mute(), response={}", response);
                // Success is judged by the SUCCESS code type; any other code reports the server's
                // error code and description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public boolean canWrite() {
        // Writable means an access type of 200 or more: 200 gives true, 100 gives false.
        return binderObject.getAccessType() >= 200;
    }

    @Override
    public String getBinderEmail() {
        return binderObject.getEmailAddress();
    }

    @Override
    public void updateDescription(String newDescription, Interactor.Callback<Void> callback) {

        // A null description becomes "", so the request always carries a description item.
        if (newDescription == null) {
            newDescription = "";
        }
        String requestId = UUID.randomUUID().toString();
        // UPDATE_BOARD with only a description item; renameBinder uses the same command with a
        // name item instead.
        JsonRequest req = new JsonRequest("UPDATE_BOARD");
        req.setObjectId(binderObject.getObjectId());
        req.setRequestId(requestId);
        req.addDataItem("description", newDescription);
        Log.i(TAG, "updateDescription(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    //删除群
    @Override
    public void deleteBinder(Interactor.Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        // The binder to delete is passed as an object_id data item, not through setObjectId as in
        // the other requests.
        JsonRequest req = new JsonRequest("DELETE_BOARD");
        req.setRequestId(requestId);
        req.addDataItem("object_id", binderObject.getObjectId());
        Log.i(TAG, "deleteBinder(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String message, boolean emailNotificationOff, Interactor.Callback<Void> callback) {
        // Forwards with directly set to false.
        inviteMembers(invitees, accessType, message, emailNotificationOff, false, callback);
    }

    //非群主或代理人时，按机构能力决定是否逐个邀请
    @Override
    public void inviteMembers(final InviteesVO invitees, final int accessType, final String message, final boolean emailNotificationOff, final boolean directly, final Interactor.Callback<Void> callback) {
        // Owners and delegates send one combined invite right away. Anyone else first fetches the
        // owner's org capabilities: when has_board_owner_delegate is true each invitee gets its
        // own request; when it is false, missing, or the fetch fails, one combined invite is sent.
        if (isNotOwnerOrDelegate()) {
            fetchOwnerCap(new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    // The raw callback receives the capability map that fetchOwnerCap builds.
                    handleOwnerCapResponse((Map<String, Object>)o);
                }
                public void handleOwnerCapResponse(Map<String, Object> response) {
                    Log.i(TAG, "fetchOwnerCap: completed");
                    if (response != null && response.containsKey("has_board_owner_delegate")) {
                        // Unboxes the flag that fetchOwnerCap stored under this key.
                        boolean value = (Boolean) response.get("has_board_owner_delegate");
                        Log.i(TAG, "fetchOwnerCap: value={}", value);
                        if (value) {
                            sendSeparatedInvites(invitees, accessType, message, emailNotificationOff, directly, callback);
                        } else {
                            sendInvites(invitees, accessType, message, emailNotificationOff, directly, callback);
                        }
                    } else {
                        sendInvites(invitees, accessType, message, emailNotificationOff, directly, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, errorMessage);
                    sendInvites(invitees, accessType, message, emailNotificationOff, directly, callback);
                }
            });
        } else {
            // The caller is owner or delegate, so no capability lookup is needed.
            sendInvites(invitees, accessType, message, emailNotificationOff, directly, callback);
        }
    }

    @Override
    public void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> orgList,
                           int accessType, String message, boolean emailNotificationOff, boolean directly, Interactor.Callback<Void> callback) {
        // Sends one BOARD_INVITE from already-split lists; sendSeparatedInvites calls this once
        // per invitee.
        Log.i(TAG, "sendInvite()");
        JsonRequest req = new JsonRequest("BOARD_INVITE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binderObject.getObjectId());
        // A binder with notifications turned off through setSendNotificationOff sends its invites
        // silently.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        // access_type is always sent; each id list and the message below are added only when
        // non-empty, so an empty list is left out rather than sent as [].
        req.addDataItem("access_type", accessType);
        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(message)) {
            req.addDataItem("message", message);
        }
        if (orgList != null && !orgList.isEmpty()) {
            // orgList is sent as given, already in the org_id / unique_ids shape that sendInvites
            // builds.
            req.addDataItem("cross_org_unique_ids", orgList);
        }
        // Both options are always present, whatever their values.
        req.addOptionItem("email_off", emailNotificationOff);
        req.addOptionItem("invite_directly", directly);
        Log.i(TAG, "sendInvite(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Builds the combined invite from an InviteesVO, which must be non-null since it is read
     * without a check. Each non-empty list becomes its own data item, and the request is marked
     * silent when notifications are off for this binder.
     */
    private void sendInvites(InviteesVO invitees, int accessType, String message, boolean emailNotificationOff, boolean directly, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendInvites()");
        JsonRequest req = new JsonRequest("BOARD_INVITE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("access_type", accessType);
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }
        List<String> uniqueIds =  invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIds);
        }
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(message)) {
            req.addDataItem("message", message);
        }
        // Turns the org map into a list of entries: {o1: [u1, u2], o2: [u3]} becomes [{org_id: o1,
        // unique_ids: [u1, u2]}, {org_id: o2, unique_ids: [u3]}]. An org whose list is null or
        // empty is still sent as an entry.
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> orgList = new ArrayList<>();
            Set<String> keySet = orgIds.keySet();
            for (String key : keySet) {
                Map<String, Object> org = new HashMap<>();
                org.put("org_id", key);
                org.put("unique_ids", orgIds.get(key));
                orgList.add(org);
            }
            req.addDataItem("cross_org_unique_ids", orgList);
        }
        // email_off and invite_directly are always present, whatever their values.
        req.addOptionItem("email_off", emailNotificationOff);
        req.addOptionItem("invite_directly", directly);
        Log.i(TAG, "sendInvites(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends one BOARD_INVITE per invitee, in the order emails, user ids, unique ids, team ids,
     * then org members. Two emails, one user id and org o1 with [u1, u2] give five requests, and
     * the same callback is called once for each reply.
     */
    private void sendSeparatedInvites(InviteesVO invitees, int accessType, String message, boolean emailNotificationOff, boolean directly, Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendSeparatedInvites()");

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()){
            for (String email : emails) {
                // Arrays.asList wraps the single address so sendInvite adds it as a one-item
                // emails list.
                sendInvite(Arrays.asList(email), null, null, null, null, accessType, message, emailNotificationOff, directly, callback);
            }
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()){
            for (String userId : userIds) {
                sendInvite(null, Arrays.asList(userId), null, null, null, accessType, message, emailNotificationOff, directly, callback);
            }
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()){
            for (String uniqueId : uniqueIds) {
                sendInvite(null, null, Arrays.asList(uniqueId), null, null, accessType, message, emailNotificationOff, directly, callback);
            }
        }

        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()){
            for (String teamId : teamIds) {
                sendInvite(null, null, null, Arrays.asList(teamId), null, accessType, message, emailNotificationOff, directly, callback);
            }
        }

        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()){
            Set<String> keySet = orgIds.keySet();
            for (String key : keySet) {
                List<String> uniqueIdList = orgIds.get(key);
                // An org with a null or empty id list sends nothing, whereas the combined path
                // would still send that org as an entry.
                if (uniqueIdList != null && !uniqueIdList.isEmpty()) {
                    for (String uniqueId : uniqueIdList) {
                        // Each request gets its own one-entry org list holding just this org id
                        // and one unique id.
                        List<Map<String, Object>> orgList = new ArrayList<>();
                        Map<String, Object> org = new HashMap<>();
                        org.put("org_id", key);
                        org.put("unique_ids", Arrays.asList(uniqueId));
                        orgList.add(org);
                        sendInvite(null, null, null, null, orgList, accessType, message, emailNotificationOff, directly, callback);
                    }
                }
            }
        }
    }



    @Override
    public boolean isMeetAutoRecordingEnabled() {
        // Reads the auto_recording property of this binder through the SDK and builds no request.
        return binderSdk.getPropertyBoolValue(binderObject.getObjectId(), "", "auto_recording");
    }

    //订阅群成员列表
    @Override
    public void subscribeMembers(final Interactor.Callback<List<BinderMember>> callback) {

        // Any earlier members listener is dropped first. The initial reply goes to the given
        // callback, and later pushes go to binderCallback through handleMembersUpdate. The member
        // cache is not cleared between subscriptions.
        unsubscribeMembers();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // Each subscription gets a new id; the listener is registered under it before the request
        // carrying that id is sent.
        membersSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(membersSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback);
            }
        });
        req.setRequestId(membersSubscribeId);
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        // Asks for the binder's users property, which handleMembersResponse and
        // handleMembersUpdate read under the users key.
        req.addDataItem("property", "users");
        Log.i(TAG, "subscribeMembers(), req={}", req);
        // Sent as a long request, like the other subscriptions, rather than through sendRequest
        // with a one-shot listener.
        binderSdk.sendLongRequest(req);
    }

    //查询群成员
    @Override
    public void retrieveMembers(final Interactor.Callback<List<BinderMember>> callback) {
        // One-shot member fetch without a subscription: the reply goes through the same handler as
        // subscribeMembers, so it also adds unknown members to membersById and returns every
        // cached member. With no binder object only a warning is logged and the callback is never
        // called.
        if (binderObject == null) {
            Log.w(TAG, "retrieveMembers(), <mBinder> cannot be null!");
        } else {
            JsonRequest req = new JsonRequest("RETRIEVE_LIST");
            String requestId = UUID.randomUUID().toString();
            req.setRequestId(requestId);
            req.setObjectId(binderObject.getObjectId());
            req.addDataItem("property", "users");
            Log.i(TAG, "retrieveMembers(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleMembersResponse(response, callback);
                }
            });
        }
    }

    @Override
    public void copyResource(BinderResource resource, UserBinder binder, Interactor.Callback<Void> callback) {
        // A null resource or target binder only logs a warning; no request is sent and the
        // callback is not called.
        if (resource == null || binder == null) {
            Log.w(TAG, "copyResource()," +
                    " <resource> or <binder> cannot be null");
        } else {
            JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            req.addDataItem("resource_id", resource.getId());
            // Copies into an existing binder by id; the overload below sends to_new_board_name
            // instead, to copy into a new binder.
            req.addDataItem("to_board_id", binder.getBinderId());
            Log.i(TAG, "copyResource(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void copyResource(BinderResource resource, String newBinderName, final Interactor.Callback<Void> callback) {
        // StringUtils.isEmpty rejects both a null and an empty name, with the same warning as the
        // other overload.
        if (resource == null || StringUtils.isEmpty(newBinderName)) {
            Log.w(TAG, "copyResource()," +
                    " <resource> or <binder> cannot be null");
        } else {
            JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            req.addDataItem("resource_id", resource.getId());
            req.addDataItem("to_new_board_name", newBinderName);
            Log.i(TAG, "copyResource(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void fetchPublicViewUrl(BinderResource resource, final OnRequestPublicViewUrlCallback callback) {
        // With no resource only a warning is logged and the callback is never called.
        if (resource == null) {
            Log.w(TAG, "fetchPublicViewUrl(), <resource> is null");
        } else {
            JsonRequest req = new JsonRequest("GET_RESOURCE_PUBLIC_URL");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            req.addDataItem("resource_id", resource.getId());
            Log.i(TAG, "fetchPublicViewUrl(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        // All three URLs start as null, so a successful reply without data still
                        // calls the success callback, with nulls.
                        String url = null;
                        String thumbnailUrl = null;
                        String downloadUrl = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            url = data.stringValueWithKey("url");
                            thumbnailUrl = data.stringValueWithKey("picture_url");
                            downloadUrl = data.stringValueWithKey("download_url");
                        }
                        if (callback != null) {
                            callback.onRequestPublicViewUrlSuccess(url, thumbnailUrl, downloadUrl);
                        }
                    } else {
                        if (callback != null) {
                            callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        // Asks for the meeting recording URL of this binder; no resource id is sent.
        JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        Log.i(TAG, "fetchMeetRecordingPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Uses isRequestSuccess rather than comparing the code type as most other handlers
                // here do.
                if (response.isRequestSuccess()) {
                    String url = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        url = data.stringValueWithKey("url");
                    }
                    if (callback != null) {
                        // Only the main URL is read from the reply; the thumbnail and download
                        // URLs are always passed as null.
                        callback.onRequestPublicViewUrlSuccess(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    public void changeMemberRole(BinderMember member, int accessType, Interactor.Callback<Void> callback) {
        // Unlike most methods here, a null member throws instead of logging a warning.
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        JsonRequest req = new JsonRequest("BOARD_UPDATE_USER");
        req.setRequestId(UUID.randomUUID().toString());
        // The member's id goes in as item id and the new role as access_type.
        req.setItemId(member.getId());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("access_type", accessType);
        Log.i(TAG, "changeMemberRole(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setMemberAsDelegate(@NonNull BinderMember member, boolean isDelegate, final Interactor.Callback<Void> callback) {
        // A null member only logs a warning; no request is sent and the callback is not called.
        if (member == null) {
            Log.w(TAG, "setMemberAsDelegate(), <member> must not be null!");
        } else {
            JsonRequest req = new JsonRequest("BOARD_SET_OWNER_DELEGATE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(member.getId());
            req.setObjectId(binderObject.getObjectId());
            // true makes the member an owner delegate and false removes that role, as read back by
            // isNotOwnerOrDelegate.
            req.addDataItem("is_owner_delegate", isDelegate);
            Log.i(TAG, "setMemberAsDelegate(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void removeMember(BinderMember member, Interactor.Callback<Void> callback) {
        // The member must be non-null, since its id is read without a check and sent as the
        // user_id data item.
        JsonRequest req = new JsonRequest("BOARD_EXPEL_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("user_id", member.getId());
        Log.i(TAG, "removeMember(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void renameBinder(String newName, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        // A null name is sent as "", so the request always carries a name item.
        req.addDataItem("name", newName == null ? "" : newName);
        Log.i(TAG, "renameBinder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    //切换群封面
    @Override
    public void updateThumbnail(String path, final Interactor.Callback<Void> callback) {
        // Sends the cover path as given and, like the invites, marks the request silent when
        // notifications are off for this binder.
        JsonRequest req = new JsonRequest("UPLOAD_BOARD_COVER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("cover_path", path);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void duplicateBinder(@NonNull String newName, final Interactor.Callback<UserBinder> callback) {
        // Missing binder or empty name only logs a warning; no request is sent and the callback is
        // not called.
        if (binderObject == null) {
            Log.w(TAG, "duplicateBinder(), no binder object!");
        } else if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
        } else {
            JsonRequest req = new JsonRequest("DUPLICATE_BOARD");
            req.setRequestId(UUID.randomUUID().toString());
            // The request targets the current user's object, with the source binder's id sent as a
            // data item.
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("name", newName);
            req.addDataItem("id", binderObject.getObjectId());
            Log.i(TAG, "duplicateBinder(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        // A successful reply without data completes with null; otherwise the new
                        // binder's id and the user id become the UserBinder's id and object id.
                        UserBinder newBinder = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            String id = data.stringValueWithKey("id");
                            newBinder = new UserBinder();
                            newBinder.setId(id);
                            newBinder.setObjectId(binderSdk.getUserId());
                        }
                        if (callback != null) {
                            callback.onCompleted(newBinder);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void emailPublicViewUrl(List<String> emails, String message, final Interactor.Callback<Void> callback) {
        // A null or empty email list only logs a warning; no request is sent and the callback is
        // not called.
        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
        } else {
            JsonRequest req = new JsonRequest("EMAIL_PUBLIC_URL");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            req.addDataItem("emails", emails);
            // The message is optional and sent only when non-empty.
            if (StringUtils.isNotEmpty(message)) {
                req.addDataItem("message", message);
            }
            Log.i(TAG, "emailPublicViewUrl(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }
    @Override
    public void emailPublicViewUrl(BinderResource resource, List<String> emails, String message, final Interactor.Callback<Void> callback) {
        // The resource is checked before the email list, so a missing resource wins when both are
        // missing; either case only logs.
        if (resource == null) {
            Log.w(TAG, "emailPublicViewUrl(), no resource!");
        } else if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
        } else {
            JsonRequest req = new JsonRequest("EMAIL_RESOURCE_PUBLIC_URL");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            // Shares one resource with the given addresses, unlike the overload above, which sends
            // the binder-level EMAIL_PUBLIC_URL.
            req.addDataItem("resource_id", resource.getId());
            req.addDataItem("emails", emails);
            if (StringUtils.isNotEmpty(message)) {
                req.addDataItem("message", message);
            }
            Log.i(TAG, "emailPublicViewUrl(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }

    }

    @Override
    public void sendTypingIndication(final Interactor.Callback<Void> callback) {
        // Carries only the object id; other members learn about typing through the
        // BOARD_USER_IS_TYPING event that handleEvents turns into onBinderMemberTyping.
        JsonRequest req = new JsonRequest("BOARD_SEND_TYPING_INDICATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        Log.i(TAG, "sendTypingIndication(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createTags(Map<String, String> tags, final Interactor.Callback<Void> callback) {
        // Sends BOARD_CREATE_TAG; createUniqueTags builds the same tag list but sends
        // BOARD_CREATE_OR_UPDATE_TAG.
        JsonRequest req = new JsonRequest("BOARD_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        // Null tags, or tags whose entries are all skipped, send the request with no tags item at
        // all.
        if (tags != null) {
            List<JSONObject> tagArray = new ArrayList<>();
            Set<Map.Entry<String, String>> set = tags.entrySet();
            try {

                for (Map.Entry<String, String> entry : set) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Entries with an empty key or value are skipped: {a: 1, b: ""} becomes
                        // [{key: a, value: 1}].
                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", key);
                            jsonObject.put("value", value);
                            tagArray.add(jsonObject);
                        }
                    }
                }

            } catch (JSONException e) {
                // A JSONException ends the loop early, but the tags collected before it are still
                // sent.
                e.printStackTrace();
            }
            if (!tagArray.isEmpty()) {
                req.addDataItem("tags", tagArray);
            }
        }

        // The object id is set only after the tags are built; the order of these steps has no
        // effect on the request.
        req.setObjectId(binderObject.getObjectId());
        Log.i(TAG, "createTags(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createUniqueTags(Map<String, String> tags, final Interactor.Callback<Void> callback) {
        // The tag list is built exactly as in createTags; only the command differs.
        JsonRequest req = new JsonRequest("BOARD_CREATE_OR_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        if (tags != null) {
            List<JSONObject> tagArray = new ArrayList<>();
            Set<Map.Entry<String, String>> set = tags.entrySet();
            try {

                // Skips null entries and any entry whose key or value is empty.
                for (Map.Entry<String, String> entry : set) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", key);
                            jsonObject.put("value", value);
                            tagArray.add(jsonObject);
                        }
                    }
                }

            } catch (JSONException e) {
                // A JSONException ends the loop early, but the tags collected before it are still
                // sent.
                e.printStackTrace();
            }
            if (!tagArray.isEmpty()) {
                req.addDataItem("tags", tagArray);
            }
        }

        req.setObjectId(binderObject.getObjectId());
        Log.i(TAG, "createUniqueTags(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public BinderResource getMeetRecordResource() {
        BinderResource meetRecordResource = null;
        // The resource id is kept as the meet_record_resource property of this binder.
        String id = binderSdk.getPropertyStringValue(binderObject.getObjectId(), "", "meet_record_resource");
        // An empty or missing id yields null; otherwise each call builds a new BinderResource with
        // that id and this binder's object id.
        if (!StringUtils.isEmpty(id)) {
            if (meetRecordResource == null || !StringUtils.equals(meetRecordResource.getId(), id)) {
                meetRecordResource = new BinderResource();
                meetRecordResource.setId(id);
                meetRecordResource.setObjectId(binderObject.getObjectId());
            }
        } else {
            meetRecordResource = null;
        }
        return meetRecordResource;
    }

    @Override
    public void createSignatureFile(@NonNull BinderFile file, boolean withAnnotation, final Interactor.Callback<SignatureFile> callback) {
        // A null file only logs a warning; no request is sent and the callback is not called.
        if (file == null) {
            Log.w(TAG, "createSignatureFile: no original file!");
        } else {
            JsonRequest req = new JsonRequest("CREATE_BOARD_SIGNATURE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            // The source file's id goes in as original_file; copy_annotations decides whether its
            // annotations are copied.
            req.addDataItem("original_file", file.getId());
            req.addDataItem("copy_annotations", withAnnotation);
            Log.i(TAG, "createSignatureFile: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        // A successful reply without data completes with null; otherwise the new
                        // signature file takes its id from signature_id.
                        SignatureFile signFile = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            signFile = new SignatureFile();
                            signFile.setId(data.stringValueWithKey("signature_id"));
                            signFile.setObjectId(binderObject.getObjectId());
                        }
                        if (callback != null) {
                            callback.onCompleted(signFile);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void updateSignatureFile(@NonNull BinderFile file, String name, String orderNumber, final Interactor.Callback<Void> callback) {
        // The file must be non-null, since its id is read without a check.
        JsonRequest req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binderObject.getObjectId());
        // Name and order number are each sent only when non-empty, so a call with both empty sends
        // a request with no data items.
        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }
        if (!StringUtils.isEmpty(orderNumber)) {
            req.addDataItem("order_number", orderNumber);
        }
        Log.i(TAG, "updateSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteSignatureFile(@NonNull BinderFile file, final Interactor.Callback<Void> callback) {
        // A null file only logs a warning; no request is sent and the callback is not called.
        if (file == null) {
            Log.w(TAG, "deleteSignatureFile: < file> cannot be null!");
        } else {
            JsonRequest req = new JsonRequest("DELETE_BOARD_SIGNATURE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            // The signature to delete is named by a signature_id data item, not by item id as in
            // decline, finalize and submit.
            req.addDataItem("signature_id", file.getId());
            Log.i(TAG, "deleteSignatureFile: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void declineSignatureFile(@NonNull BinderFile file, String reason, final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "declineSignatureFile: < file> cannot be null!");
        } else {
            JsonRequest req = new JsonRequest("DECLINE_SIGNATURE_ELEMENTS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(file.getId());
            req.setObjectId(binderObject.getObjectId());
            // The reason is optional and sent as the message item only when non-empty.
            if (!StringUtils.isEmpty(reason)) {
                req.addDataItem("message", reason);
            }
            Log.i(TAG, "declineSignatureFile: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void finalizeSignatureFile(@NonNull BinderFile file, final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "finalizeSignatureFile: < file> cannot be null!");
        } else {
            // START_SIGNATURE with the file as item id.
            JsonRequest req = new JsonRequest("START_SIGNATURE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(file.getId());
            req.setObjectId(binderObject.getObjectId());
            Log.i(TAG, "finalizeSignatureFile: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void submitSignatureFile(@NonNull BinderFile file, final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "submitSignatureFile: < file> cannot be null!");
        } else {
            // The file's id is sent as item id, with no other data.
            JsonRequest req = new JsonRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(file.getId());
            req.setObjectId(binderObject.getObjectId());
            Log.i(TAG, "submitSignatureFile: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void fetchOwnerCap(final Interactor.Callback<Map<String, Object>> callback) {
        // Each failure before sending (no binder, no owner, owner without org id) reports error
        // 404 with a message naming the cause.
        if (binderObject == null) {
            Log.w(TAG, "fetchOwnerCap: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
        } else {
            BinderMember owner = binderObject.getOwner();
            // The owner's org id is required, since it becomes the group_id of the request.
            if (owner == null || StringUtils.isEmpty(owner.getOrgId())) {
                Log.w(TAG, "fetchOwnerCap: no binder owner");
                if (callback != null) {
                    callback.onError(404, "No binder owner");
                }
            } else {
                // Created before sending and captured by the listener; a successful reply without
                // group_cap completes with this map empty.
                final Map<String, Object> caps = new HashMap<>();
                String requestId = UUID.randomUUID().toString();
                JsonRequest req = new JsonRequest("GET_ORG_GROUP_CAP");
                req.setRequestId(requestId);
                // The request targets the current user's object and names the owner's org as
                // group_id.
                req.setObjectId(binderSdk.getUserId());
                req.addDataItem("group_id", owner.getOrgId());
                Log.i(TAG, "fetchOrgCap: req={}", req);
                binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        Log.i(TAG, "onResponse: response={}", response);
                        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                            JsonResponseData data = response.getDatas();
                            if (data != null) {
                                JsonResponseData dataValue = data.dataWithKey("group_cap");
                                if (dataValue != null) {
                                    caps.put("has_branding", dataValue.boolValueWithKey("has_branding"));
                                    // inviteMembers reads this flag to choose between one request
                                    // per invitee and a single combined invite.
                                    caps.put("has_board_owner_delegate", dataValue.boolValueWithKey("has_board_owner_delegate"));
                                    caps.put("hide_belrazo_logo", dataValue.boolValueWithKey("hide_belrazo_logo"));
                                    caps.put("has_sip", dataValue.boolValueWithKey("has_sip"));
                                }
                            }
                            if (callback != null) {
                                callback.onCompleted(caps);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(response.getErrorCode(), response.getErrorDescription());
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void fetchBots(final Interactor.Callback<List<Bot>> callback) {
        // Unlike most methods here, a missing binder also calls onError with 404 rather than only
        // logging.
        if (binderObject == null) {
            Log.w(TAG, "fetchBots: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
        } else {
            JsonRequest req = new JsonRequest("BOARD_GET_BOTS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            Log.i(TAG, "fetchBots: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    Log.i(TAG, "onResponse: response={}", response);
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        // A successful reply always completes with a list, empty when there are no
                        // bots or no data.
                        List<Bot> bots = new ArrayList<>();
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            List<JsonResponseData> dataBots = data.datasWithKey("bots");
                            if (dataBots != null) {
                                for (JsonResponseData botData : dataBots) {
                                    Bot bot = new Bot();
                                    // Each bot keeps only its name and URL.
                                    bot.setName(botData.stringValueWithKey("name"));
                                    bot.setUrl(botData.stringValueWithKey("url"));
                                    bots.add(bot);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(bots);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void fetchEntityBySequence(String type, long sequence, final Interactor.Callback<EntityBase> callback) {
        // Looks up one entity of this binder by type and sequence number.
        JsonRequest req = new JsonRequest("QUERY_OBJECT_BY_SEQUENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("type", type);
        req.addDataItem("sequence", sequence);
        Log.i(TAG, "fetchEntityBySequence: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    EntityBase entity = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("item_id");
                        if ("feed".equals(type)) {
                            entity = new BinderFeed();
                        } else if ("page".equals(type)) {
                            entity = new BinderPage();
                        } else if ("todo".equals(type)) {
                            entity = new BinderTodo();
                        }
                        if (entity != null) {
                            entity.setId(id);
                            entity.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(entity);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void reorderSignees(@NonNull List<BinderSignee> signees, @NonNull BinderFile file, final Interactor.Callback<Void> callback) {
        // An empty or null signee list, or a null file, only logs a warning; no request is sent
        // and the callback is not called.
        if (signees == null || signees.isEmpty()) {
            Log.w(TAG, "reorderSignees: <signees> cannot be empty!");
        } else if (file == null) {
            Log.w(TAG, "reorderSignees: < file> cannot be null!");
        } else {
            JsonRequest req = new JsonRequest("REORDER_SIGNATURE_SIGNEE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(file.getId());
            req.setObjectId(binderObject.getObjectId());
            // Signee ids are sent in the order of the given list, which is the order being set.
            List<String> signeeIds = new ArrayList<>();
            for (BinderSignee signee : signees) {
                signeeIds.add(signee.getId());
            }
            req.addDataItem("signees", signeeIds);
            Log.i(TAG, "reorderSignees: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles every reply on the board subscription. READY sets the state and calls
     * onBinderLoadSuccess(false) without completing the callback; UPTODATE completes it. A READY
     * then UPTODATE sequence gives onBinderLoadSuccess(false), then onBinderUpToDate plus
     * onCompleted(UPTODATE); an UPTODATE with no state before gives onBinderLoadSuccess(true)
     * first. Events are handled only when data is present.
     */
    private void handleBinderState(JsonResponse response , final Interactor.Callback<Constants.BinderState> callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        //对订阅数据的回调和binder状态的更新都在本方法处理
        Log.i(TAG, "onSubscribeResponse(), code={}", code);
        JsonResponseData data = response.getDatas();
        if (code != JsonResponse.ResponseCodeType.ERROR) {
            if (data != null) {
                // 从subscription信息获得binder的状态(state)
                String state = data.stringValueWithKey("state");
                // A READY state only updates binderState and binderCallback; the load callback
                // waits for UPTODATE.
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = Constants.BinderState.READY;
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadSuccess(false);
                    }
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    // The first up-to-date report also counts as the load success, so a binder
                    // that skips READY still gets onBinderLoadSuccess, marked true.
                    if (binderState == null || binderState == Constants.BinderState.NONE) {
                        if (binderCallback != null) {
                            binderCallback.onBinderLoadSuccess(true);
                        }
                    }
                    binderState = Constants.BinderState.UPTODATE;
                    if (binderCallback != null) {
                        binderCallback.onBinderUpToDate();
                    }
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                } else if ("MEET_STATE_UPTODATE".equals(state)) {
                    // MEET_STATE_UPTODATE sets its own state, which isLoadSuccess does not count
                    // as loaded, and reaches only the load callback, not binderCallback.
                    binderState = Constants.BinderState.MEET_UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                }
                //对event的处理。
                handleEvents(response);

            }
        } else {
            // An error reply can still carry a READY state, which is recorded as a load success
            // before the error is reported.
            if (data != null) {
                String state = data.stringValueWithKey("state");
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = Constants.BinderState.READY;
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadSuccess(false);
                    }
                }
            } else {
                // An error with no data resets the state to NONE, so a later UPTODATE again counts
                // as a first load.
                binderState = Constants.BinderState.NONE;
            }

            int errorCode = response.getErrorCode();
            // Error code 1001 goes to onBinderLoadFailed, 1002 and 3000 go to
            // onBinderUpToDateFailed, and any other code reaches only the load callback.
            if (errorCode == 1001) {
                if (binderCallback != null) {
                    binderCallback.onBinderLoadFailed(response.getErrorCode(), response.getErrorDescription());
                }
            } else if (errorCode == 1002 || errorCode == 3000) {
                if (binderCallback != null) {
                    binderCallback.onBinderUpToDateFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }

            // The load callback gets onError for every error reply, whatever the code.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Dispatches each named event in the reply to binderCallback; unknown names are ignored, and
     * nothing is called when binderCallback is null.
     */
    private void handleEvents(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleEvents(), no response content!");
        } else {
            JsonResponseData data = response.getDatas();
            if (data != null && data.hasKey("event")) {
                List<JsonResponseData> values = data.datasWithKey("event");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String event = item.stringValueWithKey("name");
                        if ("BOARD_THUMBNAIL_UPDATED".equals(event)) {
                            if (binderCallback != null) {
                                binderCallback.onBinderThumbnailUpdated();
                            }
                        } else if ("BOARD_NAME_UPDATED".equals(event)
                                || "BOARD_UPDATED".equals(event)) {
                            if (binderCallback != null) {
                                binderCallback.onBinderUpdated();
                            }
                        } else if ("BOARD_USER_IS_TYPING".equals(event)) {
                            if (binderCallback != null) {
                                String id = item.stringValueWithKey("boarduser_id");
                                long timestamp = item.longValueWithKey("timestamp");
                                // A typing member not yet cached is created and stored, so typing
                                // events can add members to membersById without a member
                                // subscription.
                                BinderMember member = membersById.get(id);
                                if (member == null) {
                                    member = new BinderMember();
                                    member.setId(id);
                                    member.setObjectId(binderObject.getObjectId());
                                    membersById.put(id, member);
                                }
                                binderCallback.onBinderMemberTyping(member, timestamp);
                            }
                        } else if("BOARD_DELETED".equals(event)) {
                            if (binderCallback != null) {
                                binderCallback.onBinderDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges a member list reply into membersById: unknown ids are added, cached instances are
     * kept, and members missing from the reply are not removed. With cache {m1} and reply [m1, m2]
     * the callback gets m1 and m2; a later reply of only [m2] still returns both.
     */
    private void handleMembersResponse(JsonResponse response, Interactor.Callback<List<BinderMember>> callback) {
        if (response == null) {
            Log.w(TAG, "handleMembersResponse(), no response");
        } else if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            List<JsonResponseData> users = data == null ? null : data.datasWithKey("users");
            if (users != null) {
                for (JsonResponseData item : users) {
                    String id = item.stringValueWithKey("id");
                    BinderMember member = membersById.get(id);
                    if (member == null) {
                        BinderMember newMember = new BinderMember();
                        newMember.setId(id);
                        newMember.setObjectId(binderObject.getObjectId());
                        membersById.put(id, newMember);
                    }
                }
            }

            if (callback != null) {
                // A new list is handed over, so the caller can change it without touching the
                // cache; the members in it are the cached instances, in HashMap order.
                callback.onCompleted(new ArrayList<BinderMember>(membersById.values()));
            }

        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one member push in the same way handleTagsUpdate applies tag pushes, but reports to
     * binderCallback; ADD on a cached id reuses it, UPDATE of an unknown id and a repeated DELETE
     * are dropped, and a failed reply changes nothing.
     */
    private void handleMembersUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleMembersUpdate(), no response");
        } else if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderMember> updatedArray = new ArrayList<>();
            List<BinderMember> addedArray = new ArrayList<>();
            List<BinderMember> deletedArray = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            List<JsonResponseData> users = data == null ? null : data.datasWithKey("users");
            if (users != null) {
                for (JsonResponseData item : users) {
                    String id = item.stringValueWithKey("id");
                    String operation = item.stringValueWithKey("operation");
                    if ("ADD".equals(operation)) {
                        BinderMember member = membersById.get(id);
                        if (member == null) {
                            member = new BinderMember();
                            member.setId(id);
                            member.setObjectId(binderObject.getObjectId());
                            membersById.put(id, member);
                        }
                        addedArray.add(member);
                    } else if ("UPDATE".equals(operation)) {
                        BinderMember member = membersById.get(id);
                        if (member != null) {
                            updatedArray.add(member);
                        }
                    } else if ("DELETE".equals(operation)) {
                        BinderMember member = membersById.remove(id);
                        if (member != null) {
                            deletedArray.add(member);
                        }
                    }
                }
            }

            // The cache has already been changed, so it stays current when binderCallback is null;
            // callbacks fire in the order created, updated, deleted, each only when its list is
            // non-empty.
            if (binderCallback != null) {
                if (!addedArray.isEmpty()) {
                    binderCallback.onBinderMembersCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    binderCallback.onBinderMembersUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    binderCallback.onBinderMembersDeleted(deletedArray);
                }
            }
        }
    }

    //加入群组订阅
    private void subscribeBinder(final Interactor.Callback<Constants.BinderState> callback) {
        // The listener is registered only when there is no board subscription id yet, so a second
        // load before cleanup re-sends SUBSCRIBE_BOARD under the same id, and replies keep going
        // to the callback captured on the first call.
        if (StringUtils.isEmpty(boardSubscribeId)) {
            boardSubscribeId = UUID.randomUUID().toString();
            //注册listener
            binderSdk.registerSubscribeListener(boardSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // 订阅后返回的消息处理
                    handleBinderState(response, callback);
                }

                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    handleBinderState(response, callback);
                }
            });
        }
        // Sent with the listener key as request id and the subscribe flag, so later state and
        // event pushes keep arriving on the same listener.
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        req.setObjectId(binderObject.getObjectId());
        req.setRequestId(boardSubscribeId);
        req.setSubscribe(true);
        Log.i(TAG, "subscribe(), req={}", req);
        //发送请求
        binderSdk.sendLongRequest(req);
    }

    //取消群组订阅
    private void unsubscribeBinder() {
        // Sends UNSUBSCRIBE_BOARD under a fresh id with no listener, so its reply is not handled
        // here, then unregisters the board listener and clears the id so the next subscribeBinder
        // registers a new one.
        if (!StringUtils.isEmpty(boardSubscribeId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD");
            req.setObjectId(binderObject.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(req, null);
            Log.i(TAG, "cleanup(), mBinderSubscribeRequestId={}", boardSubscribeId);
            binderSdk.unregisterSubscribeListener(boardSubscribeId);
            boardSubscribeId = null;
        }
    }

    /**
     * Only unregisters the listener locally; no request is sent to the server.
     */
    private void unsubscribeMembers() {
        if (!StringUtils.isEmpty(membersSubscribeId)) {
            binderSdk.unregisterSubscribeListener(membersSubscribeId);
            membersSubscribeId = null;
        }
    }

    /**
     * Only unregisters the listener locally; no request is sent to the server.
     */
    private void unsubscribeTags() {
        if (!StringUtils.isEmpty(tagsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(tagsSubscribeId);
            tagsSubscribeId = null;
        }
    }

    /**
     * Returns true unless the current user's member record in this binder is marked owner or
     * delegate; a missing binder or missing self record also gives true, so such callers take the
     * capability check in inviteMembers.
     */
    private boolean isNotOwnerOrDelegate() {
        boolean isOwner = false;
        boolean isDelegate = false;
        if (binderObject != null) {
            BinderMember me = binderObject.getMyselfInBinder();
            isOwner = (me != null) && me.isOwner();
            isDelegate = (me != null) && me.isDelegate();
        }
        return !(isOwner || isDelegate);
    }
}
