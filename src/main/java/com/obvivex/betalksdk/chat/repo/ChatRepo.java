package com.obvivex.betalksdk.chat.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;

import java.util.List;

/**
 * The repo for accessing and managing chats
 *
 */
public class ChatRepo implements BaseRepo<Chat> {

    /**
     * This is a thin wrapper: each method unwraps SDK model objects, forwards to this repo, and
     * converts results and callbacks back to SDK types.
     */
    private com.belrazo.sdk.chat.repo.ChatRepo mxChatRepo;

    public ChatRepo(com.belrazo.sdk.chat.repo.ChatRepo mxChatRepo) {
        this.mxChatRepo = mxChatRepo;
    }

    /**
     * Create a Group chat
     * @param topic - The topic of the chat.
     * @param apiCallback - A callback to receive the created {@link Chat} or error code.
     */
    public void createGroupChat(String topic, ApiCallback<Chat> apiCallback) {
        mxChatRepo.createGroupChat(topic, ApiAdapters.chatCallback(apiCallback));
    }

    /**
     * Delete or leave a {@link Chat}
     * @param chat - The {@link Chat} object to delete
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void deleteOrLeaveChat(Chat chat, ApiCallback<Void> apiCallback) {
        // Whether the chat is deleted or only left is decided by the wrapped repo; this method
        // forwards the unwrapped Chat.
        mxChatRepo.deleteOrLeaveChat(Chat.getChat(chat), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Start an individual chat with a user
     * @param uniqueId - The unique id of this user
     * @param orgId - The organization unique id of this user
     * @param apiCallback - A callback to receive the created {@link Chat} or error code.
     */
    public void startIndividualChat(String uniqueId, String orgId, ApiCallback<Chat> apiCallback) {
        // Both ids are passed through without any check here.
        mxChatRepo.startIndividualChat(uniqueId, orgId, ApiAdapters.chatCallback(apiCallback));
    }

    /**
     * Decline a chat invitation
     * @param chat - The {@link Chat} object to decline
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void declineChat(Chat chat, ApiCallback<Void> apiCallback) {
        mxChatRepo.declineChat(Chat.getChat(chat), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Accept a chat invitation
     *
     * @param chat - The {@link Chat} object to accept
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void acceptChat(Chat chat, ApiCallback<Void> apiCallback) {
        mxChatRepo.acceptChat(Chat.getChat(chat), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Get the {@link Chat} with the specified id
     * @param chatId - The id of the {@link Chat}
     * @return The {@link Chat} with the specified id
     */
    public Chat getChatById(String chatId) {
        // A new Chat wrapper is built on every call, so the result is never null, and two lookups
        // of the same id give distinct wrapper instances. Whatever the wrapped repo returns for an
        // unknown id is wrapped as-is.
        return new Chat(mxChatRepo.getChatById(chatId));
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Chat> listener) {
        mxChatRepo.setOnChangedListener(ApiAdapters.chatListener(listener));
    }

    @Override
    public List<Chat> getList() {
       // Unlike the other chat-scoped repos, getList is supported here. It converts the wrapped
       // repo's current list into SDK Chat objects.
       return ApiAdapters.chatList(mxChatRepo.getList());
    }

    @Override
    public void cleanup() {
        mxChatRepo.cleanup();
    }
}
