/*
 * Category repo that adds asynchronous fetch, create, rename and delete calls to the BaseRepo
 * listener contract. createCategory hands back the new Category and the other calls report Void.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

public interface CategoryRepo extends com.belrazo.sdk.common.BaseRepo<Category> {

    void deleteCategory(Category category, ApiCallback<Void> apiCallback);

    void fetchCategories(ApiCallback<List<Category>> apiCallback);

    void createCategory(String name, ApiCallback<Category> apiCallback);

    void updateCategoryName(Category category, String newName, ApiCallback<Void> apiCallback);
}
