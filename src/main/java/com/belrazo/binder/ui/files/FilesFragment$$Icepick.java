/*
 * Saves the fragment's two @State fields, the view-mode int and the last-folder Parcelable, into a
 * Bundle and reads them back, through an Icepick helper built from this class's qualified name.
 * Restore returns at once on a null bundle, and both methods chain to the parent injector.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

import icepick.Injector;

public class FilesFragment$$Icepick<T extends FilesFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mLastViewMode = H.getInt(state, "mLastViewMode");
    target.mParcelable = H.getParcelable(state, "mParcelable");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mLastViewMode", target.mLastViewMode);
    H.putParcelable(state, "mParcelable", target.mParcelable);
  }
}
