/*
 * Declares the operations on the signed-in user: editing profile fields and picture, organization
 * membership and invitations, sign-out, SIP and delegate state, tags, signatures and initials,
 * feedback, and reading app resources. Actions report through an Interactor.Callback, while the
 * getters and checks return their answer directly. OnMyProfileCallback instances are added and
 * removed by the first two methods, and its four methods name the events: e-mail verified, profile
 * updated, organization updated and tag updated.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import java.util.List;
import org.json.JSONObject;

/**
 * The signed-in user's profile, organization, tags, signature and sign-out.
 */
public interface MyProfileInteractor {
    void addMyProfileCallback(OnMyProfileCallback callback);
    void removeMyProfileCallback(OnMyProfileCallback callback);
    void release();
    void updateUserInfo(String firstName, String lastName, String phoneNumber, Interactor.Callback<Void> callback);
    void updateJobTitle(String title, Interactor.Callback<Void> callback);
    void updateUserEmail(String email, Interactor.Callback<Void> callback);
    void updateUserProfilePicture(String avatarPath, String avatar2xPath, String avatar4xPath, Interactor.Callback<Void> callback);
    void clearUserProfilePicture(Interactor.Callback<Void> callback);
    void resendEmailConfirmation(Interactor.Callback<Void> callback);
    void acceptOrgInvitation(String groupId, Interactor.Callback<Void> callback);
    void declineOrgInvitation(String groupId, Interactor.Callback<Void> callback);
    void inviteOrgMembers(InviteesVO invitees, Interactor.Callback<Void> callback);
    void createOrg(String orgName, String planCode, Interactor.Callback<Void> callback);
    /**
     * Unlike the other actions, logout returns an int as well as taking a callback.
     */
    int logout(Interactor.Callback<Void> callback);
    UserObject getCurrentUser();
    int getUserLevelType();
    boolean isOrgMember();
    boolean isOrgInvited();
    String getOrgName();
    String getOrgId();
    boolean isSipRegistered();
    String getSipRegistrationMessage();
    boolean hasSIPCall();
    boolean isSIPConfigured();
    boolean hasDelegate();
    String getSIPConfiguration();
    String getOrgType();
    boolean isOrgOwner();
    void fetchPlanPackage(Interactor.Callback<JSONObject> callback);
    void sendBusinessProInfo(Interactor.Callback<Void> callback);
    boolean hasSignature();
    boolean hasInitials();
    /**
     * The start and end times are longs and the status is an int; the three ids name the calling
     * user, the called user and the binder.
     */
    void sendUCCallFeed(String from_user_id, String to_user_id, String board_id, long start_time, long end_time, int status, Interactor.Callback<Void> callback);
    String getSignature();
    String getInitials();
    void createSignature(String data, Interactor.Callback<Void> callback);
    void createUserTag(String key, String tagValue, Interactor.Callback<Void> callback);
    /**
     * Updating and deleting a tag take the MxTag itself, while creating one takes only the key and
     * value.
     */
    void updateUserTag(MxTag tag, String tagValue, Interactor.Callback<Void> callback);
    void deleteUserTag(MxTag tag, Interactor.Callback<Void> callback);
    /**
     * Returns the tags directly, without a callback.
     */
    List<MxTag> getTags();
    void readAppResource(String url, Interactor.Callback<String> callback);
    String getUCDeviceIdentifier();
    void updateSignature(String newData, Interactor.Callback<Void> callback);
    void deleteSignature(Interactor.Callback<Void> callback);
    /**
     * The signature and the initials each have an update from a file path and a clear.
     */
    void updateUserSignature(String filePath, Interactor.Callback<Void> callback);
    void clearUserSignature(Interactor.Callback<Void> callback);
    void updateUserInitials(String filePath, Interactor.Callback<Void> callback);
    void clearUserInitials(Interactor.Callback<Void> callback);
    /**
     * Downloads report through EntityBase.OnDownloadListener instead of an Interactor.Callback.
     */
    void downloadUserSignature(EntityBase.OnDownloadListener listener);
    void downloadUserInitials(EntityBase.OnDownloadListener listener);
    void sendFeedback(String subject, String message, Interactor.Callback<Void> callback);
    void subscribe();

    interface OnMyProfileCallback {
        void onEmailVerified();

        void onProfileUpdated();

        void onUserOrgUpdated();

        /**
         * The only event that carries the changed item, the MxTag.
         */
        void onTagUpdated(MxTag mxTag);
    }

}
