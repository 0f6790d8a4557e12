package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * The action panel as its presenter sees it: the annotation tools it offers.
 */
public interface ActionPanelView {
    void setActiveTools(List<ToolEntry> entries);
}
