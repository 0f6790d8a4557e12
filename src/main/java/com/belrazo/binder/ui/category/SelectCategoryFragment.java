package com.belrazo.binder.ui.category;

public class SelectCategoryFragment extends com.belrazo.binder.ui.base.MXFragment {
}
