/*
 * Declares a session on the favourite feeds of any EntityBase given to init: subscribe to or
 * retrieve them as lists, unpin one feed, then cleanup; later changes arrive in created, updated
 * and deleted batches on OnFavoriteFeedCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import java.util.List;

/**
 * Favourite feeds (of a binder or of the user): subscribing to them and pinning.
 */
public interface FavoritesInteractor {
    <T extends EntityBase> void init(T entity, OnFavoriteFeedCallback callback);
    void subscribe(com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback);
    void retrieveFavoriteFeeds(com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback);
    void unfavoriteFeed(BinderFeed feed, Interactor.Callback<Void> callback);
    void cleanup();

    interface OnFavoriteFeedCallback {
        void onFavoriteFeedsCreated(List<BinderFeed> binderFeeds);

        void onFavoriteFeedsUpdated(List<BinderFeed> binderFeeds);

        void onFavoriteFeedsDeleted(List<BinderFeed> binderFeeds);
    }
}
