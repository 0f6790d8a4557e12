/*
 * Parses favorites responses for a binder into BinderFeed objects, creating each feed once per id
 * in the shared cache and reusing it afterwards. A full response yields a list of every listed
 * feed for the request callback. An update is sorted by operation into added, updated and deleted
 * lists, which go to the callback set in init. A non-success full response goes to the request
 * callback as an error, while a non-success update is dropped without notice.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BinderFavoritesInteractorImpl extends AbsFavoritesInteractor {

    private static final String TAG = BinderFavoritesInteractorImpl.class.getSimpleName();

    @Override
    protected void handleFavoritesResponse(final JsonResponse response, final com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback) {
        // A null response returns without calling the callback at all.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code != JsonResponse.ResponseCodeType.SUCCESS) {
            if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
            return;
        }

        // A missing or empty favorites list still calls onCompleted, with an empty list.
        List<BinderFeed> feeds = new ArrayList<BinderFeed>();
        JsonResponseData data = response.getDatas();
        if (data != null) {
            List<JsonResponseData> dataFavorites = data.datasWithKey("favorites");

            if (dataFavorites != null && !dataFavorites.isEmpty()) {
                for (JsonResponseData data1 : dataFavorites) {
                    String id = data1.stringValueWithKey("id");
                    // Reuses a cached feed when one exists, and a new feed takes the entity's
                    // object id and goes into mFeeds so later updates find the same object. A
                    // duplicate id in one response adds the same feed to the result twice.
                    BinderFeed feed = mFeeds.get(id);
                    if (feed == null) {
                        feed = new BinderFeed();
                        feed.setObjectId(mEntity.getObjectId());
                        feed.setId(id);
                        mFeeds.put(id, feed);
                    }
                    feeds.add(feed);
                }
            }
        }

        if (callback != null) callback.onCompleted(feeds);
    }

    @Override
    protected void handleFavoritesUpdate(final JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }

        List<BinderFeed> addedArray = null, updatedArray = null, deletedArray = null;
        JsonResponseData data = response.getDatas();
        if (data != null) {
            List<JsonResponseData> dataFavorites = data.datasWithKey("favorites");
            if (dataFavorites != null && !dataFavorites.isEmpty()) {
                for (JsonResponseData data1 : dataFavorites) {
                    String id = data1.stringValueWithKey("id");
                    // Operations other than ADD, UPDATE and DELETE are ignored.
                    String operation = data1.stringValueWithKey("operation");
                    if ("ADD".equals(operation)) {
                        // ADD for an id already cached reuses that feed and still reports it as
                        // added.
                        BinderFeed feed = mFeeds.get(id);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(mEntity.getObjectId());
                            feed.setId(id);
                            mFeeds.put(id, feed);
                        }
                        if (addedArray == null) {
                            addedArray = new ArrayList<BinderFeed>();
                        }
                        addedArray.add(feed);
                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE for an id that is not cached is dropped, so it reaches no
                        // callback.
                        BinderFeed feed = mFeeds.get(id);
                        if (feed != null) {
                            if (updatedArray == null) {
                                updatedArray = new ArrayList<BinderFeed>();
                            }
                            updatedArray.add(feed);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // DELETE removes the feed from the cache, and an unknown id is skipped.
                        BinderFeed feed = mFeeds.remove(id);
                        if (feed != null) {
                            if (deletedArray == null) {
                                deletedArray = new ArrayList<BinderFeed>();
                            }
                            deletedArray.add(feed);
                        }
                    }
                }
            }
        }

        // Each of the three callbacks fires only with a non-empty list, in the order created,
        // updated, deleted. For example, ADD a, DELETE cached b and UPDATE uncached c give
        // onFavoriteFeedsCreated([a]) and then onFavoriteFeedsDeleted([b]).
        if (mOnFavoriteFeedCallback != null) {
            if (addedArray != null && !addedArray.isEmpty()) {
                mOnFavoriteFeedCallback.onFavoriteFeedsCreated(addedArray);
            }
            if (updatedArray != null && !updatedArray.isEmpty()) {
                mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updatedArray);
            }
            if (deletedArray != null && !deletedArray.isEmpty()) {
                mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(deletedArray);
            }
        }
    }
}
