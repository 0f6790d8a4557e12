/*
 * Finds HomeFragment's title bar, swipe-refresh container, list, tab bar, network alert view and
 * empty hint in a given root view and stores them in the fragment's fields; unbind clears them all
 * again.
 */
package com.alritro.nest.home.activity;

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

/**
 * Binds HomeFragment fields by view id. Each required lookup throws if the view is missing or has
 * another type. The title id comes from com.alritro.meap.R; the others come from com.alritro.rmad.R.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.swipe_refresh_widget, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    // These two are bound as plain View with no type check, unlike the typed lookups above.
    target.networkAlertView = Utils.findRequiredView(source, com.alritro.rmad.R.id.setting_hint_view, "field 'networkAlertView'");
    target.emptyTips = Utils.findRequiredView(source, com.alritro.rmad.R.id.empty_tips, "field 'emptyTips'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears target first and then nulls each field, so the fragment keeps no view references.
    this.target = null;

    target.mTitleView = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.tabLayout = null;
    target.networkAlertView = null;
    target.emptyTips = null;
  }
}
