/*
 * Exposes chat details and settings by delegating to one BinderInteractor per instance. Every
 * operation except cleanup first calls UserBinderUtils.loadBinder with the chat's id, and only in
 * that load's success callback does it read binderInteractor.getBinder() or start one interactor
 * mutation. The caller's ApiCallback is then completed with the result or with an error.
 * Interactor errors are passed through ErrorCodeUtils, while checks made here report fixed codes
 * directly. The two invite paths add steps between the load and the invite: a user-cap fetch, and,
 * for an owner of the chat's user binder, a member-limit check. Because every operation reuses the
 * same interactor, the binder it holds is whichever chat binder loadBinder placed there last, and
 * cleanup releases that interactor.
 */
package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Each instance creates its own BinderInteractor in the constructor. Calls made on one instance
 * therefore share the binder that loadBinder last loaded into it, while separate instances do not
 * share any binder state.
 */
public class ChatDetailImpl implements ChatDetail {

    private final static String logTag = ChatDetailImpl.class.getSimpleName();
    /**
     * Created once by InteractorFactory and reused by every operation. loadBinder fills it with
     * this chat's binder before any read or mutation, and cleanup releases it.
     */
    private final BinderInteractor binderInteractor;
    private final Chat chat;
    /**
     * Taken from the chat at construction and not reloaded by this class. The invite paths read
     * ownership and current members from this object, not from the binder that loadBinder puts in
     * binderInteractor.
     */
    private UserBinder userBinder;

    /**
     * The chat must be a ChatImpl, because the cast used to reach its user binder throws
     * ClassCastException for any other Chat implementation.
     */
    public ChatDetailImpl(Chat chat) {
        this.chat = chat;
        this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        this.userBinder = ((ChatImpl) chat).getUserBinder();
    }

    @Override
    public void getChatDescription(final ApiCallback<String> apiCallback) {

        Log.i(logTag, "getChatDescription() called with callback = {}", apiCallback);

        // The description is read from the binder that the load placed in binderInteractor, rather
        // than from the BinderObject passed to onCompleted.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "getChatDescription() loadBinder() success!");
                apiCallback.onCompleted(binderInteractor.getBinder().getDescription());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "getChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                // The raw code is converted first, and the message is then derived from the
                // converted code, so the message supplied by loadBinder is replaced. The same
                // two-step mapping recurs in every interactor error path in this class.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void getChatEmailAddress(final ApiCallback<String> apiCallback) {

        Log.i(logTag, "getChatEmailAddress() called with callback = {}", apiCallback);

        // Same load-then-read pattern as getChatDescription, returning the loaded binder's email
        // address instead.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "getChatEmailAddress() loadBinder() success!");
                apiCallback.onCompleted(binderInteractor.getBinder().getEmailAddress());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "getChatEmailAddress() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void updateChatDescription(final String description, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "updateChatDescription() called with new description = {}, callback = {}", description, apiCallback);

        // The update starts only after loadBinder succeeds, because updateDescription acts on
        // whatever binder the interactor currently holds. If the load fails, the call ends with
        // the converted error and no update is attempted.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {

                Log.i(logTag, "updateChatDescription() loadBinder() success!");
                binderInteractor.updateDescription(description, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(logTag, "updateChatDescription() updateDescription() success!");
                        // Passes the interactor's Void response through to the caller, whereas the
                        // other mutations in this class complete with an explicit null.
                        apiCallback.onCompleted(response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "updateChatDescription() updateDescription() failed, errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void updateChatTopic(final String topic, @NonNull final ApiCallback<Void> apiCallback) {

        Log.i(logTag, "updateChatTopic() called with new topic = {}, callback = {}", topic, apiCallback);
        // The topic is applied by renaming the binder, and only once the binder for this chat's id
        // has loaded into the interactor.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {

                Log.i(logTag, "updateChatTopic() loadBinder() success!");
                binderInteractor.renameBinder(topic, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(logTag, "updateChatTopic() renameBinder() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        Log.e(logTag, "updateChatTopic() renameBinder() failed, errorCode={}, message={}", errorCode, message);

                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateChatTopic() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);

            }
        });
    }

    @Override
    public void updateChatCover(final String filePath, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "updateChatCover() called with new filePath = {}, callback = {}", filePath, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "updateChatCover() loadBinder() success!");

                // The file path is handed to updateThumbnail unchanged; nothing here checks that
                // the path exists or that it names an image.
                binderInteractor.updateThumbnail(filePath, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {

                        Log.i(logTag, "updateChatCover() updateChatCover() success!");

                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "updateChatCover() updateChatCover() failed, errorCode={}, message={}", errorCode, message);

                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateChatCover() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);

            }
        });
    }

    @Override
    public void declineSignFile(final SignFile signFile, final String reason, final ApiCallback<Void> apiCallback) {
        // signFile must be non-null, since its name is read for this log line before anything else
        // runs.
        Log.i(logTag, "declineSignFile() called with new signFile = {}, reason = {}, callback = {}", signFile.getName(), reason, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "declineSignFile() loadBinder() success!");
                // The cast requires signFile to be a SignFileImpl. Its wrapped signature file and
                // the caller's reason go straight to the interactor without further checks here.
                binderInteractor.declineSignatureFile(((SignFileImpl) signFile).getSignatureFile(), reason, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(logTag, "declineSignFile - onCompleted() called with: response = {}", response);
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        Log.e(logTag, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, message);


                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "declineSignFile() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);

            }
        });


    }

    @Override
    public void updateUserAccessType(@NonNull final User user, final Chat.MemberAccessType type, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "updateUserAccessType() called with new user = {}, type = {}, callback = {}", user, type, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "updateUserAccessType() loadBinder() success!");

                // Searches the freshly loaded members, not userBinder, so the lookup reflects the
                // binder just loaded for this chat's id.
                List<BinderMember> bmList = binderInteractor.getBinder().getMembers();
                BinderMember binderMember;
                binderMember = null;
                // A member must match on both org id and unique id, using Commons Lang
                // StringUtils.equals, which treats two nulls as equal. The first match found wins,
                // so any later duplicates are ignored.
                for (BinderMember bm : bmList) {
                    if (StringUtils.equals(bm.getOrgId(), user.getOrgId())
                            && StringUtils.equals(bm.getUniqueId(), user.getUniqueId())) {
                        binderMember = bm;
                        break;
                    }
                }
                // A user who is not a member ends the call with code 7 and a fixed message. That
                // error goes to the caller without reaching the interactor or ErrorCodeUtils.
                if (binderMember == null) {

                    Log.e(logTag, "updateUserAccessType() - the user is not found.");
                    int errCode = 7;
                    String errMsg = "Some object related with the request is invalid";
                    apiCallback.onError(errCode, errMsg);
                    return;
                }

                // Maps the requested type to the number passed to changeMemberRole: OWNER gives
                // 300, EDITOR gives 200 and VIEWER gives 100. Any other value leaves accessType at
                // 0, and a null type makes the switch throw NullPointerException.
                int accessType = 0;
                switch (type) {
                    case OWNER:
                        accessType = 300;
                        break;
                    case EDITOR:
                        accessType = 200;
                        break;
                    case VIEWER:

                        accessType = 100;
                        break;
                    default:
                        break;
                }

                // The role change targets the BinderMember object found above, so the member must
                // come from the binder that is currently loaded.
                binderInteractor.changeMemberRole(binderMember, accessType, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(logTag, "updateUserAccessType - onCompleted() called");

                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "updateUserAccessType() change member role - onError() called with: errorCode = {}, message = {}", errorCode, message);

                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateUserAccessType() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);

            }
        });
    }

    @Override
    public void duplicateChat(final String newName, @NonNull final ApiCallback<Chat> apiCallback) {
        Log.i(logTag, "duplicateChat() called with new new name = {}, callback = {}", newName, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "duplicateChat() loadBinder() success!");

                // newName is passed as the name for the copy; the original binder held by the
                // interactor keeps its own name.
                binderInteractor.duplicateBinder(newName, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder response) {
                        Log.i(logTag, "duplicateChat() duplicateBinder() success!");

                        // The UserBinder returned for the copy is wrapped in a new ChatImpl. The
                        // caller therefore receives a separate Chat whose ChatDetailImpl would
                        // create its own interactor.
                        apiCallback.onCompleted(new ChatImpl(response));

                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        Log.e(logTag, "duplicateChat() duplicateBinder() failed, errorCode={}, message={}", errorCode, message);

                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);

                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "duplicateChat() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);

            }
        });
    }

    /**
     * Invite users to a chat with org unique id
     *
     * @param orgId     - org id
     * @param uniqueIds - unique ids list
     * @param apiCallback - api callback
     */
    @Override
    public void inviteMembers(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "inviteMembers() called with: orgId = {}, uniqueIds = {}, apiCallback = {}",
                orgId, uniqueIds, apiCallback);

        // The binder is loaded before delegating, because inviteByOrgId ends in
        // binderInteractor.inviteMembers, which needs that binder in place.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "inviteMembers() load success.");
                inviteByOrgId(orgId, uniqueIds, apiCallback);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Checks run in this order: individual chat (code 9), null or empty ids (code 7), the user-cap
     * fetch, the owner-only member limit (code 4), and only then the invite. Each failure returns
     * before anyone is invited.
     */
    private void inviteByOrgId(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "inviteUsersWithOrgId() called with: orgId = {}, uniqueIds = {}, apiCallback = {}",
                orgId, uniqueIds, apiCallback);
        // Individual chats are rejected before the ids are examined, so an individual chat reports
        // code 9 even when uniqueIds is empty.
        if (chat.isIndividualChat()) {
            Log.e(logTag, "inviteUsersWithOrgId: can't invite member for individual chat");
            int errCode = 9;
            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
            apiCallback.onError(errCode, errMsg);
            return;
        }

        // The local codes here are sent with a message from ErrorCodeUtils, but the code itself is
        // not converted, unlike the interactor errors.
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            Log.e(logTag, "inviteUsersWithOrgId: no uniqueId specified.");
            int errCode = 7;
            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
            apiCallback.onError(errCode, errMsg);
            return;
        }

        // The member limit is read only after this fetch completes. If the fetch fails, the
        // converted error is reported and no invite is sent.
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Only an owner of the chat's user binder is held to the limit. When userBinder is
                // null or the caller is not its owner, the code skips straight to building the
                // invitees.
                if (userBinder != null && userBinder.isOwner()) {
                    InnerBinder innerBinder = userBinder.getInnerBinder();
                    List<BinderMember> members = innerBinder.getMembers();
                    int invitedMemberSize = 0;
                    // Each existing member is counted once, unless it is in orgId and its unique
                    // id is among the requested ones. For example, 2 members from another org and
                    // 3 ids matching neither give 2.
                    for (BinderMember bm : members) {
                        if (!(com.belrazo.binder.ui.util.StringUtils.equals(orgId, bm.getOrgId())
                                && uniqueIds.contains(bm.getUniqueId()))) {
                            invitedMemberSize++;
                        }
                    }

                    // The count combines the requested ids with members of userBinder's inner
                    // binder, not the binder loaded into binderInteractor. Duplicate entries in
                    // uniqueIds each add one to the total.
                    long boardUsersMax = UserCapUtil.getBoardUsersMax();
                    // The requested ids plus the counted members must not exceed boardUsersMax -
                    // 1. With a max of 5 and 2 counted members, 3 ids give 5, which is more than
                    // 4, so the call fails with code 4; 2 ids give 4, which is allowed. A max of 0
                    // or less skips the check.
                    if (boardUsersMax > 0 && boardUsersMax - 1 < uniqueIds.size() + invitedMemberSize) {
                        Log.e(logTag, "inviteUsersWithOrgId: exceeded max user limit");
                        int errCode = 4;
                        String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        apiCallback.onError(errCode, errMsg);
                        return;
                    }
                }
                InviteesVO vo = new InviteesVO();

                // TextUtils.isEmpty treats null and "" alike. With a non-empty orgId, all ids go
                // into a one-entry map under that org; otherwise they are sent as plain unique ids
                // with no org.
                if (!TextUtils.isEmpty(orgId)) {
                    Map<String, List<String>> orgUniqueIdMap = new HashMap<String, List<String>>();
                    orgUniqueIdMap.put(orgId, uniqueIds);
                    vo.setOrgIds(orgUniqueIdMap);
                } else {
                    vo.setUniqueIds(uniqueIds);
                }

                // The list passed by the caller is placed in the invitees object as-is, not
                // copied, together with the fixed arguments 200, null, true and true.
                binderInteractor.inviteMembers(vo, 200,
                        null, true, true,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(logTag, "inviteUsersWithOrgId success");
                                apiCallback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(logTag, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                apiCallback.onError(errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void inviteMembers(final List<User> users, @NonNull final ApiCallback<Void> apiCallback) {

        Log.i(logTag, "inviteMembers called with user size = {}, callback = {}",
                users == null ? 0 : users.size(), apiCallback);

        // Loads the binder before delegating, for the same reason as the org-id overload: the
        // final invite acts on the interactor's binder.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "inviteMembers() load success.");
                inviteWithUsers(users, apiCallback);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Follows the same sequence as inviteByOrgId but without the individual-chat check: an empty
     * list gives code 7, then the cap fetch, the owner-only limit check, and one invite that
     * groups users by org.
     */
    private void inviteWithUsers(final List<User> users, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "inviteWithUsers called with user size = {}, callback = {}",
                users == null ? 0 : users.size(), apiCallback);

        // A null list and an empty list are both rejected with code 7 before any network fetch.
        if (users == null || users.size() == 0) {
            Log.e(logTag, "inviteWithUsers invite members can not be null or empty!");
            int errCode = 7;
            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
            apiCallback.onError(errCode, errMsg);
            return;
        }

        ((ChatImpl) chat).getUserBinder();

        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (userBinder != null && userBinder.isOwner()) {
                    InnerBinder innerBinder = userBinder.getInnerBinder();
                    List<BinderMember> members = innerBinder.getMembers();
                    int invitedMemberSize = 0;
                    // Each existing member is counted once, unless some user matches both its
                    // org id and unique id, so 2 users and 3 other members add 3.
                    // StringUtils.equals treats two nulls as equal.
                    for (BinderMember bm : members) {
                        boolean invited = false;
                        for (User user : users) {
                            if (StringUtils.equals(user.getOrgId(), bm.getOrgId())
                                    && StringUtils.equals(user.getUniqueId(), bm.getUniqueId())) {
                                invited = true;
                                break;
                            }
                        }
                        if (!invited) {
                            invitedMemberSize++;
                        }
                    }

                    long boardUsersMax = UserCapUtil.getBoardUsersMax();
                    // Same bound as the org-id path. With a max of 6 and 3 counted members, 2
                    // users give 5, which is not above 5, so the invite goes ahead; 3 users give
                    // 6, which fails with code 4. Duplicate users each count once per occurrence.
                    if (boardUsersMax > 0 && boardUsersMax - 1 < users.size() + invitedMemberSize) {
                        Log.e(logTag, "inviteWithUsers: exceeded max user limit");
                        int errCode = 4;
                        String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        apiCallback.onError(errCode, errMsg);
                        return;
                    }
                }
                // Groups unique ids by org id, keeping input order within each org. For example,
                // users {A,u1}, {B,u2}, {A,u3} give A→[u1,u3] and B→[u2]. A null org id becomes
                // its own HashMap key.
                Map<String, List<String>> orgUniqueIdMap = new HashMap<>();
                for (User user : users) {
                    String orgId = user.getOrgId();
                    String uniqueId = user.getUniqueId();
                    Set<String> keys = orgUniqueIdMap.keySet();
                    // The key-set lookup ensures each org gets exactly one list, which then
                    // collects all of that org's unique ids.
                    if (keys.contains(orgId)) {
                        orgUniqueIdMap.get(orgId).add(uniqueId);
                    } else {
                        List<String> uniqueIds = new ArrayList<>();
                        uniqueIds.add(uniqueId);
                        orgUniqueIdMap.put(orgId, uniqueIds);
                    }
                }

                InviteesVO vo = new InviteesVO();
                // Unlike inviteByOrgId, every user is sent through the org map, even when the
                // user's org id is null or empty.
                vo.setOrgIds(orgUniqueIdMap);
                // Uses the same fixed arguments as inviteByOrgId, so both overloads invite with
                // identical options and differ only in how the invitees are built.
                binderInteractor.inviteMembers(vo, 200,
                        null, true, true,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(logTag, "inviteWithUsers success");
                                apiCallback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(logTag, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                apiCallback.onError(errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }


    @Override
    public void removeMember(final String uniqueId, final String orgId, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "removeMember() called with: uniqueId = {}, orgId = {}, apiCallback = {}",
                uniqueId, orgId, apiCallback);

        // The member search runs on the binder loaded here, so a member added or removed elsewhere
        // since the last load is seen correctly.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "removeMember() load success.");

                List<BinderMember> members = binderInteractor.getBinder().getMembers();

                for (BinderMember member : members) {
                    // uniqueId and orgId must be non-null, because equals is called on them. Both
                    // must match exactly, with no trimming or case folding.
                    if (uniqueId.equals(member.getUniqueId()) && orgId.equals(member.getOrgId())) {
                        binderInteractor.removeMember(member, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(logTag, "removeMember: success");
                                apiCallback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(logTag, "removeMember: onError() called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                apiCallback.onError(errorCode, message);
                            }
                        });
                        // Returns right after starting the removal, so only the first match is
                        // removed and the not-found error below is not also reported.
                        return;
                    }
                }

                Log.e(logTag, "removeMember: Can't find the member with uniqueId = {} and orgId = {}",
                        uniqueId, orgId);

                // Reached only when no member matched both ids. It reports code 7 without calling
                // the interactor.
                int errCode = 7;
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void getMembers(final ApiCallback<List<ChatMember>> apiCallback) {
        Log.i(logTag, "getMembers() called with: apiCallback = {}", apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "getMembers() load success.");
                List<BinderMember> members = binderInteractor.getBinder().getMembers();
                List<ChatMember> users = new ArrayList<>();
                // Wraps every binder member in a ChatMemberImpl, keeping the binder's order. An
                // empty member list gives an empty list rather than an error.
                for (BinderMember bm : members) {
                    ChatMember user = new ChatMemberImpl(bm);
                    users.add(user);
                }

                Log.i(logTag, "getMembers() with size = {}", users.size());
                apiCallback.onCompleted(users);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "getMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void setTags(final Map<String, String> tags, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "setTags() called with: tags = {}, apiCallback = {}", tags, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "setTags() load success.");
                // Copies every entry into a new map with API_ prefixed to its key, so {color=red}
                // is sent as {API_color=red} and the caller's map is left unchanged. tags must be
                // non-null, since it is first read here after the load.
                Map<String, String> tagsMap = new HashMap<String, String>();
                for (String key : tags.keySet()) {
                    String value = tags.get(key);
                    tagsMap.put("API_" + key, value);
                }

                // Only the prefixed copy goes to createUniqueTags, so tags set through this method
                // never carry the caller's raw keys.
                binderInteractor.createUniqueTags(tagsMap, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(logTag, "setTags() createTags success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "setTags() createTags onError() called with: errorCode = {}, message = {}",
                                errorCode, message);

                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "setTags: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Resolves a user's role in the loaded binder, matching org id and unique id with the binder
     * UI StringUtils. The first member that matches on both decides the result.
     */
    public void getAccessTypeForUser(@NonNull final User user,
                                     @NonNull final ApiCallback<Chat.MemberAccessType> apiCallback) {
        Log.i(logTag, "getAccessTypeForUser() called with: user = {}, apiCallback = {}",
                user, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "getAccessTypeForUser() load success.");
                List<BinderMember> members = binderInteractor.getBinder().getMembers();

                // NONE is reported both for a non-member and for a matched member that is none of
                // owner, editor or viewer, so the two cases look the same to the caller.
                Chat.MemberAccessType type = Chat.MemberAccessType.NONE;
                for (BinderMember bm : members) {
                    if (com.belrazo.binder.ui.util.StringUtils.equals(bm.getOrgId(), user.getOrgId()) &&
                            com.belrazo.binder.ui.util.StringUtils.equals(bm.getUniqueId(), user.getUniqueId())) {
                        // Owner is checked before editor, and editor before viewer, so a member
                        // flagged as more than one gets the first of these in that order.
                        if (bm.isOwner()) {
                            type = Chat.MemberAccessType.OWNER;
                        } else if (bm.isEditor()) {
                            type = Chat.MemberAccessType.EDITOR;
                        } else if (bm.isViewer()) {
                            type = Chat.MemberAccessType.VIEWER;
                        }
                        break;
                    }
                }

                if (apiCallback != null) {
                    apiCallback.onCompleted(type);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "getAccessTypeForUser: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        // Only the interactor is released; the chat and userBinder references stay as they were.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
    }
}
