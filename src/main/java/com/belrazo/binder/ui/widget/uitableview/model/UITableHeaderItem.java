package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The header of a group of a table.
 */
public class UITableHeaderItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
