/*
 * Declares a session on one binder's feeds: init binds the binder and a listener, the two
 * subscribe calls follow lists of feeds, and the other calls each send one change and report
 * through Interactor.Callback's onCompleted or onError.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * The feeds (messages and activities) of one binder: subscribe to them, send, edit, forward and
 * delete messages, pin them, and make to-dos and voice messages.
 */
public interface BinderFeedsInteractor {

    /**
     * Must come first: BinderFeedsInteractorImpl reads the binder's object id in every request and
     * subscription, and sends list events to this callback.
     */
    void init(BinderObject binder, OnBinderFeedCallback callback);

    /**
     * In BinderFeedsInteractorImpl this ends whichever subscriptions were started and drops the
     * callback, so later list events are ignored.
     */
    void cleanup();

    void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback);

    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> callback);

    void sendTextMessage(String text, String sourceText, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderFeed feed, String text, String sourceText, Interactor.Callback<Void> callback);

    void forwardTextMessage(String text, String sourceText, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, UserBinder toBinder, BinderFolder toFolder, Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback);

    void createTodo(String title, String description, Interactor.Callback<BinderTodo> callback);

    /**
     * Returns at once and sends no request; BinderFeedsInteractorImpl gives the feed a random UUID
     * as its id.
     */
    BinderFeed createVoiceMessageFeed(String path);

    void sendVoiceMessage(BinderFeed feed, String path, long duration, String description, Interactor.Callback<Void> callback);

    void deleteFeed(BinderFeed feed, boolean deleteResource, Interactor.Callback<Void> callback);

    void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback);

    /**
     * Receives the feeds that the subscriptions report, in batches split into created, updated and
     * deleted.
     */
    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> feeds);

        void onBinderFeedsUpdated(List<BinderFeed> feeds);

        void onBinderFeedsDeleted(List<BinderFeed> feeds);
    }
}
