package com.obvivex.betalksdk.chat.model;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.model.User;

import java.util.List;
import java.util.Map;

/**
 * Wraps the SDK chat detail. Every method forwards directly, and results come back only through
 * the supplied callback.
 */
public class ChatDetail {
    private com.belrazo.sdk.chat.model.ChatDetail belrazoChatDetail;

    public ChatDetail(com.belrazo.sdk.chat.model.ChatDetail mxChatDetail) {
        this.belrazoChatDetail = mxChatDetail;
    }

    /**
     * This class does not implement BaseController, so callers of getChatDetail must invoke this
     * themselves.
     */
    public void cleanup() {
        belrazoChatDetail.cleanup();
    }

    /**
     * Decline one sign file.
     *
     * @param signFile The sign file to decline.
     * @param reason   The reason for decline a sign file.
     */
    public void declineSignFile(SignFile signFile, String reason, ApiCallback<Void> apiCallback) {
        // A null SignFile is unwrapped to null and passed on as is.
        belrazoChatDetail.declineSignFile(SignFile.getSignFile(signFile), reason,
                ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * Duplicate a chat to a new chat
     *
     * @param newName     The name of new chat
     * @param apiCallback Chat object if success
     */
    public void duplicateChat(String newName, ApiCallback<Chat> apiCallback) {
        belrazoChatDetail.duplicateChat(newName, ApiAdapters.toChatCallback(apiCallback));
    }

    public void getChatDescription(ApiCallback<String> apiCallback) {
        belrazoChatDetail.getChatDescription(ApiAdapters.toStringCallback(apiCallback));
    }

    public void getChatEmailAddress(ApiCallback<String> apiCallback) {
        belrazoChatDetail.getChatEmailAddress(ApiAdapters.toStringCallback(apiCallback));
    }

    /**
     * invite one or more members into group by orgID and uniqueIDs
     *
     * @param orgID     orgID
     * @param uniqueIDs unique IDs of the users
     */
    public void inviteMembers(String orgID, List<String> uniqueIDs, ApiCallback<Void> apiCallback) {
        // Takes the org ID first, then the unique IDs.
        belrazoChatDetail.inviteMembers(orgID, uniqueIDs, ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * invite one or more members into group
     *
     * @param users userList
     */
    public void inviteMembers(List<User> users, ApiCallback<Void> apiCallback) {
        // User wrappers are converted with ApiAdapters.toMoxUserList first, since the SDK takes
        // its own user type.
        belrazoChatDetail.inviteMembers(ApiAdapters.toMoxUserList(users), ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * remove group member
     *
     * @param uniqueId uniqueId
     * @param orgId    orgId
     */
    public void removeMember(String uniqueId, String orgId, ApiCallback<Void> apiCallback) {
        // Argument order is unique ID, then org ID: the reverse of inviteMembers(orgID,
        // uniqueIDs).
        belrazoChatDetail.removeMember(uniqueId, orgId, ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * get group members of the Chat
     *
     * @param apiCallback receives the list of members who joined the chat.
     */
    public void getMembers(ApiCallback<List<ChatMember>> apiCallback) {
        // The callback receives ChatMember wrappers, which also expose the User getters.
        belrazoChatDetail.getMembers(ApiAdapters.toChatMemberListCallback(apiCallback));
    }

    /**
     * Set tag data of the chat
     *
     * @param tags Tag data
     */
    public void setTags(Map<String, String> tags, ApiCallback<Void> apiCallback) {
        belrazoChatDetail.setTags(tags, ApiAdapters.toVoidCallback(apiCallback));
    }

    public void updateChatCover(String filePath, ApiCallback<Void> apiCallback) {
        belrazoChatDetail.updateChatCover(filePath, ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * Update the description of the chat
     */
    public void updateChatDescription(String description, ApiCallback<Void> apiCallback) {
        belrazoChatDetail.updateChatDescription(description, ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * Update the topic of the chat
     *
     * @param topic topic of chat
     */
    public void updateChatTopic(String topic, ApiCallback<Void> apiCallback) {
        belrazoChatDetail.updateChatTopic(topic, ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * update User's Access Type.
     *
     * @param user User object
     * @param type member's access type
     */
    public void updateUserAccessType(User user, Chat.MemberAccessType type, ApiCallback<Void> apiCallback) {
        // The user is unwrapped with User.getUser, and the type is mapped by
        // ApiAdapters.toMoxAccessType, before the call.
        belrazoChatDetail.updateUserAccessType(User.getUser(user), ApiAdapters.toMoxAccessType(type),
                ApiAdapters.toVoidCallback(apiCallback));
    }
}
