/*
 * Connects the three view fields of an app search row holder to views found by id in an inflated
 * row, and clears them again on unbind. Each lookup fails at once if the id is missing or the view
 * has the wrong type. unbind may run only once.
 */
package com.alritro.nest.search.activity.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class SearchAppAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchAppAdapter.ViewHolder target;

  @UiThread
  public SearchAppAdapter$ViewHolder_ViewBinding(SearchAppAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType puts the quoted field name into the exception it throws when the view
    // is missing or has another type.
    target.appLogo = Utils.findRequiredViewAsType(source, R.id.item_app_logo, "field 'appLogo'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.item_app_name, "field 'appName'", TextView.class);
    target.appDesc = Utils.findRequiredViewAsType(source, R.id.item_app_desc, "field 'appDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAppAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so a second unbind call reaches the
    // exception above.
    this.target = null;

    target.appLogo = null;
    target.appName = null;
    target.appDesc = null;
  }
}
