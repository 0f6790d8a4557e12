/*
 * Declares the operations on a user's binder categories: init stores the callback that receives
 * change lists, subscribeCategories starts delivery, and create, update, delete and assign each
 * report through their own callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;

import java.util.List;

/**
 * The categories the user sorts binders into.
 */
public interface UserCategoriesInteractor {

    /**
     * Call before subscribeCategories; in the implementation, changes that arrive while no
     * callback is set are skipped.
     */
    void init(OnUserCategoryCallback callback);

    void cleanup();

    void subscribeCategories(Interactor.Callback<List<UserCategory>> callback);

    void createCategory(String name, Interactor.Callback<UserCategory> callback);

    void updateCategory(UserCategory category, String name, Interactor.Callback<Void> callback);

    void deleteCategory(UserCategory category, Interactor.Callback<Void> callback);

    /**
     * The implementation accepts a null category and sends an empty id for it.
     */
    void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback<Void> callback);

    interface OnUserCategoryCallback {
        void onUserCategoriesCreated(List<UserCategory> categories);

        void onUserCategoriesUpdated(List<UserCategory> categories);

        void onUserCategoriesDeleted(List<UserCategory> categories);
    }
}
