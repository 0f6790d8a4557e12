/*
 * Declares the mention-feed interactor: init binds it to an entity and an OnMentionFeedCallback,
 * subscribe and retrieveMentionFeeds deliver lists of BinderFeed, and cleanup ends it.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import java.util.List;

/**
 * Feeds that mention the user (of a binder or of all the user's binders).
 */
public interface MentionsInteractor {
    <T extends EntityBase> void init(T entity, OnMentionFeedCallback callback);
    void subscribe(com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback);
    void retrieveMentionFeeds(com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback);
    void cleanup();

    /**
     * Change events for mention feeds, each carrying the list of feeds created, updated or
     * deleted.
     */
    interface OnMentionFeedCallback {
        void onMentionFeedsCreated(List<BinderFeed> feeds);

        void onMentionFeedsUpdated(List<BinderFeed> feeds);

        void onMentionFeedsDeleted(List<BinderFeed> feeds);
    }

}
