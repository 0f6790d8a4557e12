/*
 * Binds the views of a GroupAllMembersActivity to its fields and wires its search controls, then
 * undoes that work on unbind. The two-argument constructor looks up each required view under a
 * source view and assigns it to the target's field. It attaches a text watcher to the search box
 * and debounced click listeners to the clear and cancel buttons. Those views and the watcher are
 * kept in this object's own fields so unbind can detach them later. unbind clears the target's
 * fields and listeners and may run only once.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class GroupAllMembersActivity_ViewBinding implements Unbinder {
  private GroupAllMembersActivity target;

  private View view2131821360;

  private TextWatcher view2131821360TextWatcher;

  private View view2131821361;

  private View view2131821362;

  @UiThread
  public GroupAllMembersActivity_ViewBinding(GroupAllMembersActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupAllMembersActivity_ViewBinding(final GroupAllMembersActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description if the id is absent, or if the
    // view has a different type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mMemberListLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.all_member_list, "field 'mMemberListLayout'", RelativeLayout.class);
    target.mFrontCover = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.front_cover, "field 'mFrontCover'", FrameLayout.class);
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'mSearchBar'", LinearLayout.class);
    target.mContactRecyclerView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.listview_search_result, "field 'mContactRecyclerView'", RecyclerView.class);
    // The search box is fetched once as a plain View so the same reference can be cast into the
    // field and also kept for removing the watcher in unbind.
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.group_all_members_search, "field 'mSearchEditText' and method 'onSearchTextChanged'");
    target.mSearchEditText = Utils.castView(view, com.alritro.rmad.R.id.group_all_members_search, "field 'mSearchEditText'", EditText.class);
    view2131821360 = view;
    // Only onTextChanged forwards to the activity, so onSearchTextChanged runs once per edit while
    // the other two callbacks do nothing.
    view2131821360TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131821360TextWatcher);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.clear_search_text, "field 'mClearSearchButton' and method 'clearSearchText'");
    target.mClearSearchButton = Utils.castView(view, com.alritro.rmad.R.id.clear_search_text, "field 'mClearSearchButton'", Button.class);
    view2131821361 = view;
    // A debouncing listener drops extra taps that arrive in quick succession, so a double tap
    // calls clearSearchText once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearchText();
      }
    });
    target.mSearchNoResultView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.search_no_result, "field 'mSearchNoResultView'", LinearLayout.class);
    // The cancel button has no field on the activity; it is kept here only so its listener can be
    // removed in unbind.
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.search_cancel, "method 'cancelSearch'");
    view2131821362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupAllMembersActivity target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMemberListLayout = null;
    target.mFrontCover = null;
    target.mSearchBar = null;
    target.mContactRecyclerView = null;
    target.mSearchEditText = null;
    target.mClearSearchButton = null;
    target.mSearchNoResultView = null;

    ((TextView) view2131821360).removeTextChangedListener(view2131821360TextWatcher);
    // The watcher and click listeners are detached from the views, not just dropped, so those
    // views stop calling into the released activity.
    view2131821360TextWatcher = null;
    view2131821360 = null;
    view2131821361.setOnClickListener(null);
    view2131821361 = null;
    view2131821362.setOnClickListener(null);
    view2131821362 = null;
  }
}
