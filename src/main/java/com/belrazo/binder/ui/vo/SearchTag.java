package com.belrazo.binder.ui.vo;

/**
 * A shortcut of the search screen's first panel (mentions, favourites, my to-dos): its id, icon and title.
 */
public class SearchTag {

    private final long id;
    private final int iconResId;
    private final String title;

    public SearchTag(long id, int iconResId, String title) {
        this.id = id;
        this.iconResId = iconResId;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
}
