package com.obvivex.betalksdk.chat.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Category;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;

import java.util.List;

/**
 * This class defines API for accessing and managing categories.
 */
public class CategoryRepo implements BaseRepo<Category> {

    /**
     * Every call on this repo is forwarded to this wrapped repo. Results and listeners are
     * converted back to SDK model types on the way out.
     */
    private com.belrazo.sdk.chat.repo.CategoryRepo mxCategoryRepo;

    public CategoryRepo(com.belrazo.sdk.chat.repo.CategoryRepo mxCategoryRepo) {
        this.mxCategoryRepo = mxCategoryRepo;
    }

    /**
     * Creates a new {@link Category} with the specified name<br/>
     * @param name - The category name
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void createCategory(String name, ApiCallback<Category> apiCallback) {
        mxCategoryRepo.createCategory(name, ApiAdapters.categoryCallback(apiCallback));
    }

    /**
     * Deletes the specified {@link Category}<br/>
     * @param category - The {@link Category} Object
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void deleteCategory(Category category, ApiCallback<Void> apiCallback) {
        // The SDK Category is unwrapped to its underlying object before forwarding. The callback
        // is adapted so that the caller sees only success or an error code.
        mxCategoryRepo.deleteCategory(Category.getCategory(category), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Fetches the list of {@link Category}.<br/>
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void fetchCategories(ApiCallback<List<Category>> apiCallback) {
        mxCategoryRepo.fetchCategories(ApiAdapters.categoryListCallback(apiCallback));
    }

    /**
     * Updates name of the category.<br/>
     * @param category - The {@link Category} object
     * @param newName - The new category name
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void updateCategoryName(Category category, String newName, ApiCallback<Void> apiCallback) {
        mxCategoryRepo.updateCategoryName(Category.getCategory(category), newName, ApiAdapters.voidCallback(apiCallback));
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Category> listener) {
        // The listener is adapted so that change events arrive as SDK Category objects instead of
        // the wrapped type.
        mxCategoryRepo.setOnChangedListener(ApiAdapters.categoryListener(listener));
    }

    @Override
    public List<Category> getList() {
       // This repo has no synchronous list. Callers must use fetchCategories, which delivers the
       // list through its callback.
       throw new UnsupportedOperationException("Use API fetchCategories() instead.");
    }

    @Override
    public void cleanup() {
        // Only the wrapped repo is released here; this wrapper holds nothing else.
        mxCategoryRepo.cleanup();
    }
}
