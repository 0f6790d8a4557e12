/*
 * A fragment with no code of its own; all its behaviour comes from MXFragment.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

public class MobileContactsFragment extends com.belrazo.binder.ui.base.MXFragment {
}
