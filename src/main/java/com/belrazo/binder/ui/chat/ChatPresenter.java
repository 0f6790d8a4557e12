/*
 * Declares the operations the chat screen's presenter offers its view, as an MvpPresenter
 * parameterized with ChatView and UserBinder. The methods cover unread and typing state, deleting
 * and copying feeds, download and public view links, offline comments, voice messages, to-dos,
 * favorites, sharing, meets and bot replies. The implementing class decides how each one is
 * carried out.
 */
package com.belrazo.binder.ui.chat;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {
    void clearUnreadMessages();

    void sendTypeIndication();

    void deleteFeed(@NonNull BinderFeed feed, boolean multi);

    void setCopiedPages(List<BinderPage> pages);

    void setCopiedFeed(BinderFeed feed);

    /**
     * There are two overloads: one takes a list of pages with a convert flag, the other a single
     * resource. Both take a token. ChatView declares onRequestDownloadUrlSuccess and
     * onRequestDownloadUrlFailed on the view side.
     */
    void requestDownloadUrl(String token, List<BinderPage> pages, boolean convert);

    void requestDownloadUrl(String token, BinderResource resource);

    void deletePageFeed(BinderFeed feed);

    void addToDoWithFeedResource(BinderFeed feed, String content);

    void updateCommentOffline(@NonNull BinderFeed bfeed, String message);

    /**
     * Unlike updateCommentOffline, this takes no existing feed. It takes the message with an id, a
     * timestamp and a local id.
     */
    void createCommentOffline(String message, String id, long timestamp, final String localId);

    void setVoiceButtonHold(boolean hold);

    void createVoiceMessageFeed(String voicePath);

    void sendVoiceMessage(BinderFeed feed, String voicePath, long time, String localId);

    void setForwardTodo(BinderTodo todo);

    void setSendNotificationOff(boolean off);

    void setFavorite(@NonNull BinderFeed feed, boolean val);

    void uploadOpenInFiles(UserBinder binder);

    void requestFilePublicViewUrlForShare(BinderFeed feed);

    void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource);

    boolean handleShareResource(String fileName, String mimeType, String type);

    boolean handleShareResourceFailed(int errorCode, String errorMessage);

    void createWebAppToken(BinderFeed feed);

    boolean canWrite();

    void updateDescription(String description);

    boolean handleUserProfile(BinderMember userInfo);

    boolean handleAddButtonClick();

    void cancelUploading(@NonNull BinderFeed feed);

    void reloadMentionList();

    void requestBinderEmailAddress();

    void createUrlFile(String url, BinderFolder folder, String urlName);

    void createTodo(String name, String description);

    void createBinderTodoWithMessage(String message);

    void joinMeet(UserBinder binder);

    void startScheduledMeet(UserBinder binder);

    void botPostBack(final BinderFeed feed, final String question, final String answer);
}
