/*
 * Lets the mentions presenter hand a loaded list of binder feeds to its view.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface MentionsView extends MvpView {
    void setListItems(List<BinderFeed> feeds);
}
