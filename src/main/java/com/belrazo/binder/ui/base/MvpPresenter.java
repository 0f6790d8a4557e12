package com.belrazo.binder.ui.base;

/**
 * A presenter of the MVP screens: initialized with its data, then bound to its view until the view goes.
 */
public interface MvpPresenter<V extends MvpView, D> {

    void initialize(D data);

    void onViewCreate(V view);

    void onViewDestroy();

    void cleanup();
}
