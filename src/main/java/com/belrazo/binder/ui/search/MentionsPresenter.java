/*
 * Presenter contract for mentions, adding nothing to the base presenter.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface MentionsPresenter extends MvpPresenter<MentionsView, com.belrazo.binder.model.entity.EntityBase> {


}
