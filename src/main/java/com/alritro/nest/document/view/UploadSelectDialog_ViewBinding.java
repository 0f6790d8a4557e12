/*
 * Butter Knife binding for UploadSelectDialog. It binds no fields and only routes clicks on
 * local_file, pick_image and close to the dialog's one onClick(View), which must branch on the
 * view's id. Each lookup is required, so a layout missing one of these ids fails when the binding
 * is built.
 */
package com.alritro.nest.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of UploadSelectDialog (the @BindView, @OnClick and @OnPageChange members). */
public class UploadSelectDialog_ViewBinding implements Unbinder {
  private UploadSelectDialog target;
  private View viewLocalFile;
  private View viewPickImage;
  private View viewClose;

  @UiThread
  public UploadSelectDialog_ViewBinding(UploadSelectDialog target) {
    // Uses the window's decor view as the search root, so the dialog's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadSelectDialog_ViewBinding(final UploadSelectDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.local_file, "method 'onClick'");
    viewLocalFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pick_image, "method 'onClick'");
    viewPickImage = view;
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
    UploadSelectDialog target = this.target;
    // A null target means unbind already ran, so a second call throws instead of failing on
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each listener releases the anonymous classes that hold the dialog.
    viewLocalFile.setOnClickListener(null);
    viewLocalFile = null;
    viewPickImage.setOnClickListener(null);
    viewPickImage = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
