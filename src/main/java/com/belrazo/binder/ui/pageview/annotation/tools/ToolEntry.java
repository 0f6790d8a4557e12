package com.belrazo.binder.ui.pageview.annotation.tools;

/**
 * An annotation tool of the action panel's tray, by id (the ordinal of its ShapeDrawStyle), and
 * whether the tray offers it.
 */
public class ToolEntry {
    private final int id;
    private boolean active;

    public ToolEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
