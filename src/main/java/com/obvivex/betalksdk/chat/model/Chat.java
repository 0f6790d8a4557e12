package com.obvivex.betalksdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.chat.impl.ChatImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.model.User;

import java.util.Map;

/**
 * Thin wrapper over the SDK chat. Getters that return model objects build a new wrapper on every
 * call, so compare results by getId, not by identity.
 */
public class Chat implements Parcelable {
    private com.belrazo.sdk.chat.model.Chat belrazoChat;

    public Chat(com.belrazo.sdk.chat.model.Chat mxChat) {
        this.belrazoChat = mxChat;
    }

    /**
     * Null-safe unwrap: a null Chat gives null instead of throwing.
     */
    public static com.belrazo.sdk.chat.model.Chat getChat(Chat chat) {
        return chat == null ? null : chat.belrazoChat;
    }

    /**
     * Fetch the cover image of this chat.
     */
    public void fetchCover(ApiCallback<String> apiCallback) {
        belrazoChat.fetchCover(ApiAdapters.toStringCallback(apiCallback));
    }

    /**
     * Get the count for all assigned to me Todos in the chat.
     *
     * @return count of todos that assigned to me
     */
    public int getAssignToMeTodosCount() {
        return belrazoChat.getAssignToMeTodosCount();
    }

    /**
     * Get the Category which this Chat belongs to
     *
     * @return Category instance which represents the Category of this Chat
     */
    public Category getCategory() {
        // Always returns a new Category, never null. If the SDK reports no category, the wrapper's
        // getters throw NullPointerException.
        return new Category(belrazoChat.getCategory());
    }

    /**
     * Get the current chat detail of this chat
     *
     * @return current chat detail
     */
    public ChatDetail getChatDetail() {
        // Builds a new ChatDetail on each call around whatever detail the SDK returns.
        return new ChatDetail(belrazoChat.getChatDetail());
    }

    /**
     * Get created ts of this chat
     *
     * @return the created timestamp
     */
    public long getCreatedTime() {
        return belrazoChat.getCreatedTime();
    }

    /**
     * Get the unique ID of this chat
     *
     * @return String
     */
    public String getId() {
        return belrazoChat.getId();
    }

    /**
     * Get last feed string description.
     *
     * @return String
     */
    public String getLastFeedContent() {
        return belrazoChat.getLastFeedContent();
    }

    /**
     * Get the user who applied last feed
     *
     * @return User instance
     */
    public User getLastFeedMember() {
        // Never returns null. The wrapper is built even if the SDK returns null for the member.
        return new User(belrazoChat.getLastFeedMember());
    }

    /**
     * Get the timestamp of last feed
     *
     * @return long value
     */
    public long getLastFeedTimeStamp() {
        return belrazoChat.getLastFeedTimeStamp();
    }

    /**
     * Get sign files count that waiting for sign or review by me.
     *
     * @return long
     */
    public long getMyTurnSignFilesCount() {
        return belrazoChat.getMyTurnSignFilesCount();
    }

    /**
     * Get the count for all open Todos in the chat.
     *
     * @return count of open todos
     */
    public int getOpenTodosCount() {
        return belrazoChat.getOpenTodosCount();
    }

    /**
     * Get the user who created this chat.
     *
     * @return User instance
     */
    public User getOwner() {
        return new User(belrazoChat.getOwner());
    }

    /**
     * Get number of sign files in this chat.
     *
     * @return long
     */
    public long getSignFilesCount() {
        return belrazoChat.getSignFilesCount();
    }

    /**
     * Tags assigned to this Chat.
     *
     * @return Chat tags
     */
    public Map<String, String> getTags() {
        return belrazoChat.getTags();
    }

    /**
     * Get the topic of the chat.
     *
     * @return String chat topic.
     */
    public String getTopic() {
        return belrazoChat.getTopic();
    }

    /**
     * Get total count of todos in the chat.
     *
     * @return total count of todos
     */
    public int getTotalTodosCount() {
        return belrazoChat.getTotalTodosCount();
    }

    /**
     * Get the available count of unread feeds.
     *
     * @return int unread feeds count
     */
    public int getUnreadFeedCount() {
        return belrazoChat.getUnreadFeedCount();
    }

    /**
     * Check if feeds in this chat(group) are accepted by this user
     *
     * @return true if this chat(group) is accepted, otherwise return false
     */
    public boolean isAccepted() {
        return belrazoChat.isAccepted();
    }

    /**
     * Check if this chat is created between current user and another user.
     *
     * @return True for an individual chat
     */
    public boolean isIndividualChat() {
        return belrazoChat.isIndividualChat();
    }

    /**
     * Is the chat is mute for notification
     *
     * @return boolean, true means mute, and false means still notifying
     */
    public boolean isMute() {
        return belrazoChat.isMute();
    }

    /**
     * Check if the chat is my favorite.
     *
     * @return true if favorite, otherwise return false.
     */
    public boolean isFavorite() {
        return belrazoChat.isFavorite();
    }

    /**
     * Mark all feeds as read in this chat
     */
    public void markAsRead(ApiCallback<Void> apiCallback) {
        belrazoChat.markAsRead(ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * Mark this chat as my favorite
     *
     * @param favorite true - favorite, false - unfavorite
     */
    public void markAsFavorite(boolean favorite, ApiCallback<Void> apiCallback) {
        belrazoChat.markAsFavorite(favorite, ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * Move one chat into a Category
     *
     * @param category Category
     */
    public void moveToCategory(Category category, ApiCallback<Void> callback) {
        // A null category is passed on to the SDK as null.
        belrazoChat.moveToCategory(Category.getCategory(category), ApiAdapters.toVoidCallback(callback));
    }

    /**
     * Mute this chat or unmute
     *
     * @param isMute true means mute and false means remove mute
     */
    public void setMute(boolean isMute, ApiCallback<Void> apiCallback) {
        belrazoChat.setMute(isMute, ApiAdapters.toVoidCallback(apiCallback));
    }

    /**
     * Mapped to the SDK type by ApiAdapters.toMoxAccessType and back by toMemberAccessType. Keep
     * both in step with this list.
     */
    public enum MemberAccessType {
        NONE,
        OWNER,
        EDITOR,
        VIEWER
    }

    @Override
    public int describeContents() {
        // Parceling is fully delegated, so the parcel holds whatever the wrapped chat writes.
        return belrazoChat.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        belrazoChat.writeToParcel(dest, flags);
    }

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            // Reads with ChatImpl.CREATOR, so it must mirror writeToParcel above: the wrapped chat
            // must have been written in ChatImpl's layout.
            return new Chat(ChatImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

}
