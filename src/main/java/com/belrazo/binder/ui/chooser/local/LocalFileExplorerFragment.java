/*
 * A fragment with no members of its own beyond MXFragment's.
 */
package com.belrazo.binder.ui.chooser.local;

public class LocalFileExplorerFragment extends com.belrazo.binder.ui.base.MXFragment {
}
