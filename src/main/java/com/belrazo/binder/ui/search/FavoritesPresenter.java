/*
 * Presenter contract for the favourites list: open a favourited feed, or remove its favourite
 * mark.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface FavoritesPresenter extends MvpPresenter<FavoritesView, com.belrazo.binder.model.entity.EntityBase> {

    void jumpToFeed(BinderFeed feed);

    void unfavoriteFeed(BinderFeed feed);
}
