/*
 * Assigns a MenuItemView's icon, name and red-dot views from a source view by id, and sets them
 * back to null on unbind. Each lookup requires the view to exist with the stated type, so a layout
 * without one of these ids fails at construction.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class MenuItemView_ViewBinding implements Unbinder {
  private MenuItemView target;

  @UiThread
  public MenuItemView_ViewBinding(MenuItemView target) {
    this(target, target);
  }

  @UiThread
  public MenuItemView_ViewBinding(MenuItemView target, View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.menu_item_icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.menu_item_name, "field 'mName'", TextView.class);
    target.mRedDot = Utils.findRequiredViewAsType(source, R.id.menu_item_red_dot, "field 'mRedDot'", RedDotTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuItemView target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mName = null;
    target.mRedDot = null;
  }
}
