package com.belrazo.binder.ui.location;

public class LocationFragment extends com.belrazo.binder.ui.base.MXFragment {
}
