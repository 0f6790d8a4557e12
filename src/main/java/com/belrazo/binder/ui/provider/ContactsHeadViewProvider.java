package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A partner's own rows shown above the contacts list.
 */
public interface ContactsHeadViewProvider {

    ViewGroup[] createHeadViews(Context context);
}
