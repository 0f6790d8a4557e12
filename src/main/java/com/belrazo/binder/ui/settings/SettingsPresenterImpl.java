/*
 * Connects the settings screen to the shared profile interactor. initialize fetches the interactor
 * singleton. onViewCreate binds the view, pushes the current user and account type, and registers
 * the presenter for profile callbacks; each callback updates the view only while one is bound. The
 * call order matters: initialize must come before onViewCreate, which reads the interactor at
 * once. onViewDestroy must come before cleanup, because it calls the interactor to unregister and
 * cleanup nulls the interactor.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class SettingsPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, SettingsPresenter {

    private static final String TAG = SettingsPresenterImpl.class.getSimpleName();
    private MyProfileInteractor interactor;
    private SettingsView view;

    @Override
    public void initialize(Void args) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(SettingsView view) {
        // The field is set before the null check, so a null argument leaves no view bound and then
        // throws.
        this.view = view;
        if (this.view == null)
            throw new IllegalStateException("mView must not be null");

        this.view.showUserInfo(interactor.getCurrentUser());
        // The org type is read from the singleton directly, not through the interactor field, so
        // this line does not depend on initialize having run.
        this.view.setAccountType(MyProfileInteractorImpl.getInstance().getOrgType());
        // Registration comes after the initial values are pushed; from here until onViewDestroy,
        // profile, email-verification and org changes reach the callbacks below.
        interactor.addMyProfileCallback(this);
    }

    @Override
    public void onViewDestroy() {
        // Callbacks can still arrive from pending interactor work after this, so every view use
        // checks for null first.
        this.view = null;
        interactor.removeMyProfileCallback(this);
    }

    @Override
    public void onProfileUpdated() {
        if (view != null) {
            view.showUserInfo(interactor.getCurrentUser());
        }
    }

    @Override
    public void onEmailVerified() {
        if (view != null) {
            view.removeEmailVerifyLayout();
        }
    }

    @Override
    public void onTagUpdated(MxTag tag) {

    }

    @Override
    public void onUserOrgUpdated() {
        if (view != null) {
            view.setAccountType(MyProfileInteractorImpl.getInstance().getOrgType());
        }
    }

    @Override
    public void cleanup() {
        // After this, resendConfirmation and logout throw IllegalStateException, and
        // updateUserEmailAndResendConfirmation returns without doing anything.
        interactor = null;
    }

    @Override
    public void resendConfirmation() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        String email = interactor.getCurrentUser().getEmail();
        // A null or empty stored email only prompts the user; no request is sent.
        if (StringUtils.isEmpty(email)) {
            view.promptEmailEmpty();
            return;
        }
        interactor.resendEmailConfirmation(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onResendEmailSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });


    }

    @Override
    public void updateUserEmailAndResendConfirmation(String email) {
        if (interactor == null)
            return;

        // A null or empty input is ignored silently, with no prompt or error shown.
        if (TextUtils.isEmpty(email))
            return;

        interactor.updateUserEmail(email, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // resendConfirmation throws when the view or interactor is null, so the chain
                // continues only while both are still present. It re-reads the email from the
                // current user, which at this point holds the updated address.
                if (view != null && interactor != null) {
                    resendConfirmation();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showError(errorMsg);
                }
            }
        });
    }


    @Override
    public void logout() {
        // An ongoing meet blocks logout. If no view is bound, the call returns silently.
        if (LiveMeetManager.isMeetInProgress()) {
            if (view != null) {
                view.showMeetInProgressAlert();
            }
            return;
        }
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // Both outcomes only hide the progress indicator; this presenter makes no other view
        // change after logout.
        interactor.logout(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "logout completed, mView = {}", view);
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "logout error with errorCode = {}, message = {}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

}
