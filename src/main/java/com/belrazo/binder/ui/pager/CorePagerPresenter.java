package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * The presenter of a pager: it loads the pages of the binder and tells the pager when they change.
 */
public interface CorePagerPresenter {

    void initialize(CorePagerVO value);

    void onViewCreate(CorePagerView view);

    void onViewDestroy();

    void cleanup();

    void reload(Interactor.Callback<List<EntityBase>> callback);

    void disableAutoReload();
}
