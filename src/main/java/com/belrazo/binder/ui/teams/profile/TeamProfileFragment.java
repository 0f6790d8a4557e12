package com.belrazo.binder.ui.teams.profile;

public class TeamProfileFragment extends com.belrazo.binder.ui.base.MXFragment {
}
