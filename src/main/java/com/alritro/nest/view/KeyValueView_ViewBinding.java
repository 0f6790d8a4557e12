/*
 * Connects a KeyValueView to the key and value TextViews found under a source view, and later
 * clears those fields. Construction fails if either id is missing or has another type. unbind may
 * run only once; a second call throws IllegalStateException.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class KeyValueView_ViewBinding implements Unbinder {
  private KeyValueView target;

  @UiThread
  public KeyValueView_ViewBinding(KeyValueView target) {
    // Uses the view itself as the place to search.
    this(target, target);
  }

  @UiThread
  public KeyValueView_ViewBinding(KeyValueView target, View source) {
    this.target = target;

    target.mKeyView = Utils.findRequiredViewAsType(source, R.id.key, "field 'mKeyView'", TextView.class);
    target.mValueView = Utils.findRequiredViewAsType(source, R.id.value, "field 'mValueView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KeyValueView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKeyView = null;
    target.mValueView = null;
  }
}
