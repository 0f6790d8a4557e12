package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The place of a cell in a table: its group and its row in the group.
 */
public class IndexPath {
    private final int group;
    private final int row;

    public IndexPath(int group, int row) {
        this.group = group;
        this.row = row;
    }

    public int getGroup() {
        return group;
    }

    public int getRow() {
        return row;
    }
}
