package com.belrazo.binder.ui.provider;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A partner's contact source (the device's or a Google account's contacts) shown as a row of the
 * contacts list.
 */
public interface ContactServiceProvider {

    View onCreateView(Fragment fragment, LayoutInflater inflater);

    void onViewCreated();
}
