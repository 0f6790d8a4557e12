/*
 * Binds MessageFragment's view fields: the constructor looks up the title bar, message list, empty
 * view, no-network hint and swipe refresh layout in source by id and assigns them to the target.
 * unbind nulls the same fields and the stored target, so it works once; a second call throws
 * IllegalStateException.
 */
package com.alritro.nest.message.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;
import com.alritro.nest.view.TitleView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of MessageFragment (the @BindView, @OnClick and @OnPageChange members). */
public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted field name goes into that error message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mMessageList = Utils.findRequiredViewAsType(source, R.id.msg_list, "field 'mMessageList'", ListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.msg_empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mNoNetworkView = Utils.findRequiredViewAsType(source, R.id.setting_hint_view, "field 'mNoNetworkView'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMessageList = null;
    target.mEmptyView = null;
    target.mNoNetworkView = null;
    target.mRefreshLayout = null;

  }
}
