/*
 * Saves the fragment's expanded flag into a Bundle and restores it from one, on top of the base
 * class's saved fields, under a key prefixed by the helper's string.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

// Generated code from Icepick. Do not modify!
public class DefaultBinderFragment$$Icepick<T extends DefaultBinderFragment> extends BinderFragment$$Icepick<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.DefaultBinderFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // With no saved state, the method returns early and mIsExpanded keeps its default of false.
    if (state == null) {
      return;
    }

    target.mIsExpanded = H.getBoolean(state, "mIsExpanded");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "mIsExpanded", target.mIsExpanded);
  }
}
