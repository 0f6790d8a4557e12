package com.belrazo.binder.ui.conversation.settings;

public class BinderEmailFragment extends com.belrazo.binder.ui.base.MXFragment {
}
