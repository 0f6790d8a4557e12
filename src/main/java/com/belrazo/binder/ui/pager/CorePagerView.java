package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The pager's side of the pager core: it shows the pages its presenter loads, jumps to one, and
 * hears when the binder's pages change.
 */
public interface CorePagerView {

    void showProgress();

    void hideProgress();

    void setListItems(List<EntityBase> pages);

    void jumpTo(EntityBase page);

    <T> void notifyItemsDeleted(List<T> pages);

    <T> void notifyItemsCreated(List<T> pages);

    <T> void notifyItemsUpdated(List<T> pages);

    void notifyItemsOrderUpdated();
}
