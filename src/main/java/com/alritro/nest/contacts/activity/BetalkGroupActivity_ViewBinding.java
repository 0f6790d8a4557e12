/*
 * Binds BetalkGroupActivity's title bar, group list and empty-view fields to views found by id.
 * When no source view is given, it searches the window's decor view. unbind nulls those fields and
 * throws if run twice.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public final class BetalkGroupActivity_ViewBinding implements Unbinder {
  private BetalkGroupActivity target;

  @UiThread
  public BetalkGroupActivity_ViewBinding(BetalkGroupActivity target) {
    // The one-argument form searches the whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BetalkGroupActivity_ViewBinding(BetalkGroupActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleview, "field 'mTitleView'", TitleView.class);
    target.mGroupView = Utils.findRequiredViewAsType(source, R.id.group_list, "field 'mGroupView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.group_no_item_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    BetalkGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, so a repeated unbind fails at the null check above.
    this.target = null;

    target.mTitleView = null;
    target.mGroupView = null;
    target.mEmptyView = null;
  }
}
