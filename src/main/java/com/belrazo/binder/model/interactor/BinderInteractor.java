/*
 * Declares the session held on one binder: init with listeners, load by UserBinder or id, then
 * reads and requests on that binder, and cleanup at the end. One-shot results return through
 * Interactor.Callback, links through OnRequestPublicViewUrlCallback, and changes to the binder and
 * its members through OnBinderCallback, with tag changes on the optional OnBinderTagCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import java.util.List;
import java.util.Map;

/**
 * One binder: loading and following it, its members and rights, name, cover, description, tags, signatures and public links.
 */
public interface BinderInteractor {
    void init(BinderInteractor.OnBinderCallback callback);
    /**
     * Adds a tag listener to the one-argument form; it is the only way OnBinderTagCallback is
     * passed in.
     */
    void init(BinderInteractor.OnBinderCallback callback, BinderInteractor.OnBinderTagCallback tagCallback);
    BinderObject getBinder();
    UserBinder getUserBinder();
    /**
     * Either form completes with a Constants.BinderState, not the binder; getBinder and
     * getUserBinder are separate reads.
     */
    void load(UserBinder binder, Interactor.Callback<Constants.BinderState> callback);
    void load(String binderId, Interactor.Callback<Constants.BinderState> callback);
    void subscribeTags();
    void cleanup();
    /**
     * Plain getters with no callback, unlike the request methods around them.
     */
    boolean isLoadSuccess();
    boolean isSendNotificationOff();
    void setSendNotificationOff(boolean off);
    void mute(boolean mute, Interactor.Callback<Void> callback);
    boolean canWrite();
    String getBinderEmail();
    void updateDescription(String newDescription, Interactor.Callback<Void> callback);
    void deleteBinder(Interactor.Callback<Void> callback);
    void inviteMembers(InviteesVO invitees, int accessType, String message, boolean emailNotificationOff, Interactor.Callback<Void> callback);
    /**
     * Same as the overload above plus the directly flag.
     */
    void inviteMembers(InviteesVO invitees, int accessType, String message, boolean emailNotificationOff, boolean directly, Interactor.Callback<Void> callback);
    /**
     * Takes invitees as separate lists of emails, user ids, unique ids, team ids and org maps
     * instead of an InviteesVO.
     */
    void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> orgList, int accessType, String message, boolean emailNotificationOff, boolean directly, Interactor.Callback<Void> callback);
    boolean isMeetAutoRecordingEnabled();
    void subscribeMembers(Interactor.Callback<List<BinderMember>> callback);
    void retrieveMembers(Interactor.Callback<List<BinderMember>> callback);
    /**
     * The target binder comes as a UserBinder or as a string.
     */
    void copyResource(BinderResource resource, UserBinder binder, Interactor.Callback<Void> callback);
    void copyResource(BinderResource resource, String newBinderName, Interactor.Callback<Void> callback);
    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);
    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);
    void changeMemberRole(BinderMember member, int accessType, Interactor.Callback<Void> callback);
    void setMemberAsDelegate(BinderMember member, boolean isDelegate, Interactor.Callback<Void> callback);
    void removeMember(BinderMember member, Interactor.Callback<Void> callback);
    void renameBinder(String newName, Interactor.Callback<Void> callback);
    void updateThumbnail(String path, Interactor.Callback<Void> callback);
    /**
     * Completes with the new UserBinder, unlike renameBinder, which completes with Void.
     */
    void duplicateBinder(String newName, Interactor.Callback<UserBinder> callback);
    void emailPublicViewUrl(List<String> emails, String message, Interactor.Callback<Void> callback);
    void emailPublicViewUrl(BinderResource resource, List<String> emails, String message, Interactor.Callback<Void> callback);
    void sendTypingIndication(Interactor.Callback<Void> callback);
    /**
     * createTags and createUniqueTags take the same key-to-value string map; the signatures alone
     * do not tell them apart.
     */
    void createTags(Map<String, String> tags, Interactor.Callback<Void> callback);
    void createUniqueTags(Map<String, String> tags, Interactor.Callback<Void> callback);
    BinderResource getMeetRecordResource();
    /**
     * Each signature file call names its BinderFile; only this one completes with a value, a
     * SignatureFile.
     */
    void createSignatureFile(BinderFile file, boolean withAnnotation, Interactor.Callback<SignatureFile> callback);
    void updateSignatureFile(BinderFile file, String name, String orderNumber, Interactor.Callback<Void> callback);
    void deleteSignatureFile(BinderFile file, Interactor.Callback<Void> callback);
    void declineSignatureFile(BinderFile file, String reason, Interactor.Callback<Void> callback);
    void finalizeSignatureFile(BinderFile file, Interactor.Callback<Void> callback);
    void submitSignatureFile(BinderFile file, Interactor.Callback<Void> callback);
    void fetchOwnerCap(Interactor.Callback<Map<String, Object>> callback);
    void fetchBots(Interactor.Callback<List<Bot>> callback);
    /**
     * Looks up one entity by a type string and a sequence number; the result is the base
     * EntityBase, so callers must cast.
     */
    void fetchEntityBySequence(String type, long sequence, Interactor.Callback<EntityBase> callback);
    void reorderSignees(List<BinderSignee> signees, BinderFile file, Interactor.Callback<Void> callback);

    /**
     * Mixes load results, binder changes, typing and member batches; every error method gets an
     * int code with a message.
     */
    interface OnBinderCallback {
        void onBinderLoadError(int errorCode, String message);

        void onBinderLoadSuccess(boolean enabled);

        void onBinderUpToDate();

        void onBinderLoadFailed(int errorCode, String message);

        void onBinderUpToDateFailed(int errorCode, String message);

        void onBinderThumbnailUpdated();

        void onBinderUpdated();

        /**
         * Gives the typing member and a time as a long.
         */
        void onBinderMemberTyping(BinderMember binderMember, long time);

        void onBinderDeleted();

        void onBinderMembersCreated(List<BinderMember> binderMembers);

        void onBinderMembersUpdated(List<BinderMember> binderMembers);

        void onBinderMembersDeleted(List<BinderMember> binderMembers);
    }

    interface OnBinderTagCallback {
        void onBinderTagsCreated(List<BinderTag> binderTags);

        void onBinderTagsUpdated(List<BinderTag> binderTags);

        void onBinderTagsDeleted(List<BinderTag> binderTags);
    }
}
