package com.belrazo.binder.ui.conversation.settings;

public class BinderInfoEditFragment extends com.belrazo.binder.ui.base.MXFragment {
}
