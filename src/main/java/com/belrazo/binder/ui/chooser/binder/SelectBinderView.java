/*
 * Declares callbacks to the binder chooser: refresh its binders, and report that creating a new
 * one succeeded or failed with a code and message.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import java.util.Collection;

public interface SelectBinderView extends MvpView {

    void onNewBinderCreateFailed(int errorCode, String errorMsg);

    void onNewBinderCreateSuccess(UserBinder binder);

    void updateBinders(Collection<UserBinder> binders);
}
