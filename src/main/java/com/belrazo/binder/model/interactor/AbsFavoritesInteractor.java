/*
 * Base for interactors that list and watch the favorites of one entity, leaving the parsing of
 * responses to subclasses. init must run first to set the entity and the callback for live
 * changes, because subscribe and retrieveFavoriteFeeds log a warning and send nothing while no
 * entity is set. subscribe keeps at most one long-lived subscription: it drops any earlier one,
 * registers a listener under a fresh request id, then sends the subscribing request. The first
 * answer goes to handleFavoritesResponse and later pushes go to handleFavoritesUpdate. cleanup
 * empties both maps and drops the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsFavoritesInteractor implements FavoritesInteractor {

    private static final String TAG = AbsFavoritesInteractor.class.getSimpleName();
    protected MxBinderSdk mBinderSdk;
    protected EntityBase mEntity;
    protected OnFavoriteFeedCallback mOnFavoriteFeedCallback;
    /**
     * Feed cache keyed by feed id, which subclasses use for both full responses and updates so the
     * same BinderFeed object is reused.
     */
    protected Map<String, BinderFeed> mFeeds;
    protected Map<String, String> mInnerBinderMap;

    /**
     * Id of the active subscription, or null when there is none, and also the key under which its
     * listener is registered.
     */
    private String subscribeRequestId;

    public AbsFavoritesInteractor() {
        this.mBinderSdk = SdkFactory.getBinderSdk();
        this.mFeeds = new HashMap<>();
        this.mInnerBinderMap = new HashMap<>();
    }

    @Override
    public <T extends EntityBase> void init(T entity, OnFavoriteFeedCallback callback) {
        this.mEntity = entity;
        this.mOnFavoriteFeedCallback = callback;
    }

    @Override
    public void subscribe(final com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }
        // Dropping any earlier subscription first means repeated calls never leave two listeners
        // registered by this interactor.
        unsubscribe();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so an answer for this id cannot
        // arrive before a listener exists.
        mBinderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String s) {
                handleFavoritesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String s) {
                handleFavoritesUpdate(response);
            }
        });
        req.setRequestId(subscribeRequestId);
        req.setObjectId(mEntity.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "favorites");
        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        // Sent as a long request with setSubscribe(true), unlike the one-shot sendRequest in
        // retrieveFavoriteFeeds.
        mBinderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveFavoriteFeeds(final com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(TAG, "retrieveFavoriteFeeds(), no entity!");
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "favorites");
        Log.i(TAG, "retrieveFavoriteFeeds(), req={}", req);
        // One-shot fetch whose answer goes to the same handler as the subscription's first answer,
        // but which leaves no listener registered.
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                handleFavoritesResponse(response, callback);
            }
        });
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        Log.i(TAG, "unfavoriteFeed()");
        // Delegates to a new BinderFeedsInteractorImpl with favorite set to false, and mFeeds is
        // not changed here.
        new BinderFeedsInteractorImpl().setFavorite(feed, false, callback);
    }

    @Override
    public void cleanup() {
        if (mFeeds != null) mFeeds.clear();
        if (mInnerBinderMap != null) mInnerBinderMap.clear();
        unsubscribe();
    }

    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            mBinderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    protected abstract void handleFavoritesResponse(JsonResponse response, final Interactor.Callback<List<BinderFeed>> callback);

    protected abstract void handleFavoritesUpdate(JsonResponse response);
}
