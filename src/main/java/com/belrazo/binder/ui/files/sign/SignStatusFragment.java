package com.belrazo.binder.ui.files.sign;

public class SignStatusFragment extends com.belrazo.binder.ui.base.MXFragment {
}
