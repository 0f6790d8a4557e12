/*
 * Fills ContactCompanyActivity's title, back and close fields with views found by id, searching
 * the window's decor view by default, and clears them on unbind. The close view is bound as a
 * plain View, while the other two must be TextViews.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class ContactCompanyActivity_ViewBinding implements Unbinder {
  private ContactCompanyActivity target;

  @UiThread
  public ContactCompanyActivity_ViewBinding(ContactCompanyActivity target) {
    // The one-argument form searches the whole window, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactCompanyActivity_ViewBinding(ContactCompanyActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.text_center_title, "field 'mTitleView'", TextView.class);
    target.mBackView = Utils.findRequiredViewAsType(source, R.id.back_view, "field 'mBackView'", TextView.class);
    target.mCloseView = Utils.findRequiredView(source, R.id.close_view, "field 'mCloseView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactCompanyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a second unbind throws IllegalStateException.
    this.target = null;

    target.mTitleView = null;
    target.mBackView = null;
    target.mCloseView = null;
  }
}
