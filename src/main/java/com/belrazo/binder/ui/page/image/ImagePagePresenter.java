/*
 * Declares what an image page's view asks of its presenter: fetching the page's background and
 * original files, creating, updating and deleting the elements drawn on it, and looking up a
 * resource path. Each request that can fail reports back through an Interactor callback.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.page.PagePresenter;

import java.util.List;

/**
 * Loads an image page's picture and keeps the elements its view draws in the model.
 */
public interface ImagePagePresenter extends PagePresenter<ImagePageView> {

    void setContext(Context context);

    void downloadBackgroundPath();

    void downloadOriginalPath();

    /**
     * Creation and update take the same element description: an id, an SVG tag, an element type,
     * and lists of names and paths.
     */
    void createElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                       Interactor.Callback<Void> callback);

    void updateElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                       Interactor.Callback<Void> callback);

    void deleteElement(String id, int elementType, Interactor.Callback<Void> callback);

    void getResourcePath(String id, String name, Interactor.Callback<String> callback);
}
