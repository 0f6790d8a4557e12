/*
 * Looks up the dialog's QR image and message views in its window and stores them in its fields.
 * unbind nulls them and works once; a second call throws IllegalStateException.
 */
package com.alritro.nest.personalinfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class QRCodeDialog_ViewBinding implements Unbinder {
  private QRCodeDialog target;

  @UiThread
  public QRCodeDialog_ViewBinding(QRCodeDialog target) {
    // Uses the window decor view, so the dialog's content must already be set, as the QRCodeDialog
    // constructor does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRCodeDialog_ViewBinding(QRCodeDialog target, View source) {
    this.target = target;

    target.mQRView = Utils.findRequiredViewAsType(source, R.id.qrcode_code, "field 'mQRView'", ImageView.class);
    target.mQRMsg = Utils.findRequiredViewAsType(source, R.id.qrcode_message, "field 'mQRMsg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQRView = null;
    target.mQRMsg = null;
  }
}
