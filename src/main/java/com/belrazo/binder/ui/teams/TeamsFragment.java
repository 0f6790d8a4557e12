package com.belrazo.binder.ui.teams;

public class TeamsFragment extends com.belrazo.binder.ui.base.MXFragment {
}
