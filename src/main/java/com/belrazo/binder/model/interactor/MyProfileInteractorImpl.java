/*
 * Wraps the signed-in user's own profile, org membership, signature, initials and tags around the
 * Binder SDK, as one shared instance per process. Most write methods build a JsonRequest with a
 * fresh UUID request id, usually aimed at the SDK's current user id, send it, and turn the reply
 * into the caller's Callback: onCompleted on SUCCESS, onError with the server's code and
 * description otherwise. Getter methods read SDK properties keyed by the current user id or org id
 * on every call, so nothing is cached here except the tag map and the user object. Construction
 * and getInstance open two long-lived subscriptions, one for user events and one for the tag list.
 * Their pushed responses update the tag map and fan out to the registered OnMyProfileCallback
 * listeners, and a successful org-change event also completes org callbacks that were parked
 * earlier. release tears the subscriptions down and drops the shared instance.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.CurrentUserObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileInteractorImpl implements MyProfileInteractor {
    private static final String LOG_TAG = MyProfileInteractorImpl.class.getSimpleName();
    /**
     * The shared instance. It is volatile so that the unlocked first null check in getInstance
     * sees a fully constructed object published by another thread. release sets it back to null,
     * so the next getInstance call builds a new object.
     */
    private static volatile MyProfileInteractor instance;

    /**
     * Taken once from SdkFactory at construction. User ids are never cached here: each request
     * asks the SDK again, so requests follow whichever user the SDK reports when they are sent.
     */
    private MxBinderSdk sdk;
    /**
     * Profile-event listeners. add, remove and release run under this object's monitor, and
     * handleUserEvent and updateTags hold the same monitor while they iterate, so a listener added
     * or removed during dispatch waits until the loop ends.
     */
    private List<OnMyProfileCallback> callbacks;
    /**
     * Callbacks from createOrg or acceptOrgInvitation whose request succeeded while org_id was
     * still empty. They stay here until a successful SUBCRIBE_ORG_CHANGED event completes and
     * clears them. The list may contain null entries.
     */
    private List<Interactor.Callback<Void>> orgCallbacks = new ArrayList<>();
    /**
     * Request ids of the open subscriptions, one from subscribeUser and one from subscribeTags per
     * subscribe. unsubscribeAll uses them to cancel each subscription and unregister its listener.
     */
    private List<String> requestIds;
    /**
     * Tag id to MxTag. Insertion order is kept, so getTags and getUCDeviceIdentifier walk the tags
     * in the order their ids first arrived. The map is filled only by the tag subscription, never
     * by the create, update or delete calls.
     */
    private HashMap<String, MxTag> tags;
    /**
     * Built lazily by getCurrentUser. The two download methods need it to exist and skip their
     * work while it is null.
     */
    private UserObject currentUser;
    /**
     * Guards against opening the subscriptions twice. subscribe sets it and unsubscribeAll clears
     * it.
     */
    private boolean subscribed;

    /**
     * Private, so only getInstance creates objects. If the SDK has no user id yet, the subscribe
     * call at the end does nothing and is retried on later getInstance calls.
     */
    private MyProfileInteractorImpl() {
        this.sdk = SdkFactory.getBinderSdk();
        Log.i(LOG_TAG, "MyProfileInteractorImpl: current user id = {}", sdk.getUserId());
        // The lists and the map must exist before subscribe() runs below, because subscribeUser
        // and subscribeTags append request ids and the tag listener may fill the map.
        this.callbacks = new ArrayList<>();
        this.requestIds = new ArrayList<>();
        this.tags = new LinkedHashMap<>();
        // subscribe my profile
        subscribe();
    }

    /**
     * Double-checked locking creates the instance at most once while it is non-null. subscribe()
     * then runs on every call. It returns at once if the instance is already subscribed or there
     * is no user id. For example, if construction happened before login with an empty user id, the
     * first getInstance after login opens the subscriptions.
     */
    public static MyProfileInteractor getInstance() {
        if (instance == null) {
            synchronized (MyProfileInteractorImpl.class) {
                if (instance == null) {
                    instance = new MyProfileInteractorImpl();
                }
            }
        }
        instance.subscribe();
        return instance;
    }

    /**
     * A listener is stored once. contains() uses equals, so a second add of the same listener is
     * ignored and it is notified once per event.
     */
    @Override
    public synchronized void addMyProfileCallback(OnMyProfileCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    @Override
    public synchronized void removeMyProfileCallback(OnMyProfileCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Clears the listeners first, so no events are dispatched while the subscriptions are
     * cancelled. Nulling the instance makes the next getInstance build a fresh object and
     * subscribe again. orgCallbacks, tags and currentUser are left on this object.
     */
    @Override
    public synchronized void release() {
        Log.i(LOG_TAG, "release");

        callbacks.clear();
        unsubscribeAll();
        instance = null;
    }

    /**
     * Sends the three name and phone fields together in one UPDATE_ME request on the current user.
     * The callback only reports success or failure and carries no data. A null callback is
     * allowed, and the reply is then just dropped.
     */
    @Override
    public void updateUserInfo(final String firstName, final String lastName,
            final String phoneNumber, final Interactor.Callback<Void> callback) {

        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("phone_number", phoneNumber);

        Log.i(LOG_TAG, "updateUserInfo(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String clientId) {
                // Only the SUCCESS code counts as success. Any other code goes to onError with the
                // server's own error code and description.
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
     * Uses the same UPDATE_ME action as updateUserInfo but sends only the title item, so the
     * request carries none of the name or phone items.
     */
    @Override
    public void updateJobTitle(final String title, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("title", title);

        Log.i(LOG_TAG, "updateJobTitle(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String clientId) {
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
     * A null or empty email throws IllegalArgumentException on the calling thread before anything
     * is sent, and the callback is never invoked. The message mentions only null, but "" is
     * rejected too.
     */
    @Override
    public void updateUserEmail(final String email, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }
        // E-mail uses its own action, UPDATE_ME_EMAIL, not UPDATE_ME.
        JsonRequest req = new JsonRequest("UPDATE_ME_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("email", email);

        Log.i(LOG_TAG, "updateUserEmail(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String clientId) {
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
     * The three path arguments, one per resolution, go out together in one request. None of them
     * is checked, so the values are passed on exactly as given.
     */
    @Override
    public void updateUserProfilePicture(String avatarPath, String avatar2xPath,
            String avatar4xPath, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("thumbnail_path", avatarPath);
        req.addDataItem("thumbnail2x_path", avatar2xPath);
        req.addDataItem("thumbnail4x_path", avatar4xPath);

        Log.i(LOG_TAG, "updateUserProfilePicture(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String clientId) {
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
     * Sends only the action and the user id, with no data items.
     */
    @Override
    public void clearUserProfilePicture(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        Log.i(LOG_TAG, "clearUserProfilePicture(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String clientId) {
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
     * Only asks the server to send the mail again. Verification itself is reported later by an
     * EMAIL_VERIFY_CHANGED event, which handleUserEvent turns into onEmailVerified on the
     * listeners.
     */
    @Override
    public void resendEmailConfirmation(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        Log.i(LOG_TAG, "resendEmailConfirmation(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String clientId) {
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
     * An empty groupId only logs a warning and returns, and the callback is never invoked in that
     * case.
     */
    @Override
    public void acceptOrgInvitation(final String groupId, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(groupId)) {
            Log.w(LOG_TAG, "acceptOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("GROUP_ACCEPT");
        req.setRequestId(UUID.randomUUID().toString());

        // The object id is set only when the user already has an org id. Otherwise the request
        // goes out without one and the group is named only by the id item.
        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        req.addDataItem("id", groupId);

        Log.i(LOG_TAG, "acceptOrgInvitation(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The org id is read again when the reply arrives. If it is known, the call
                    // completes at once. If it is still empty, the callback is parked in
                    // orgCallbacks and completes only when a successful org-change event arrives.
                    // A failed or missing event leaves it waiting.
                    if (StringUtils.isNotEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        orgCallbacks.add(callback);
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
     * Same request shape as acceptOrgInvitation, but success always completes at once, because
     * declining does not wait for an org to appear.
     */
    @Override
    public void declineOrgInvitation(final String groupId, final Interactor.Callback<Void> callback) {

        if (StringUtils.isEmpty(groupId)) {
            Log.w(LOG_TAG, "declineOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("GROUP_DECLINE");
        req.setRequestId(UUID.randomUUID().toString());

        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        req.addDataItem("id", groupId);

        Log.i(LOG_TAG, "declineOrgInvitation(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * A null invitees object only logs a warning and returns, and the callback is never invoked.
     */
    @Override
    public void inviteOrgMembers(final InviteesVO invitees, final Interactor.Callback<Void> callback) {
        if (invitees == null) {
            Log.w(LOG_TAG, "inviteOrgMembers(), <invitees> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GROUP_ADD_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());

        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        // E-mails and user ids are each added only when non-null, so a request can carry either
        // list, both, or neither.
        if (invitees.getEmails() != null) {
            req.addDataItem("emails", invitees.getEmails());
        }
        if (invitees.getUserIds() != null) {
            req.addDataItem("user_ids", invitees.getUserIds());
        }

        Log.i(LOG_TAG, "inviteOrgMembers(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * No object id is set, so the request is not tied to any existing org, and the new org is
     * named by the name item. On success the callback completes at once only if the org id is
     * already readable. Otherwise it is parked, as in acceptOrgInvitation.
     */
    @Override
    public void createOrg(@NonNull final String orgName, @NonNull String planCode, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CREATE_GROUP");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", orgName);
        req.addDataItem("plan_code", planCode);

        Log.i(LOG_TAG, "createOrg(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (!StringUtils.isEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        orgCallbacks.add(callback);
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
     * Always returns 0 right after sending. The real outcome reaches the caller only through the
     * callback. The reply is logged in full before it is dispatched.
     */
    @Override
    public int logout(final Interactor.Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("LOGOUT");
        req.setRequestId(reqId);

        Log.i(LOG_TAG, "logout(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.i(LOG_TAG, "logout(), response={}", response);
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
        return 0;
    }

    /**
     * Builds a new CurrentUserObject when none is cached, or when the cached object's getUserId()
     * differs from the SDK's current user id. For example, a cached user for "u1" while the SDK
     * now reports "u2" is replaced by a new object whose object id is "u2". Otherwise the same
     * object is returned each time.
     */
    @Override
    public UserObject getCurrentUser() {
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(), sdk.getUserId())) {
            Log.i(LOG_TAG, "getCurrentUser: generate user object");
            currentUser = new CurrentUserObject();
            currentUser.setObjectId(sdk.getUserId());
        }
        return currentUser;
    }

    /**
     * Like the other property getters, it passes the current user id as the object and an empty
     * item id, and the SDK is queried again on every call.
     */
    @Override
    public int getUserLevelType() {
        return sdk.getPropertyIntValue(sdk.getUserId(), "", "level_type");
    }

    @Override
    public boolean isOrgMember() {
        // True only when member_type is exactly 3. Any other value, including the default the SDK
        // returns for a missing property, gives false.
        return sdk.getPropertyIntValue(sdk.getUserId(), "", "member_type") == 3;
    }

    @Override
    public boolean isOrgInvited() {
        return sdk.getPropertyBoolValue(sdk.getUserId(), "", "is_org_invited");
    }

    @Override
    public String getOrgName() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "org_name");
    }

    @Override
    public String getOrgId() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "org_id");
    }

    @Override
    public boolean isSipRegistered() {
        return sdk.getPropertyBoolValue(sdk.getUserId(), "", "is_sip_registered");
    }

    @Override
    public String getSipRegistrationMessage() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "sip_registration_message");
    }

    /**
     * An org-level flag, read under the org id rather than the user id. With no org id it returns
     * false without asking the SDK.
     */
    @Override
    public boolean hasSIPCall() {
        String orgId = getOrgId();
        return StringUtils.isNotEmpty(orgId) ? sdk.getPropertyBoolValue(orgId, "", "org_has_sip") : false;
    }

    /**
     * Needs both a non-empty sip_configuration and the org flag. && short-circuits, so an empty
     * configuration skips the org lookups.
     */
    @Override
    public boolean isSIPConfigured() {
        return !StringUtils.isEmpty(getSIPConfiguration()) && hasSIPCall();
    }

    /**
     * Same pattern as hasSIPCall: read under the org id, and false when the user has no org.
     */
    @Override
    public boolean hasDelegate() {
        String orgId = getOrgId();
        return StringUtils.isNotEmpty(orgId) ? sdk.getPropertyBoolValue(orgId, "", "org_has_board_owner_delegate") : false;
    }

    @Override
    public String getSIPConfiguration() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "sip_configuration");
    }

    /**
     * A null or empty org_type is replaced by the fixed default string, so callers never receive
     * null or "".
     */
    @Override
    public String getOrgType() {
        String orgType = sdk.getPropertyStringValue(sdk.getUserId(), "", "org_type");
        return StringUtils.isNotEmpty(orgType) ? orgType : "belrazo-business-single";
    }

    @Override
    public boolean isOrgOwner() {
        return sdk.getPropertyBoolValue(sdk.getUserId(), "", "is_org_owner");
    }

    /**
     * On SUCCESS, the plan_pack_info string in the reply is parsed into a JSONObject. When the
     * reply has no data or parsing fails, the callback still gets onCompleted(null) and not
     * onError, so callers must handle a null result.
     */
    @Override
    public void fetchPlanPackage(final Interactor.Callback<JSONObject> callback) {
        JsonRequest req = new JsonRequest("GET_PLAN_PACK_INFO");
        req.setRequestId(UUID.randomUUID().toString());

        Log.i(LOG_TAG, "fetchPlanPackage(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JSONObject jsonObject = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String strPackInfo = data.stringValueWithKey("plan_pack_info");
                        Log.i(LOG_TAG, "fetchPlanPackage(), strPackInfo={}", strPackInfo);
                        // A JSONException is only printed. jsonObject then stays null and goes to
                        // the callback as a completed result.
                        try {
                            jsonObject = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(jsonObject);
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
     * Sends only the action and the user id, and the callback only reports success or failure.
     */
    @Override
    public void sendBusinessProInfo(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        Log.i(LOG_TAG, "sendBusinessProInfo(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * A flag property of the current user, read on each call. hasInitials below reads has_initials
     * the same way.
     */
    @Override
    public boolean hasSignature() {
        return sdk.getPropertyBoolValue(sdk.getUserId(), "", "has_signature");
    }

    @Override
    public boolean hasInitials() {
        return sdk.getPropertyBoolValue(sdk.getUserId(), "", "has_initials");
    }

    /**
     * All six values are sent as data items exactly as given. Unlike most methods here, the
     * request is not logged.
     */
    @Override
    public void sendUCCallFeed(String from_user_id, String to_user_id, String board_id, long start_time, long end_time, int status, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_CREATE_BOARD_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("from_user_id", from_user_id);
        req.addDataItem("to_user_id", to_user_id);
        req.addDataItem("board_id", board_id);
        req.addDataItem("start_time", start_time);
        req.addDataItem("end_time", end_time);
        req.addDataItem("status", status);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * The signature property as a string, read on each call. getInitials below reads initials the
     * same way.
     */
    @Override
    public String getSignature() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "signature");
    }

    @Override
    public String getInitials() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "initials");
    }

    @Override
    public void createSignature(@NonNull String data, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(data)) {
            throw new IllegalArgumentException("createSignature(), <data> must not be empty!");
        }

        JsonRequest req = new JsonRequest("USER_CREATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("content", data);

        Log.i(LOG_TAG, "createSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * An empty key or value calls onError(400, "Invalid request") on the caller's thread and sends
     * nothing. Otherwise the single key/value pair is wrapped in a one-element list under "tags".
     * The tag map is not changed here: the new entry appears only when the tag subscription
     * reports an ADD with its id.
     */
    @Override
    public void createUserTag(String key, String tagValue, final Interactor.Callback<Void> callback) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tagValue)) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(LOG_TAG, "invalid key or tagValue");
            return;
        }

        JsonRequest req = new JsonRequest("USER_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        // This local list shadows the tags field. If put() throws, the error is printed and the
        // request is still sent without a tags item.
        List<JSONObject> tags = new ArrayList<>();
        JSONObject tag = new JSONObject();
        try {
            tag.put("key", key);
            tag.put("value", tagValue);
            tags.add(tag);
            req.addDataItem("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * A null tag or an empty value fails with onError(400) at once. The tag's id goes in as the
     * item id and its existing key is sent again, so only the value changes. The stored MxTag is
     * not edited here, and listeners hear of the change only through an UPDATE push.
     */
    @Override
    public void updateUserTag(MxTag tag, String tagValue, final Interactor.Callback<Void> callback) {
        if (TextUtils.isEmpty(tagValue) || tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(LOG_TAG, "invalid key or tagValue");
            return;
        }

        JsonRequest req = new JsonRequest("USER_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.setItemId(tag.getId());

        req.addDataItem("key", tag.getKey());
        req.addDataItem("value", tagValue);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * A null tag fails with onError(400). Otherwise the id is sent as the usertag_id data item,
     * not as the item id as in updateTag. The map entry is removed only when the subscription
     * reports a DELETE for that id.
     */
    @Override
    public void deleteUserTag(MxTag tag, final Interactor.Callback<Void> callback) {
        if (tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(LOG_TAG, "invalid key or tagValue");
            return;
        }
        JsonRequest req = new JsonRequest("USER_DELETE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("usertag_id", tag.getId());
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Returns a new list on each call, in map insertion order, so callers can change it without
     * touching the map.
     */
    @Override
    public List<MxTag> getTags() {
        return new ArrayList<>(tags.values());
    }

    /**
     * An empty or null url completes with null instead of failing. On SUCCESS the result is
     * data.properties.file_path, which can also be null when either level is missing, so a null
     * result does not by itself tell which case happened.
     */
    @Override
    public void readAppResource(String url, final Interactor.Callback<String> callback) {
        if (StringUtils.isEmpty(url)) {
            Log.i(LOG_TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            JsonRequest req = new JsonRequest("READ_APP_RESOURCE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(sdk.getUserId());
            req.addDataItem("url", url);

            Log.i(LOG_TAG, "readAppResource: req={}", req);
            sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        String filePath = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            JsonResponseData dataProperties = data.dataWithKey("properties");
                            if (dataProperties != null) {
                                filePath = dataProperties.stringValueWithKey("file_path");
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(filePath);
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
     * A linear search in insertion order. It returns the value of the first tag with that key, or
     * null when no tag has it or the map is empty.
     */
    @Override
    public String getUCDeviceIdentifier() {
        for (MxTag tag : tags.values()) {
            if ("MXSoftPhoneRegisteredDeviceIdentifier".equals(tag.getKey())) {
                Log.w(LOG_TAG, "Current device tag is " + tag.getValue());
                return tag.getValue();
            }
        }
        return null;
    }

    /**
     * Same checks and result handling as createSignature, but with the update action and the
     * newData argument.
     */
    @Override
    public void updateSignature(@NonNull String newData, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(newData)) {
            throw new IllegalArgumentException("updateSignature(), <newData> must not be empty!");
        }

        JsonRequest req = new JsonRequest("USER_UPDATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("content", newData);

        Log.i(LOG_TAG, "updateSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sends only the action and the user id. clearUserSignature calls this with a null callback,
     * so its result is then dropped.
     */
    @Override
    public void deleteSignature(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_DELETE_SINGATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        Log.i(LOG_TAG, "deleteSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Unlike createSignature, an empty path only logs a warning and returns, and the callback is
     * never invoked.
     */
    @Override
    public void updateUserSignature(@NonNull String filePath, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(LOG_TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("signature", filePath);

        Log.i(LOG_TAG, "updateUserSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Two requests go out back to back: first deleteSignature with no callback, then the clear
     * request. The second does not wait for the first, and the caller's callback reports only the
     * clear request's result.
     */
    @Override
    public void clearUserSignature(final Interactor.Callback<Void> callback) {
        deleteSignature(null);

        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        Log.i(LOG_TAG, "clearUserSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Mirrors updateUserSignature: an empty path only logs and returns without invoking the
     * callback, and the value is sent as the initials item.
     */
    @Override
    public void updateUserInitials(@NonNull String filePath, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(LOG_TAG, "updateUserInitials: <filePath> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("initials", filePath);

        Log.i(LOG_TAG, "updateUserInitials(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sends only the action and the user id. Unlike clearUserSignature, no second request goes out
     * first.
     */
    @Override
    public void clearUserInitials(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        Log.i(LOG_TAG, "clearUserInitials(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Needs currentUser, which exists only after getCurrentUser has run. Otherwise it logs a
     * warning and returns, and the listener is never called. The property is requested with
     * progress reporting turned on.
     */
    @Override
    public void downloadUserSignature(EntityBase.OnDownloadListener listener) {
        if (currentUser == null) {
            Log.w(LOG_TAG, "downloadUserSignature: no user object!");
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.setItemId(currentUser.getId());
        req.addDataItem("properties", Arrays.asList("signature"));
        req.setReportProgress(true);

        // super.onResponse runs first, so DownloadAdapter passes every response to the listener.
        // This override only adds a log line once the request is done.
        sdk.sendRequest(req, new DownloadAdapter("signature", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                super.onResponse(response, requestId);
                if (response.isRequestDone()) {
                    Log.i(LOG_TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    /**
     * Same flow as downloadUserSignature, asking for the initials property. It also returns
     * silently while currentUser is null.
     */
    @Override
    public void downloadUserInitials(EntityBase.OnDownloadListener listener) {
        if (currentUser == null) {
            Log.w(LOG_TAG, "downloadUserInitials: no user object!");
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.setItemId(currentUser.getId());
        req.addDataItem("properties", Arrays.asList("initials"));
        req.setReportProgress(true);

        sdk.sendRequest(req, new DownloadAdapter("initials", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                super.onResponse(response, requestId);
                if (response.isRequestDone()) {
                    Log.i(LOG_TAG, "downloadUserInitials: completed");
                }
            }
        });
    }

    /**
     * An empty subject or message only logs a warning and returns, and the callback is never
     * invoked.
     */
    @Override
    public void sendFeedback(@NonNull String subject, @NonNull String message,
                             final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
            Log.w(LOG_TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_SEND_FEEDBACK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("subject", subject);
        req.addDataItem("message", message);

        Log.i(LOG_TAG, "sendFeedback(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * The dispatcher for the user subscription's pushed responses. Null or unsuccessful responses
     * are dropped. Each entry in the event list is matched by name, and names not matched below
     * are ignored. Listener loops hold this object's monitor, the same one add, remove and release
     * use.
     */
    private void handleUserEvent(JsonResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handleUserUpdated(), no response content!");
            return;
        }

        if (!response.isRequestSuccess()) {
            return;
        }

        JsonResponseData data = response.getDatas();
        if (data != null) {
            List<JsonResponseData> events = data.datasWithKey("event");
            if (events != null) {
                for (JsonResponseData evt : events) {
                    String name = evt.stringValueWithKey("name");
                    // Only an event with is_verified true notifies listeners. A false value
                    // produces no callback at all.
                    if ("EMAIL_VERIFY_CHANGED".equals(name)) { // email_verify_changed
                        boolean verified = evt.boolValueWithKey("is_verified");
                        if (verified) {
                            synchronized (this) {
                                for (OnMyProfileCallback callback : callbacks) {
                                    callback.onEmailVerified();
                                }
                            }
                        }
                    } else if ("USER_LOCAL_UPDATED".equals(name)) {
                        synchronized (this) {
                            for (OnMyProfileCallback callback : callbacks) {
                                callback.onProfileUpdated();
                            }
                        }
                    } else if ("SUBCRIBE_ORG_CHANGED".equals(name)) {
                        // When is_successed is true, listeners are told first, then the parked org
                        // callbacks are drained. When it is false, nothing happens and the parked
                        // callbacks keep waiting.
                        boolean success = evt.boolValueWithKey("is_successed");
                        if (success) {
                            synchronized (this) {
                                for (OnMyProfileCallback callback : callbacks) {
                                    callback.onUserOrgUpdated(); // user org updated.
                                }
                            }
                        }
                        // complete the callbacks waiting for the org to be available
                        if(success && orgCallbacks.size()>0){
                            for (Interactor.Callback<Void> callback : orgCallbacks) {
                                if (null != callback) callback.onCompleted(null);
                            }
                            // Clearing after the loop makes each parked callback complete exactly
                            // once. For example, a createOrg that succeeded while org_id was empty
                            // parks its callback. The next successful event calls
                            // onCompleted(null) on it, and the list is then empty. This drain does
                            // not hold the monitor the listener loops use.
                            orgCallbacks.clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * Idempotent. It does nothing without a user id or while already subscribed. The flag is set
     * before any request goes out, so a nested or repeated call returns early. The user-event
     * subscription is sent before the tag subscription.
     */
    @Override
    public void subscribe() {
        Log.i(LOG_TAG, "subscribe: mIsSubscribed={}", subscribed);
        if (StringUtils.isEmpty(sdk.getUserId()) || subscribed) {
            Log.w(LOG_TAG, "subscribe: user id is empty!");
            return;
        }

        subscribed = true;
        subscribeUser();
        subscribeTags();
    }

    private void subscribeUser() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_USER");
        String reqId = UUID.randomUUID().toString();
        // The listener is registered under the request id before the request is sent, so a
        // response cannot arrive for an id that has no listener yet. onExecute results are
        // ignored, and every onResponse goes to handleUserEvent.
        sdk.registerSubscribeListener(reqId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleUserEvent(response);
            }
        });
        req.setRequestId(reqId);
        req.setSubscribe(true);
        req.setObjectId(sdk.getUserId());
        Log.i(LOG_TAG, "subscribe(), req={}", req);
        sdk.sendLongRequest(req);
        // The id is recorded so unsubscribeAll can cancel this subscription and unregister its
        // listener.
        requestIds.add(reqId);
    }

    /**
     * A subscribed RETRIEVE_LIST on the user's tags property. Successful onExecute data goes to
     * loadTags, which inserts every tag id. Successful onResponse data goes to updateTags, which
     * applies per-tag operations. Unsuccessful responses of either kind are ignored.
     */
    private void subscribeTags() {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        final String reqID = UUID.randomUUID().toString();
        req.setRequestId(reqID);
        req.setObjectId(sdk.getUserId());
        req.setSubscribe(true);
        req.addDataItem("property", "tags");
        sdk.registerSubscribeListener(reqID, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    loadTags(response.getDatas());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    updateTags(response.getDatas());
                }
            }
        });
        requestIds.add(reqID);
        sdk.sendLongRequest(req);
    }

    /**
     * For each entry with a non-empty id, a new MxTag holding only that id and the current user id
     * is put into the map. An entry with an existing id is replaced. Tags missing from the list
     * are not removed, and no listener is called.
     */
    private void loadTags(JsonResponseData data) {
        if (data != null) {
            List<JsonResponseData> responseDatas = data.datasWithKey("tags");
            if (responseDatas == null) {
                return;
            }
            for (JsonResponseData data1 : responseDatas) {
                String tagID = data1.stringValueWithKey("id");
                if (!TextUtils.isEmpty(tagID)) {
                    MxTag tag = new MxTag();
                    tag.setId(tagID);
                    tag.setObjectId(sdk.getUserId());
                    tags.put(tagID, tag);
                }
            }
        }
    }


    /**
     * Applies each pushed tag entry by its operation. DELETE removes an existing entry. ADD
     * inserts only when the id is new, so it never replaces a stored tag. UPDATE notifies
     * listeners with the stored tag without changing it. Entries with an empty id, an unknown
     * operation, or DELETE/UPDATE for an unknown id are skipped. For example, {id:"t1",
     * operation:"ADD"} twice leaves one entry.
     */
    private void updateTags(JsonResponseData data) {
        if (data == null) {
            return;
        }
        List<JsonResponseData> responseDatas = data.datasWithKey("tags");
        if (responseDatas == null) {
            return;
        }
        for (JsonResponseData responseData : responseDatas) {
            String tagID = responseData.stringValueWithKey("id");
            String operationType = responseData.stringValueWithKey("operation");
            if (!TextUtils.isEmpty(tagID)) {
                if ("DELETE".equals(operationType)) { //delete
                    MxTag tag = tags.get(tagID);
                    if (tag != null) {
                        tags.remove(tagID);
                    }
                } else if ("ADD".equals(operationType)) {
                    if (tags.get(tagID) == null) {
                        MxTag tag = new MxTag();
                        tag.setObjectId(sdk.getUserId());
                        tag.setId(tagID);
                        tags.put(tagID, tag);
                    }
                } else if ("UPDATE".equals(operationType)) {
                    MxTag tag = tags.get(tagID);
                    if (tag != null) {
                        Log.i(LOG_TAG, "Tag update and current decice tag key is " + tag.getKey() + "tag value is " + tag.getValue());
                        // Listener dispatch holds the same monitor as handleUserEvent, add and
                        // remove, so the listener list cannot change during the loop.
                        synchronized (this) {
                            for (OnMyProfileCallback callback : callbacks) {
                                callback.onTagUpdated(tag);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag is cleared first, so subscribe can run again afterwards. Each recorded
     * subscription, including the tag one, gets an UNSUBSCRIBE_USER request that reuses its
     * request id and has no response listener, and its subscribe listener is then unregistered.
     * Clearing the list stops a later unsubscribe from repeating these requests.
     */
    private void unsubscribeAll() {
        Log.i(LOG_TAG, "unsubscribe");

        subscribed = false;

        for (String reqId : requestIds) {
            if (StringUtils.isNotEmpty(reqId)) {
                JsonRequest req = new JsonRequest("UNSUBSCRIBE_USER");
                req.setRequestId(reqId);
                sdk.sendRequest(req, null);
                sdk.unregisterSubscribeListener(reqId);
            }
        }
        requestIds.clear();
    }
}
