package com.belrazo.binder.ui.contacts;

public class BizDirectoryFragment extends com.belrazo.binder.ui.base.MXFragment {
}
