/*
 * Presenter contract for editing a binder's info: the view attaches with a UserBinder, the three
 * update calls take a new name, description or cover image path, and getDescription reads the
 * description back.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Edits a binder's name, description and cover.
 */
public interface BinderInfoEditPresenter extends MvpPresenter<BinderInfoEditView, UserBinder> {

    void updateDescription(String newDescription);

    void updateBinderName(String newName);

    void updateBinderCover(String coverPath);

    String getDescription();
}
