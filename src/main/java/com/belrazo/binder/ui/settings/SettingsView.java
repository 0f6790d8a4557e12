/*
 * Screen operations the settings presenter drives: user and account display, email verification
 * prompts, progress and meet-in-progress alerts.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

public interface SettingsView extends MvpView {

    void setAutoJoinAudioEnabled(boolean enabled);

    void promptEmailEmpty();

    void onResendEmailSuccess();

    void showUserInfo(UserObject user);

    void removeEmailVerifyLayout();

    void setAccountType(String accountType);

    void showMeetInProgressAlert();

    void showLoginView();
}
