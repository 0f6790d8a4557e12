/*
 * A fragment with no members of its own beyond MXFragment's.
 */
package com.belrazo.binder.ui.chooser.file;

public class SelectPageFragment extends com.belrazo.binder.ui.base.MXFragment {
}
