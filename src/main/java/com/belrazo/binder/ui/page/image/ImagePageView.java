/*
 * Lists what an image page's presenter can tell its view: show, add, update or delete lists of
 * elements, map one id to another, draw a background or a white board, toggle the play button and
 * progress, and report errors.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.page.PageView;

import java.util.List;

/**
 * A page shown as a picture (or a white board) with the elements drawn on it.
 */
public interface ImagePageView extends PageView {

    void showElements(List<BinderPageElement> elements);

    void addElements(List<BinderPageElement> elements);

    void updateElements(List<BinderPageElement> elements);

    void deleteElements(List<BinderPageElement> elements);

    void idMap(String source, String target);

    void loadResourceForElement(String id);

    void showWhiteBoardBackground();

    void showPlayButton(boolean show);

    /**
     * Takes the file path, a rotation in degrees, whether the file is a GIF, and whether to keep
     * the current scale.
     */
    void showBackground(String path, int degrees, boolean isGif, boolean keepScale);

    void showProgress();

    void hideProgress();

    boolean isNetworkAvailable();

    void showNetworkError();

    void showGenericError();
}
