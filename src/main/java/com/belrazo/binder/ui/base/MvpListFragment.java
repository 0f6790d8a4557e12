package com.belrazo.binder.ui.base;

/**
 * A list fragment driven by a presenter.
 */
public class MvpListFragment<P extends MvpPresenter> extends MXListFragment {

    protected P mPresenter;
}
