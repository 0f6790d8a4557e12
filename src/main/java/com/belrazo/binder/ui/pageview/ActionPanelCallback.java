package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * What the action panel asks of its host, and how the annotation of the page reaches the panel:
 * the undo and redo state and the tool the page switched to.
 */
public interface ActionPanelCallback {
    boolean canRotatePage();

    boolean canForwardPage();

    boolean canDeletePage();

    boolean canAddPage();

    boolean canCreateToDo();

    void showRecIndicator(boolean bShown);

    void showActionPanel();

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);
}
