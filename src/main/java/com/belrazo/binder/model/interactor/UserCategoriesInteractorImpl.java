/*
 * Keeps the user object's "categories" list current through a ListSubscription keyed on the
 * signed-in user's id, and sends one JSON request per change. The subscription listener forwards
 * created, updated and deleted items to the callback stored by init. It checks that callback for
 * null on each event, so changes after cleanup or before init are dropped. Each request comes from
 * request(), which gives it a fresh random id and the user id as its object id. Create, update and
 * delete name the category by item id, while assignToCategory names the binder.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;

/**
 * The list "categories" of the user object; a binder's category is set on the user's binder.
 */
public class UserCategoriesInteractorImpl implements UserCategoriesInteractor {
    private final MxBinderSdk sdk;
    private final ListSubscription<UserCategory> categories;
    private OnUserCategoryCallback callback;

    public UserCategoriesInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
        // The user id is read once, here, so this instance follows the user signed in at
        // construction; the factory supplies empty UserCategory objects to the subscription.
        categories = new ListSubscription<>(sdk, sdk.getUserId(), null, "categories",
                new ListSubscription.Factory<UserCategory>() {
                    @Override
                    public UserCategory create() {
                        return new UserCategory();
                    }
                });
    }

    @Override
    public void init(OnUserCategoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        categories.unsubscribe();
        // With the callback null, the listener from subscribeCategories ignores any further
        // events.
        callback = null;
    }

    @Override
    public void subscribeCategories(Interactor.Callback<List<UserCategory>> cb) {
        categories.subscribe(cb, new ListSubscription.Listener<UserCategory>() {
            @Override
            public void onCreated(List<UserCategory> items) {
                if (callback != null) {
                    callback.onUserCategoriesCreated(items);
                }
            }

            @Override
            public void onUpdated(List<UserCategory> items) {
                if (callback != null) {
                    callback.onUserCategoriesUpdated(items);
                }
            }

            @Override
            public void onDeleted(List<UserCategory> items) {
                if (callback != null) {
                    callback.onUserCategoriesDeleted(items);
                }
            }
        });
    }

    private JsonRequest request(String type) {
        JsonRequest req = new JsonRequest(type);
        // A random UUID, so each request carries its own id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        return req;
    }

    @Override
    public void createCategory(String name, Interactor.Callback<UserCategory> cb) {
        JsonRequest req = request("USER_CREATE_CATEGORY");
        req.addDataItem("name", name);
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<UserCategory>() {
            @Override
            public UserCategory read(JsonResponseData data) {
                // The reply supplies only the new id, so the returned category has the user id and
                // that id but no name; the caller already holds the name it sent.
                UserCategory category = new UserCategory();
                category.setObjectId(sdk.getUserId());
                category.setId(data.stringValueWithKey("id"));
                return category;
            }
        }));
    }

    @Override
    public void updateCategory(UserCategory category, String name, Interactor.Callback<Void> cb) {
        JsonRequest req = request("USER_UPDATE_CATEGORY");
        req.setItemId(category.getId());
        req.addDataItem("name", name);
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void deleteCategory(UserCategory category, Interactor.Callback<Void> cb) {
        JsonRequest req = request("USER_DELETE_CATEGORY");
        req.setItemId(category.getId());
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback<Void> cb) {
        // The request targets the user's board entry, not the category: the item id is the
        // binder's id and the category travels as data.
        JsonRequest req = request("UPDATE_USER_BOARD");
        req.setItemId(binder.getId());
        // A null category sends an empty string as the category id rather than leaving the field
        // out.
        req.addDataItem("category", category != null ? category.getId() : "");
        sdk.sendRequest(req, Responses.of(cb));
    }
}
