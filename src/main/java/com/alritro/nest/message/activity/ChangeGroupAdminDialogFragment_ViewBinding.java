/*
 * Connects ChangeGroupAdminDialogFragment's confirm button to mChangeConfirm and routes confirm
 * and cancel clicks to changeConfirm and changeCancel through debouncing listeners. unbind clears
 * the field and both listeners, and it throws if called a second time.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class ChangeGroupAdminDialogFragment_ViewBinding implements Unbinder {
  private ChangeGroupAdminDialogFragment target;

  /**
   * The confirm button, kept so unbind can remove its click listener.
   */
  private View view2131821267;

  /**
   * The cancel button. Only its click is bound; it has no matching field on the dialog.
   */
  private View view2131821266;

  @UiThread
  public ChangeGroupAdminDialogFragment_ViewBinding(final ChangeGroupAdminDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.change_confirm, "field 'mChangeConfirm' and method 'changeConfirm'");
    target.mChangeConfirm = Utils.castView(view, R.id.change_confirm, "field 'mChangeConfirm'", TextView.class);
    view2131821267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeConfirm();
      }
    });
    // The description string names only the method, since the dialog has no field for the cancel
    // view.
    view = Utils.findRequiredView(source, R.id.change_cancel, "method 'changeCancel'");
    view2131821266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeGroupAdminDialogFragment target = this.target;
    // target is nulled on the first unbind, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChangeConfirm = null;

    view2131821267.setOnClickListener(null);
    view2131821267 = null;
    view2131821266.setOnClickListener(null);
    view2131821266 = null;
  }
}
