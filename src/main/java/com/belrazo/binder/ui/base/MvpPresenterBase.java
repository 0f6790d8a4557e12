package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Keeps the view between onViewCreate and onViewDestroy, and shows the view's progress for the
 * requests it makes.
 */
public abstract class MvpPresenterBase<V extends MvpView, D> implements MvpPresenter<V, D> {

    protected V mView;

    @Override
    public void initialize(D data) {
    }

    @Override
    public void onViewCreate(V view) {
        mView = view;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
    }

    protected void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    protected void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    protected void showError(String message) {
        if (mView != null) {
            mView.showError(message);
        }
    }

    /** As below, the error shown on the view. */
    protected <T> Interactor.Callback<T> getCallbackWithHideProgressOnly(Class<T> type, String tag) {
        return getCallbackWithHideProgressOnly(type, tag, true);
    }

    /**
     * A callback that only hides the progress when the request ends; an error is logged under the
     * tag and, when showError is set, shown on the view.
     */
    protected <T> Interactor.Callback<T> getCallbackWithHideProgressOnly(Class<T> type, final String tag,
                                                                       final boolean showError) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(tag, "onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                if (showError && mView != null) {
                    mView.showError(message);
                }
            }
        };
    }
}
