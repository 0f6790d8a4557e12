package com.belrazo.binder.ui.profile;

public class BinderMemberProfileFragment extends com.belrazo.binder.ui.base.MXFragment {
}
