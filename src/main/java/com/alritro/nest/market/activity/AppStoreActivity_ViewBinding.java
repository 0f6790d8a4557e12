/*
 * Looks up the app store screen's title bar, list, tabs and pull-to-refresh layout by id and
 * stores them in an AppStoreActivity's fields. unbind sets those fields back to null. No listeners
 * are attached, so unbind has nothing else to release.
 */
package com.alritro.nest.market.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class AppStoreActivity_ViewBinding implements Unbinder {
  private AppStoreActivity target;

  @UiThread
  public AppStoreActivity_ViewBinding(AppStoreActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppStoreActivity_ViewBinding(AppStoreActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TitleView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppStoreActivity target = this.target;
    // Calling unbind a second time throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.recyclerView = null;
    target.tabLayout = null;
    target.refreshLayout = null;
  }
}
