/*
 * Declares a presenter for choosing a binder: load the binders, create one from a topic, and
 * handle a selection with its arguments.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {

    void onBoardSelected(UserBinder binder, Bundle args);

    void createBinder(String topic);

    void loadBinders();
}
