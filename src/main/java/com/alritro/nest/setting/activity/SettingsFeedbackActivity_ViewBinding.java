/*
 * Binds the activity's title view from a root view and clears it again on unbind. The binding
 * holds the activity from construction until unbind.
 */
package com.alritro.nest.setting.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import com.alritro.nest.view.TitleView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of SettingsFeedbackActivity (the @BindView, @OnClick and @OnPageChange members). */
public class SettingsFeedbackActivity_ViewBinding implements Unbinder {
  private SettingsFeedbackActivity target;

  @UiThread
  public SettingsFeedbackActivity_ViewBinding(SettingsFeedbackActivity target) {
    // The window's decor view is the search root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsFeedbackActivity_ViewBinding(final SettingsFeedbackActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no R.id.title.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.titleView = null;

  }
}
