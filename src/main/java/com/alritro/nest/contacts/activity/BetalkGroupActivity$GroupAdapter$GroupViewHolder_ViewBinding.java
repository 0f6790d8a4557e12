/*
 * Binds a group row's views into its view holder. It finds the name text, the icon image and the
 * star image by id, and sends a debounced click on the star to the holder's starGroup method.
 * unbind clears those fields and the star's listener, and it can succeed only once.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class BetalkGroupActivity$GroupAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private BetalkGroupActivity.GroupAdapter.GroupViewHolder target;

  /**
   * Keeps the star view so unbind can remove the click listener that the constructor attached.
   */
  private View view2131821107;

  @UiThread
  public BetalkGroupActivity$GroupAdapter$GroupViewHolder_ViewBinding(
      final BetalkGroupActivity.GroupAdapter.GroupViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'tvName'", TextView.class);
    // The icon id comes from the meap library's R class, not from the app's own R.
    target.ivIcon = Utils.findRequiredViewAsType(source, com.alritro.meap.R.id.icon, "field 'ivIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.star, "field 'ivStar' and method 'starGroup'");
    target.ivStar = Utils.castView(view, R.id.star, "field 'ivStar'", ImageView.class);
    view2131821107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.starGroup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BetalkGroupActivity.GroupAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a second unbind hits the null check above and
    // throws.
    this.target = null;

    target.tvName = null;
    target.ivIcon = null;
    target.ivStar = null;

    view2131821107.setOnClickListener(null);
    view2131821107 = null;
  }
}
