/*
 * Declares the calls a presenter makes to drive the chat screen. They cover list changes,
 * scrolling, counts of pending invites and documents, the results of link, download and copy
 * requests, typing indicators, members, bots, recording and meet navigation. Link and download
 * results come in success and failure pairs, and each failure method takes an error code and a
 * message.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ChatView extends MvpView {

    /**
     * This takes the full list of feeds, while the notify methods below take only the feeds that
     * were added, updated or deleted.
     */
    void setListItems(List<BinderFeed> feeds);

    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void notifyListDataChanged();

    void navigateToTimeLine();

    void scrollToFeed(BinderFeed feed);

    void removeLoadingFootView();

    void showPendingInvites(int count);

    void showPendingDocuments(int count);

    void onPageRequestPublicViewUrlSuccess(BinderFeed feed, String token, String publicViewUrl, String shortUrl);

    void onPageRequestPublicViewUrlFailed(int errorCode, String errorMessage);

    void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String token, String publicViewUrl, String shortUrl);

    void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMessage);

    void showWebViewTokenErrorMsg();

    void onRequestDownloadUrlSuccess(String downloadUrl, String fileName);

    void onRequestDownloadUrlFailed(int errorCode, String errorMessage);

    void addPageButtonClicked();

    void refreshSendChatUI(boolean feedFailed);

    void navigateToBotAutoLink(final String link);

    void addLoadingFootView();

    void updateListUI();

    void updateTypingIndicator(BinderMember member, long timestamp);

    void reloadBinderMembers(List<BinderMember> binderMemberList);

    void startRecording(BinderFeed feed);

    void navigateToMeet(String uuid);

    void reloadBots(List<Bot> bots);

    void onCopyFeedResourceSuccess(UserBinder binder, boolean isPage);

    void onCopyFeedResourceFailed();

    void showBinderEmail(String email);
}
