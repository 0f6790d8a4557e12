package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

public interface Chat extends Parcelable {

    /**
     * @return The ID of this chat.
     */
    String getId();

    /**
     * @return The topic of this chat
     */
    String getTopic();

    /**
     * @return the last feed time stamp of this chat.
     */
    long getLastFeedTimeStamp();

    /**
     *
     * @return Chat data.
     */
    ChatDetail getChatDetail();

    /**
     * @return The creation time stamp of this chat.
     */
    long getCreatedTime();

    /**
     * @return The owner of this chat.
     */
    User getOwner();

    /**
     * @return Last feed member.
     */
    User getLastFeedMember();

    /**
     * @return unread feed count in this binder.
     */
    int getUnreadFeedCount();

    /**
     *
     * @return true when it is a 1-on-1 chat
     */
    boolean isIndividualChat();

    /**
     * @return The last feed content in this binder.
     */
    String getLastFeedContent();

    /**
     * @return true when this chat is muted
     */
    boolean isMute();

    /**
     * @return true when this chat is accepted
     */
    boolean isAccepted();

    /**
     *
     * @return true when this chat is favorite
     */
    boolean isFavorite();

    /**
     * Mark this chat as favorite
     *
     * @param favorite is true to mark it, otherwise unmark it.
     * @param callback will be called to notify the result
     */
    void markAsFavorite(boolean favorite, @NonNull ApiCallback<Void> callback);

    /**
     * Mark this chat as read
     *
     * @param callback will be called to notify the result
     */
    void markAsRead(@NonNull ApiCallback<Void> callback);

    /**
     * Mute/unmute this chat
     *
     * @param mute The flag to mute or unmute it
     * @param callback will be called to notify the result
     */
    void setMute(boolean mute, @NonNull ApiCallback<Void> callback);

    /**
     * Fetch cover image of this chat
     *
     * @param callback will be called to notify the result
     */
    void fetchCover(@NonNull ApiCallback<String> callback);

    /**
     * @return the total todos count.
     */
    int getTotalTodosCount();

    /**
     * @return the open todos count.
     */
    int getOpenTodosCount();

    /**
     * @return the signfile count that the counter party has signed and it is my turn to sign now.
     */
    long getMyTurnSignFilesCount();

    /**
     * @return the total numbers of sign files in this chat
     */
    long getSignFilesCount();

    /**
     * @return the assigned to me todos count.
     */
    int getAssignToMeTodosCount();

    /**
     * @return the category of this chat.
     */
    Category getCategory();

    /**
     *
     * @param category is the new category of this chat.
     * @param callback will be called to notify the result
     */
    void moveToCategory(Category category, ApiCallback<Void> callback);

    /**
     *
     * @return The tags of this chat
     */
    Map<String,String> getTags();

    /**
     * Access levels a member can hold in a chat. NONE is a real value rather than null, so
     * switches over this enum need a branch for it.
     */
    enum MemberAccessType {
        NONE,
        OWNER,
        EDITOR,
        VIEWER,
    }
}
