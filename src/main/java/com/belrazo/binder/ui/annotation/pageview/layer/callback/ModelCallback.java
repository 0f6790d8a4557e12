package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Where a page view keeps the elements drawn on it: each one is created, updated or deleted in
 * the page's model under the id the view gave it (the model answers the real id through the
 * view's idMap); their pictures come back from it by name.
 */
public interface ModelCallback {

    void createElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                       Interactor.Callback<Void> callback);

    void updateElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                       Interactor.Callback<Void> callback);

    void deleteElement(String id, int elementType, Interactor.Callback<Void> callback);

    /** The file of the element's resource of that name (its picture). */
    void getResourcePath(String id, String name, Interactor.Callback<String> callback);
}
