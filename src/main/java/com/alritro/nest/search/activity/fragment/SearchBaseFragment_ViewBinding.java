/*
 * Connects a search fragment's result views to views found in its layout: the no-result and
 * searching panels, the type label, the result list, the refresh layout and a "more" label. Clicks
 * on that label are routed to the fragment's doSearchMore. unbind nulls those fields, removes the
 * click listener and may run only once.
 */
package com.alritro.nest.search.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class SearchBaseFragment_ViewBinding implements Unbinder {
  private SearchBaseFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still detach the listener after that field
   * is nulled.
   */
  private View searchMoreView;

  @UiThread
  public SearchBaseFragment_ViewBinding(final SearchBaseFragment target, View source) {
    this.target = target;

    target.mSearchNoResult = Utils.findRequiredViewAsType(source, R.id.search_no_result, "field 'mSearchNoResult'", LinearLayout.class);
    target.mSearching = Utils.findRequiredViewAsType(source, R.id.searching, "field 'mSearching'", LinearLayout.class);
    target.mSearchType = Utils.findRequiredViewAsType(source, R.id.search_type_name, "field 'mSearchType'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_search_result, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.search_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // One lookup serves both the field and the click listener, so the error text names both.
    View view = Utils.findRequiredView(source, R.id.search_more, "field 'mSearchMore' and method 'doSearchMore'");
    target.mSearchMore = Utils.castView(view, R.id.search_more, "field 'mSearchMore'", TextView.class);
    searchMoreView = view;
    // A debouncing listener filters rapid repeated taps before doSearchMore is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSearchMore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchNoResult = null;
    target.mSearching = null;
    target.mSearchType = null;
    target.mListView = null;
    target.mRefreshLayout = null;
    target.mSearchMore = null;

    // Removing the listener drops its captured reference to the fragment. This needs the saved
    // view, because mSearchMore was already nulled.
    searchMoreView.setOnClickListener(null);
    searchMoreView = null;
  }
}
