/*
 * Asynchronous operations on one chat's details, members and sign files, each reporting through an
 * ApiCallback. Members can be invited by organization id plus unique ids or as User objects, and
 * are removed by unique id and organization id. duplicateChat hands back the new Chat. cleanup
 * releases whatever the implementation holds.
 */
package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import java.util.List;
import java.util.Map;

public interface ChatDetail {

    void getChatDescription(ApiCallback<String> apiCallback);

    void getChatEmailAddress(ApiCallback<String> apiCallback);

    void updateChatDescription(String description, ApiCallback<Void> apiCallback);

    void updateChatTopic(String topic, ApiCallback<Void> apiCallback);

    void updateChatCover(String filePath, ApiCallback<Void> apiCallback);

    void declineSignFile(SignFile signFile, String reason, ApiCallback<Void> apiCallback);

    void updateUserAccessType(User user, Chat.MemberAccessType type, ApiCallback<Void> apiCallback);

    void duplicateChat(String newName, ApiCallback<Chat> apiCallback);

    void inviteMembers(String orgId, List<String> uniqueIds, ApiCallback<Void> apiCallback);

    void inviteMembers(List<User> users, ApiCallback<Void> apiCallback);

    void removeMember(String uniqueId, String orgId, ApiCallback<Void> apiCallback);

    void getMembers(ApiCallback<List<ChatMember>> apiCallback);

    void setTags(Map<String, String> tags, ApiCallback<Void> apiCallback);

    void cleanup();
}
