package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Fetches what a page shows and hands it to its web page view.
 */
public interface WebPagePresenter {

    void initialize(BinderPage page);

    void onViewCreate(WebPageView view);

    void onViewDestroy();
}
