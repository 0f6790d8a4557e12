package com.belrazo.binder.ui.call.uc.dialpad;

public class DialpadFragment extends com.belrazo.binder.ui.base.MXFragment {
}
