/*
 * Wraps a UserCategory as an SDK Category, copying its name and default flag at construction and
 * keeping the source object for repo calls that need it.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.model.Category;

public class CategoryImpl implements Category {
    private final String categoryId;
    private final String categoryName;
    private final boolean defaultFlag;
    private final UserCategory userCategory;

    public CategoryImpl(UserCategory userCategory) {
        this.userCategory = userCategory;
        // The id is the category's sequence number as text. For example, sequence 7 gives the id
        // "7".
        this.categoryId = String.valueOf(userCategory.getSequence());
        this.categoryName = userCategory.getName();
        this.defaultFlag = userCategory.isDefault();
    }

    @Override
    public String getId() {
        return categoryId;
    }

    @Override
    public String getName() {
        return categoryName;
    }

    @Override
    public boolean isDefault() {
        return defaultFlag;
    }

    @Override
    public String toString() {
        return "Category{" +
            "mId='" + categoryId + '\'' +
            ", mName='" + categoryName + '\'' +
            ", mIsDefault'" + defaultFlag + '\'' +
            '}';
    }

    /**
     * CategoryRepoImpl casts a Category back to this class and uses this getter to reach the
     * source object for delete and rename.
     */
    public UserCategory getUserCategory() {
        return userCategory;
    }
}
