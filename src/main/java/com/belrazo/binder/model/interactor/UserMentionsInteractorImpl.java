/*
 * Turns "mentionmes" replies and pushed updates into BinderFeed objects cached in the inherited
 * mFeeds map from feed id, so an id returns the same instance while it stays cached.
 * handleMentionsResponse reports the full list to one caller's callback. handleMentionsUpdate
 * sorts pushed changes by operation and tells the shared mention callback in up to three batches.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The "mentionmes" feeds of the signed-in user's (each feed in its own binder, named by board_id) list.
 */
public class UserMentionsInteractorImpl extends AbsMentionsInteractor {

    /**
     * Creates a feed only on a cache miss, so binderIdOf is consulted just once per id.
     */
    private BinderFeed feed(JsonResponseData d) {
        String id = d.stringValueWithKey("id");
        BinderFeed feed = mFeeds.get(id);
        if (feed == null) {
            feed = new BinderFeed();
            feed.setObjectId(binderIdOf(d));
            feed.setId(id);
            mFeeds.put(id, feed);
        }
        return feed;
    }

    /**
     * Protected so a subclass can take the binder id from another key; only feed() calls it.
     */
    protected String binderIdOf(JsonResponseData d) {
        return d.stringValueWithKey("board_id");
    }

    @Override
    protected void handleMentionsResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            // On failure only the caller hears the error code and description; the cache is left
            // as it was.
            if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
            return;
        }
        List<BinderFeed> feeds = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("mentionmes")) {
            feeds.add(feed(d));
        }
        if (callback != null) callback.onCompleted(feeds);
    }

    @Override
    protected void handleMentionsUpdate(JsonResponse response) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }
        List<BinderFeed> added = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("mentionmes")) {
            String operation = d.stringValueWithKey("operation");
            if ("DELETE".equals(operation)) {
                // DELETE both removes the feed from the cache and reports it; an id not cached is
                // skipped.
                BinderFeed feed = mFeeds.remove(d.stringValueWithKey("id"));
                if (feed != null) deleted.add(feed);
            } else if ("UPDATE".equals(operation)) {
                BinderFeed feed = mFeeds.get(d.stringValueWithKey("id"));
                if (feed != null) updated.add(feed);
            } else {
                // Any operation other than DELETE or UPDATE, including none, counts as an add,
                // even for an id already cached.
                added.add(feed(d));
            }
        }
        if (mOnMentionMeFeedCallback != null) {
            // Batches go out in the order created, updated, deleted, and empty ones are skipped.
            if (!added.isEmpty()) mOnMentionMeFeedCallback.onMentionFeedsCreated(added);
            if (!updated.isEmpty()) mOnMentionMeFeedCallback.onMentionFeedsUpdated(updated);
            if (!deleted.isEmpty()) mOnMentionMeFeedCallback.onMentionFeedsDeleted(deleted);
        }
    }
}
