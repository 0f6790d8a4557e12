/*
 * Connects a CaptureActivity to views in its layout through Butter Knife's Unbinder. The
 * constructor looks up each required view by id, stores it in the activity's fields, and adds two
 * listeners: checkbox changes go to switchLight and debounced clicks on the picture view go to
 * startImagePick. The binding keeps its own references to those two views so that unbind can
 * remove their listeners. unbind may run only once after construction; it clears the activity's
 * view fields and both listeners.
 */
package com.alritro.nest.qrcode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvivex.qrcode.view.ViewfinderView;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class CaptureActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CaptureActivity target;

  private View lightCheckBoxView;
  private View picView;

  @UiThread
  public CaptureActivity_ViewBinding(CaptureActivity target) {
    // Searches from the window's decor view, so every id must be somewhere in the activity's view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaptureActivity_ViewBinding(final CaptureActivity target, View source) {
    this.target = target;

    target.mViewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinder_view, "field 'mViewfinderView'", ViewfinderView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.title, "field 'mTitleView'", TitleView.class);
    target.mLightContainer = Utils.findRequiredView(source, R.id.scan_light_container, "field 'mLightContainer'");
    // A single lookup feeds both the field and the listener, so the error text names both uses if
    // the view is missing.
    View view = Utils.findRequiredView(source, R.id.scan_light, "field 'mCkbLight' and method 'switchLight'");
    // The view must be a CheckBox, and the listener below also treats it as a CompoundButton.
    target.mCkbLight = Utils.castView(view, R.id.scan_light, "field 'mCkbLight'", CheckBox.class);
    lightCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.switchLight(isChecked);
      }
    });
    target.mTvShowLight = Utils.findRequiredViewAsType(source, R.id.scan_light_text, "field 'mTvShowLight'", TextView.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview_view, "field 'mSurfaceView'", SurfaceView.class);
    view = Utils.findRequiredView(source, R.id.scan_pic, "method 'startImagePick'");
    picView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.startImagePick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CaptureActivity target = this.target;
    // Throws on a repeated unbind instead of failing later on the already-nulled listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewfinderView = null;
    target.mTitleView = null;
    target.mLightContainer = null;
    target.mCkbLight = null;
    target.mTvShowLight = null;
    target.mSurfaceView = null;

    ((CompoundButton) lightCheckBoxView).setOnCheckedChangeListener(null);
    lightCheckBoxView = null;
    picView.setOnClickListener(null);
    picView = null;
  }
}
