/*
 * Connects the SDK category API to the user-categories interactor, which it obtains from
 * InteractorFactory on every call. Create, rename, delete and fetch each forward to that
 * interactor with a callback. The callback wraps UserCategory results as CategoryImpl objects and
 * maps interactor errors to SDK codes and messages. setOnChangedListener registers a listener that
 * receives created, updated and deleted batches converted the same way, and passing null cleans
 * the interactor up instead. Category arguments must be CategoryImpl instances, since they are
 * cast to reach the underlying UserCategory. getList always throws, so reading categories goes
 * through fetchCategories.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepoImpl implements CategoryRepo {

    private static final String logTag = CategoryRepoImpl.class.getSimpleName();

    /**
     * A non-null listener is wired to the interactor's three change events. Each batch is
     * converted by toCategoryList, so a null batch reaches the listener as an empty list.
     */
    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Category> listener) {
        Log.i(logTag, "setOnChangedListener() called with listener = {}", listener);
        if (listener != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().init(
                new UserCategoriesInteractor.OnUserCategoryCallback() {
                    @Override
                    public void onUserCategoriesCreated(final List<UserCategory> categoryList) {
                        Log.i(logTag, "CategoryEventListener onCategoriesCreated()");
                        listener.onCreated(toCategoryList(categoryList));
                    }

                    @Override
                    public void onUserCategoriesUpdated(final List<UserCategory> categoryList) {
                        Log.i(logTag, "CategoryEventListener onCategoriesUpdated()");
                        listener.onUpdated(toCategoryList(categoryList));
                    }

                    @Override
                    public void onUserCategoriesDeleted(final List<UserCategory> categoryList) {
                        Log.i(logTag, "CategoryEventListener onCategoriesDeleted()");
                        listener.onDeleted(toCategoryList(categoryList));
                    }
                });
        } else {
            // With a null listener nothing is registered. The interactor is cleaned up instead,
            // and cleanup below relies on this branch.
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
    }

    @Override
    public List<Category> getList() {
        // Always throws, because categories are only available asynchronously through
        // fetchCategories.
        throw new UnsupportedOperationException("Use API fetchCategories() instead.");
    }

    @Override
    public void deleteCategory(final Category category,
                               final ApiCallback<Void> apiCallback) {
        // The category's name is read for this log line before anything else, so category must be
        // non-null.
        Log.i(logTag, "deleteCategory() called with category = {}, callback = {}",
            category.getName(), apiCallback);

        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor()
            .deleteCategory(userCategory, new Interactor.Callback() {

                @Override
                public void onCompleted(final Object data) {
                    // The result is cast to Void, so the caller is always given null on success.
                    onDeleteSuccess((Void) data);
                }

                public void onDeleteSuccess(final Void result) {
                    Log.i(logTag, "deleteCategory() success.");
                    apiCallback.onCompleted(null);
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    Log.e(logTag, "deleteCategory() failed with errorCode = {}, errorMessage = {}",
                        errorCode, message);
                    // The SDK message comes from the converted code, so the interactor's own
                    // message is only logged.
                    int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                    apiCallback.onError(sdkErrCode, sdkErrMsg);
                }
            });
    }

    /**
     * Delivers the categories from the interactor's subscribeCategories as CategoryImpl objects. A
     * null result arrives as an empty list.
     */
    @Override
    public void fetchCategories(final ApiCallback<List<Category>> apiCallback) {
        Log.i(logTag, "getCategories() called");
        // The result list is created once per call and filled only when the interactor reports
        // success.
        final List<Category> categoryList = new ArrayList<>();
        InteractorFactory.getInstance().makeUserCategoriesInteractor()
            .subscribeCategories(new Interactor.Callback<List<UserCategory>>() {

                @Override
                public void onCompleted(final List<UserCategory> data) {
                    onSubscribeCategoriesSuccess(data);
                }

                public void onSubscribeCategoriesSuccess(final List<UserCategory> categories) {
                    Log.i(logTag, "getCategories() success");
                    categoryList.addAll(toCategoryList(categories));
                    apiCallback.onCompleted(categoryList);
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    Log.e(logTag, "getCategories() failed with errorCode = {}, errorMessage = {}",
                        errorCode, message);
                    int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                    apiCallback.onError(sdkErrCode, sdkErrMsg);
                }
            });
    }

    /**
     * The interactor is cleaned up once here. setOnChangedListener(null) then takes its null
     * branch, which calls cleanup on the factory's interactor again.
     */
    @Override
    public void cleanup() {
        if (InteractorFactory.getInstance().makeUserCategoriesInteractor() != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
        setOnChangedListener(null);
    }

    /**
     * Keeps the input order and makes one CategoryImpl per element. A null input gives an empty
     * list, so listeners and callbacks never receive null. For example, categories with sequences
     * 1 and 2 become ids "1" and "2".
     */
    private List<Category> toCategoryList(List<UserCategory> categories) {
        List<Category> categoryList = new ArrayList<>();
        if (categories != null) {
            for (UserCategory uc : categories) {
                categoryList.add(new CategoryImpl(uc));
            }
        }
        return categoryList;
    }

    /**
     * The interactor's result is cast to UserCategory and wrapped, so the caller gets a Category
     * whose id comes from the new category's sequence.
     */
    @Override
    public void createCategory(String name, final ApiCallback<Category> apiCallback) {
        Log.i(logTag, "createCategory() called with name = {}, callback = {}", name, apiCallback);
        InteractorFactory.getInstance().makeUserCategoriesInteractor()
            .createCategory(name, new Interactor.Callback() {
                @Override
                public void onCompleted(final Object data) {
                    onSuccess((UserCategory) data);
                }

                public void onSuccess(UserCategory userCategory) {
                    Log.i(logTag, "createCategory() success.");
                    apiCallback.onCompleted(new CategoryImpl(userCategory));
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    Log.e(logTag, "createCategory() failed with errorCode = {}, errorMessage = {}",
                        errorCode, message);
                    int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                    apiCallback.onError(sdkErrCode, sdkErrMsg);
                }
            });
    }

    /**
     * Renames the category behind the given CategoryImpl. The passed Category object is not
     * changed: its name was copied at construction, so it keeps returning the old name.
     */
    @Override
    public void updateCategoryName(Category category, String newName,
                                   final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "updateCategoryName() called with new name = {}, callback = {}", newName,
            apiCallback);
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor()
            .updateCategory(userCategory, newName, new Interactor.Callback() {
                @Override
                public void onCompleted(final Object data) {
                    onSuccess((Void) data);
                }

                public void onSuccess(Void result) {
                    Log.i(logTag, "updateCategoryName() success.");
                    apiCallback.onCompleted(null);
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    Log.e(logTag,
                        "updateCategoryName() failed with errorCode = {}, errorMessage = {}",
                        errorCode, message);
                    int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                    apiCallback.onError(sdkErrCode, sdkErrMsg);
                }
            });
    }
}
