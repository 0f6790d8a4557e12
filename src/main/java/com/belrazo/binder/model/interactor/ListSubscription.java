/*
 * Keeps a local id-to-entity cache for one list property of a core object in step with the core.
 * retrieve reads the list once. subscribe registers a listener under a fresh id and sends a long
 * request with that id: its first answer goes through handleFirst to the callback, and later
 * pushes go through handleUpdate to the listener. Both paths obtain entities through entity, which
 * reuses the cached object for a known id, so callers holding an entity keep the same instance
 * across refreshes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One list property of a core object (RETRIEVE_LIST with "property"), read once or subscribed to.
 * The entities are kept by id; the first answer gives the whole list, later pushes give items
 * with an operation (ADD, UPDATE, DELETE) that are handed to the listener as created, updated
 * and deleted entities.
 */
class ListSubscription<T extends EntityBase> {
    private static final String TAG = ListSubscription.class.getSimpleName();

    /**
     * Supplies blank entities; entity then sets their object and item ids.
     */
    interface Factory<T> {
        T create();
    }

    interface Listener<T> {
        void onCreated(List<T> items);

        void onUpdated(List<T> items);

        void onDeleted(List<T> items);
    }

    private final MxBinderSdk sdk;
    private final String objectId;
    private final String itemId;
    private final String property;
    private final Factory<T> factory;
    /**
     * A LinkedHashMap keeps the order in which ids first arrived, and getItems returns them in
     * that order.
     */
    private final Map<String, T> byId = new LinkedHashMap<>();
    /**
     * Id of the current subscription, null when none; the same id is also sent as the long
     * request's id.
     */
    private String subscribeId;

    ListSubscription(MxBinderSdk sdk, String objectId, String itemId, String property, Factory<T> factory) {
        this.sdk = sdk;
        this.objectId = objectId;
        this.itemId = itemId;
        this.property = property;
        this.factory = factory;
    }

    /**
     * Returns a copy, so callers may change the list without touching the cache.
     */
    List<T> getItems() {
        return new ArrayList<>(byId.values());
    }

    T get(String id) {
        return byId.get(id);
    }

    /**
     * A one-off read that replaces the cache the way a subscription's first answer does, but
     * registers nothing for later pushes.
     */
    void retrieve(final Interactor.Callback<List<T>> callback) {
        sdk.sendRequest(request(UUID.randomUUID().toString(), false), new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleFirst(response, callback);
            }
        });
    }

    void subscribe(final Interactor.Callback<List<T>> callback, final Listener<T> listener) {
        // Any earlier subscription is dropped first, so at most one listener of this instance
        // stays registered.
        unsubscribe();
        subscribeId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleFirst(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleUpdate(response, listener);
            }
        });
        sdk.sendLongRequest(request(subscribeId, true));
    }

    void unsubscribe() {
        if (subscribeId != null) {
            sdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    private JsonRequest request(String requestId, boolean subscribe) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(objectId);
        if (itemId != null) {
            req.setItemId(itemId);
        }
        req.setSubscribe(subscribe);
        req.addDataItem("property", property);
        Log.i(TAG, "request(), req={}", req);
        return req;
    }

    /**
     * Lookup-or-create: a known id returns the cached instance, and an unknown one gets a new
     * entity that is added to the cache.
     */
    private T entity(String id) {
        T item = byId.get(id);
        if (item == null) {
            item = factory.create();
            item.setObjectId(objectId);
            item.setId(id);
            byId.put(id, item);
        }
        return item;
    }

    private void handleFirst(JsonResponse response, Interactor.Callback<List<T>> callback) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            // A failed answer leaves the cache untouched; the callback hears of it only once the
            // core marks the request done.
            if (callback != null && response.isRequestDone()) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
            return;
        }
        List<T> items = new ArrayList<>();
        // The old cache is copied and cleared so that ids missing from the new list drop out,
        // while surviving ids keep their old instances: cache {a, b} and answer [a, c] leaves {a,
        // c}, with the same object for a.
        Map<String, T> previous = new LinkedHashMap<>(byId);
        byId.clear();
        for (JsonResponseData d : response.getDatas().datasWithKey(property)) {
            // Items already marked DELETE are skipped in a full answer.
            if (!"DELETE".equals(d.stringValueWithKey("operation"))) {
                String id = d.stringValueWithKey("id");
                T kept = previous.get(id);
                if (kept != null) {
                    byId.put(id, kept);
                }
                items.add(entity(id));
            }
        }
        if (callback != null) {
            callback.onCompleted(items);
        }
    }

    private void handleUpdate(JsonResponse response, Listener<T> listener) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }
        List<T> created = new ArrayList<>();
        List<T> updated = new ArrayList<>();
        List<T> deleted = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey(property)) {
            String id = d.stringValueWithKey("id");
            String operation = d.stringValueWithKey("operation");
            // A DELETE of an unknown id is ignored; an UPDATE of an unknown id, and any other or
            // missing operation, counts as a creation.
            if ("DELETE".equals(operation)) {
                T item = byId.remove(id);
                if (item != null) {
                    deleted.add(item);
                }
            } else if ("UPDATE".equals(operation) && byId.containsKey(id)) {
                updated.add(byId.get(id));
            } else {
                created.add(entity(id));
            }
        }
        // Listener calls come in the fixed order created, updated, deleted, whatever the order of
        // the items in the push, and empty groups are not reported.
        if (listener != null) {
            if (!created.isEmpty()) {
                listener.onCreated(created);
            }
            if (!updated.isEmpty()) {
                listener.onUpdated(updated);
            }
            if (!deleted.isEmpty()) {
                listener.onDeleted(deleted);
            }
        }
    }
}
