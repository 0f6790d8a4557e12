package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Follows one page in the model for its view.
 */
public interface PagePresenter<V extends PageView> {

    void initialize(BinderPage page);

    void cleanup();

    void onViewCreate(V view);

    void onViewDestroy();
}
