/*
 * Base for interactors that list and watch the mentions of the current user on one entity, reading
 * the mentionmes property and leaving parsing to subclasses. init must set the entity before
 * subscribe or retrieveMentionFeeds send anything, since both log a warning and return when it is
 * missing. subscribe replaces any earlier subscription, registers a listener under a fresh request
 * id, and then sends a long subscribing request. Its first answer goes to handleMentionsResponse
 * and later pushes go to handleMentionsUpdate. cleanup empties both maps and unregisters the
 * listener.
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

public abstract class AbsMentionsInteractor implements MentionsInteractor {

    private static final String TAG = AbsMentionsInteractor.class.getSimpleName();
    protected MxBinderSdk mBinderSdk;
    protected EntityBase mEntity;
    protected OnMentionFeedCallback mOnMentionMeFeedCallback;
    /**
     * Feed cache keyed by feed id, which subclasses use for both full responses and updates.
     */
    protected Map<String, BinderFeed> mFeeds;
    protected Map<String, String> mInnerBinderMap;

    /**
     * Id of the active subscription, or null when none is registered.
     */
    private String subscribeRequestId;

    public AbsMentionsInteractor() {
        this.mBinderSdk = SdkFactory.getBinderSdk();
        this.mFeeds = new HashMap<>();
        this.mInnerBinderMap = new HashMap<>();
    }

    @Override
    public <T extends EntityBase> void init(T entity, OnMentionFeedCallback callback) {
        this.mEntity = entity;
        this.mOnMentionMeFeedCallback = callback;
    }

    @Override
    public void subscribe(final com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }
        // Prevents a second listener from staying registered when subscribe is called again.
        unsubscribe();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered before sending, so no answer for this id arrives without a
        // handler.
        mBinderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String s) {
                handleMentionsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String s) {
                handleMentionsUpdate(response);
            }
        });
        req.setRequestId(subscribeRequestId);
        req.setObjectId(mEntity.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "mentionmes");
        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        // The long subscribing request keeps pushing changes to the listener until unsubscribe
        // unregisters it.
        mBinderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveMentionFeeds(final com.belrazo.binder.model.interactor.Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(TAG, "retrieveMentionFeeds(), no entity!");
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "mentionmes");
        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        // One-shot fetch that shares the response handler with subscribe but keeps no listener.
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                handleMentionsResponse(response, callback);
            }
        });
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

    protected abstract void handleMentionsResponse(JsonResponse response, final Interactor.Callback<List<BinderFeed>> callback);

    protected abstract void handleMentionsUpdate(JsonResponse response);
}
