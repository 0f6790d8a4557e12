package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen that edits a binder's info: shows the binder as loaded or updated.
 */
public interface BinderInfoEditView extends MvpView {

    void updateViews(UserBinder binder);
}
