/*
 * Connects the four view fields of a contact search row holder to views found by id in an inflated
 * row: the avatar, a cover drawn over it, the name and the department/job line. unbind clears them
 * again. A missing id or wrong view type fails at once, and a second unbind throws.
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

public class SearchContactAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchContactAdapter.ViewHolder target;

  @UiThread
  public SearchContactAdapter$ViewHolder_ViewBinding(SearchContactAdapter.ViewHolder target,
                                                     View source) {
    this.target = target;

    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    // The cover is bound apart from the avatar. The adapter puts only select-state images on it,
    // leaving the avatar image untouched.
    target.userAvatarCover = Utils.findRequiredViewAsType(source, R.id.user_avatar_cover, "field 'userAvatarCover'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.name, "field 'userName'", TextView.class);
    target.userDepartmentJobTitle = Utils.findRequiredViewAsType(source, R.id.department_jobtitle, "field 'userDepartmentJobTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchContactAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind call throw instead of repeating the
    // work.
    this.target = null;

    target.userAvatar = null;
    target.userAvatarCover = null;
    target.userName = null;
    target.userDepartmentJobTitle = null;
  }
}
