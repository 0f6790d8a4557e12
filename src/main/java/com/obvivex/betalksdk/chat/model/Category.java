package com.obvivex.betalksdk.chat.model;

/**
 * Category class represents the Category of one Chat.
 */
public class Category {
    private com.belrazo.sdk.chat.model.Category belrazoCategory;

    public Category(com.belrazo.sdk.chat.model.Category mxCategory) {
        this.belrazoCategory = mxCategory;
    }

    /**
     * Null-safe unwrap for SDK calls: a null wrapper gives null, as Chat.moveToCategory uses it.
     */
    public static com.belrazo.sdk.chat.model.Category getCategory(Category category) {
        return category == null ? null : category.belrazoCategory;
    }

    /**
     * Throws NullPointerException if the wrapper was built around null.
     */
    public String getId() {
        return belrazoCategory.getId();
    }

    /**
     * @return Name of the category.
     */
    public String getName() {
        return belrazoCategory.getName();
    }

    /**
     * @return True if the category is a default one.
     */
    public boolean isDefault() {
        return belrazoCategory.isDefault();
    }
}
