package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

/**
 * Keeps which annotation tools the action panel offers, in the "annotation_tools" preferences.
 */
public interface ToolsInteractor {
    void initialize(Context context);

    void cleanup();

    /**
     * The active tools, in the tray's order.
     */
    List<ToolEntry> load();

    /**
     * Every tool, each marked active or not.
     */
    List<ToolEntry> loadAll();

    void save(List<ToolEntry> entries);
}
