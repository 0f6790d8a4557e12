/*
 * Callbacks from SharingPageFragment to its host: the creation and destruction of its view, each
 * page it shows, and requests from the annotation tools such as undo and redo state, context
 * menus, audio bubbles and text styling.
 */
package com.belrazo.meetsdk.share;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * What the page-sharing fragment reports: it came or went, the page chosen, undo/redo, and the
 * annotation editor's requests.
 */
public interface OnSharingViewEventListener {
    /**
     * Called from onViewCreated, after showPage has run.
     */
    void onSharingFragmentCreated(SharingPageFragment sharingFragment);

    /**
     * Called from onDestroyView before the view is torn down.
     */
    void onSharingFragmentDestroyed(SharingPageFragment fragment);

    void onSetUndoEnabled(boolean enabled);

    void onSetRedoEnabled(boolean enabled);

    /**
     * Called each time showPage places a page, with a BinderPage that carries only the object id
     * and page id.
     */
    void onPageSelected(BinderPage page);

    void onPickImage();

    void onEditSignature();

    void onShowSelectContextMenu(RectF anchor, ShapeDrawStyle drawStyle, boolean isCanEdit);

    void onHideSelectContextMenu();

    void onCreateAudioBubble(Object reference);

    void onEditAudioBubble(Object reference);

    void onShowBubblePlayIndicator(boolean show, RectF anchor);

    void onShowBubbleText(String text, float x, float y, Integer fontColor, float absoluteSize, Integer strokeColor,
                          float strokeWidth, Typeface typeface);

    void onShowTextStyleSelectView();

    void onHideTextStyleSelectView();
}
