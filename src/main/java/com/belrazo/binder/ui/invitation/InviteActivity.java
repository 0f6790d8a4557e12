package com.belrazo.binder.ui.invitation;

public class InviteActivity extends com.belrazo.binder.ui.base.MXActivity {
}
