package com.belrazo.binder.ui.search.global;

public class GlobalSearchFragment extends com.belrazo.binder.ui.base.MXFragment {
}
