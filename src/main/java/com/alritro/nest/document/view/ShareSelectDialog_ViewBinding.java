/*
 * Butter Knife binding for ShareSelectDialog. The constructor stores the contact_share and
 * email_share buttons in the dialog's fields and routes clicks on those two and on close to the
 * dialog's one onClick(View), which must tell them apart by the view passed in. unbind undoes all
 * of this and may run only once.
 */
package com.alritro.nest.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of ShareSelectDialog (the @BindView, @OnClick and @OnPageChange members). */
public class ShareSelectDialog_ViewBinding implements Unbinder {
  private ShareSelectDialog target;
  private View viewContactShare;
  private View viewEmailShare;
  private View viewClose;

  @UiThread
  public ShareSelectDialog_ViewBinding(ShareSelectDialog target) {
    // Looks views up under the window's decor view, so the dialog's content must already be set;
    // otherwise the required lookups fail at once.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareSelectDialog_ViewBinding(final ShareSelectDialog target, View source) {
    this.target = target;

    View view;
    // contact_share is bound both as this field and below as a click source, so mCaptureButton and
    // viewContactShare hold the same view object.
    target.mCaptureButton = Utils.findRequiredViewAsType(source, R.id.contact_share, "field 'mCaptureButton'", Button.class);
    target.mPickButton = Utils.findRequiredViewAsType(source, R.id.email_share, "field 'mPickButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.contact_share, "method 'onClick'");
    viewContactShare = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_share, "method 'onClick'");
    viewEmailShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareSelectDialog target = this.target;
    // target doubles as the bound flag: clearing it before anything else makes a second unbind
    // throw here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCaptureButton = null;
    target.mPickButton = null;

    // Removing the listeners stops the views from holding the anonymous classes, which reference
    // the dialog.
    viewContactShare.setOnClickListener(null);
    viewContactShare = null;
    viewEmailShare.setOnClickListener(null);
    viewEmailShare = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
