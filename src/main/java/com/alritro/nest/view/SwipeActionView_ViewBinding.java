/*
 * Resolves the two child views of a SwipeActionView by id and writes them into its package-visible
 * fields; unbind clears them again. Utils.findRequiredViewAsType throws if an id is absent or the
 * view has another type, naming the quoted field in its message.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class SwipeActionView_ViewBinding implements Unbinder {
  private SwipeActionView target;

  @UiThread
  public SwipeActionView_ViewBinding(SwipeActionView target) {
    // The view serves as its own source, since its layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public SwipeActionView_ViewBinding(SwipeActionView target, View source) {
    this.target = target;

    target.mActionImageView = Utils.findRequiredViewAsType(source, R.id.action_image, "field 'mActionImageView'", ImageView.class);
    target.mActionTextView = Utils.findRequiredViewAsType(source, R.id.action_text, "field 'mActionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwipeActionView target = this.target;
    // A second unbind throws rather than passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionImageView = null;
    target.mActionTextView = null;
  }
}
