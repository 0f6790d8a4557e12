/*
 * Binds a CheckVersionActivity to its layout. It finds the title bar, a progress bar, an image,
 * several text views, a web view, two buttons and two layouts, and stores each one in the
 * activity. The title bar and both buttons share one click handler, onViewClicked, which receives
 * the clicked view so it can tell them apart. Those three views are also kept here. unbind nulls
 * every bound field, then detaches their listeners, and throws if it is called again.
 */
package com.alritro.nest.setting.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class CheckVersionActivity_ViewBinding implements Unbinder {
  private CheckVersionActivity target;

  private View view2131820679;

  private View view2131820787;

  private View view2131820788;

  @UiThread
  public CheckVersionActivity_ViewBinding(CheckVersionActivity target) {
    // All lookups search under the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckVersionActivity_ViewBinding(final CheckVersionActivity target, View source) {
    this.target = target;

    View view;
    // Here the title bar is clickable as well as bound, unlike the title in the other bindings.
    view = Utils.findRequiredView(source, R.id.title, "field 'mTitle' and method 'onViewClicked'");
    target.mTitle = Utils.castView(view, R.id.title, "field 'mTitle'", TitleView.class);
    view2131820679 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view itself is passed on, so onViewClicked must branch on which of the three
        // views it received.
        target.onViewClicked(p0);
      }
    });
    target.mPross = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.pross, "field 'mPross'", ProgressBar.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTextC = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.text_c, "field 'mTextC'", TextView.class);
    target.mTextVersion = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.text_version, "field 'mTextVersion'", TextView.class);
    target.mTextVersionResult = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.text_version_result, "field 'mTextVersionResult'", TextView.class);
    target.mTextVersionChecking = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.text_version_checking, "field 'mTextVersionChecking'", TextView.class);
    // Although named like a text field, this is bound as a WebView. A layout element of another
    // type fails the cast with an exception naming this field.
    target.mTextUpdateInfo = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.text_update_info, "field 'mTextUpdateInfo'", WebView.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.button_app_update, "field 'mButtonAppUpdate' and method 'onViewClicked'");
    target.mButtonAppUpdate = Utils.castView(view, com.alritro.rmad.R.id.button_app_update, "field 'mButtonAppUpdate'", Button.class);
    view2131820787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.button_app_download, "field 'mButtonAppDownload' and method 'onViewClicked'");
    target.mButtonAppDownload = Utils.castView(view, com.alritro.rmad.R.id.button_app_download, "field 'mButtonAppDownload'", Button.class);
    view2131820788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvCompany = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.tv_company, "field 'mTvCompany'", TextView.class);
    target.layoutVersion = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.layout_version, "field 'layoutVersion'", RelativeLayout.class);
    // Every lookup here is required: a missing id under source throws instead of leaving the field
    // null, so the layout must contain each of these ids.
    target.ll = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.ll, "field 'll'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckVersionActivity target = this.target;
    // A null target means unbind has already run, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPross = null;
    target.mImage = null;
    target.mTextC = null;
    target.mTextVersion = null;
    target.mTextVersionResult = null;
    target.mTextVersionChecking = null;
    target.mTextUpdateInfo = null;
    target.mButtonAppUpdate = null;
    target.mButtonAppDownload = null;
    target.mTvCompany = null;
    target.layoutVersion = null;
    target.ll = null;

    // Only the three views that got click listeners are detached. The others had no listener set
    // here.
    view2131820679.setOnClickListener(null);
    view2131820679 = null;
    view2131820787.setOnClickListener(null);
    view2131820787 = null;
    view2131820788.setOnClickListener(null);
    view2131820788 = null;
  }
}
