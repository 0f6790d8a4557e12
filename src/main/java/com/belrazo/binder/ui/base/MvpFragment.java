package com.belrazo.binder.ui.base;

/**
 * A fragment driven by a presenter.
 */
public class MvpFragment<P extends MvpPresenter> extends MXFragment {

    protected P mPresenter;
}
