/*
 * Binds MessageListFragment's list, empty view and swipe refresh layout to its fields by id, and
 * unbind clears them again. The constructor is marked for the UI thread and takes the inflated
 * view as source.
 */
package com.alritro.nest.message.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of MessageListFragment (the @BindView, @OnClick and @OnPageChange members). */
public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  @UiThread
  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing from source, so a layout without any of these three
    // views cannot be bound.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.msg_list_view, "field 'mListView'", ListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.msg_empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.msg_swipe_refresh_view, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the null check above instead of
    // nulling fields twice.
    this.target = null;

    target.mListView = null;
    target.mEmptyView = null;
    target.mSwipeRefresh = null;

  }
}
