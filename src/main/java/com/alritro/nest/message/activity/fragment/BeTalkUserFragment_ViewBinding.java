/*
 * Assigns BeTalkUserFragment's grid and "view all" fields from views under the given root, and
 * routes clicks on "view all" to showAllMembers through a debouncing listener that drops rapid
 * repeats. unbind clears the fields and the listener.
 */
package com.alritro.nest.message.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class BeTalkUserFragment_ViewBinding implements Unbinder {
  private BeTalkUserFragment target;

  /**
   * Kept so that unbind can detach the click listener after the target fields are nulled.
   */
  private View viewAll;

  @UiThread
  public BeTalkUserFragment_ViewBinding(final BeTalkUserFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong type throws, with a message naming the field.
    target.mChatMemberGridView = Utils.findRequiredViewAsType(source, R.id.chat_member_gridview, "field 'mChatMemberGridView'", GridView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.chat_member_view_all, "field 'mButtonViewAll' and method 'showAllMembers'");
    target.mButtonViewAll = Utils.castView(view, R.id.chat_member_view_all, "field 'mButtonViewAll'", TextView.class);
    viewAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.showAllMembers();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BeTalkUserFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatMemberGridView = null;
    target.mButtonViewAll = null;

    viewAll.setOnClickListener(null);
    viewAll = null;
  }
}
