package com.belrazo.binder.ui.pageview;

import android.content.Context;

/**
 * The action panel's presenter: it hands the panel the annotation tools the user keeps active.
 */
public interface ActionPanelPresenter {
    void initialize(Context data);

    void onViewCreate(ActionPanelView view);

    void onViewDestroy();

    void cleanup();
}
