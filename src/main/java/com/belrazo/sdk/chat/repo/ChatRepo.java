/*
 * Chat repo that creates group chats, starts individual chats by unique id and organization id,
 * and accepts, declines, deletes or leaves chats through callbacks. getChatById is the only
 * synchronous lookup.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

public interface ChatRepo extends com.belrazo.sdk.common.BaseRepo<Chat> {

    void createGroupChat(String topic, ApiCallback<Chat> apiCallback);

    void startIndividualChat(String uniqueId, String orgId, ApiCallback<Chat> apiCallback);

    void declineChat(Chat chat, ApiCallback<Void> apiCallback);

    void acceptChat(Chat chat, ApiCallback<Void> apiCallback);

    Chat getChatById(String chatId);

    void deleteOrLeaveChat(Chat chat, ApiCallback<Void> apiCallback);
}
