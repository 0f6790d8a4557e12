package com.belrazo.binder.ui.base;

/**
 * A view of the MVP screens: the fragment that a presenter drives.
 */
public interface MvpView {

    void showProgress();

    void hideProgress();

    void showError(String message);
}
