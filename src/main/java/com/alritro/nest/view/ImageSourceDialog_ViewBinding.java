/*
 * Wires an ImageSourceDialog to its layout: it stores the capture and pick buttons in the dialog's
 * fields and sends clicks on capture, pick and close to the dialog's single onClick, which must
 * tell them apart by the view passed in. unbind undoes all of this and may run only once for each
 * binding.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of ImageSourceDialog (the @BindView, @OnClick and @OnPageChange members). */
public class ImageSourceDialog_ViewBinding implements Unbinder {
  private ImageSourceDialog target;
  private View viewCaptureImage;
  private View viewPickImage;
  private View viewClose;

  @UiThread
  public ImageSourceDialog_ViewBinding(ImageSourceDialog target) {
    // Searches the whole dialog window, so the dialog's content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageSourceDialog_ViewBinding(final ImageSourceDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, with the given description, when the id is missing or the view has
    // another type.
    target.mCaptureButton = Utils.findRequiredViewAsType(source, R.id.capture_image, "field 'mCaptureButton'", Button.class);
    target.mPickButton = Utils.findRequiredViewAsType(source, R.id.pick_image, "field 'mPickButton'", Button.class);
    // The capture button is looked up a second time here, this time to attach its click handler.
    view = Utils.findRequiredView(source, R.id.capture_image, "method 'onClick'");
    viewCaptureImage = view;
    // The debouncing listener ignores a click that follows too closely on an earlier one, so a
    // double tap does not call onClick twice.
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
    ImageSourceDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching views that were
    // already released.
    this.target = null;

    target.mCaptureButton = null;
    target.mPickButton = null;

    // Removing the listeners means the views no longer reach the dialog through their click
    // callbacks.
    viewCaptureImage.setOnClickListener(null);
    viewCaptureImage = null;
    viewPickImage.setOnClickListener(null);
    viewPickImage = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
