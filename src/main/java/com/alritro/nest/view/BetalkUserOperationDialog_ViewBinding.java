/*
 * Connects BetalkUserOperationDialog to its views in ButterKnife's binding style. The constructor
 * finds the permission button and attaches click listeners to four views, all of which forward to
 * the dialog's onClick. unbind reverses this. The binding holds the dialog and the four views
 * until unbind, which can run only once.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of BetalkUserOperationDialog (the @BindView, @OnClick and @OnPageChange members). */
public class BetalkUserOperationDialog_ViewBinding implements Unbinder {
  private BetalkUserOperationDialog target;
  private View viewClose;
  private View viewUserPersonalInfo;
  private View viewChangeUserPermission;
  private View viewUserDelete;

  @UiThread
  public BetalkUserOperationDialog_ViewBinding(BetalkUserOperationDialog target) {
    // Uses the dialog window's decor view as the root, so the dialog's content must already be set
    // when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BetalkUserOperationDialog_ViewBinding(final BetalkUserOperationDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or is not a Button; the quoted string
    // names the member in that message.
    target.mChangePermission = Utils.findRequiredViewAsType(source, R.id.change_user_permission, "field 'mChangePermission'", Button.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    viewClose = view;
    // DebouncingOnClickListener ignores clicks that follow one it is still handling, so a rapid
    // double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_personal_info, "method 'onClick'");
    viewUserPersonalInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The same change_user_permission view is both bound to mChangePermission and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.change_user_permission, "method 'onClick'");
    viewChangeUserPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_delete, "method 'onClick'");
    viewUserDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BetalkUserOperationDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChangePermission = null;

    // Removing the listeners means the views no longer reach the dialog through them.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewUserPersonalInfo.setOnClickListener(null);
    viewUserPersonalInfo = null;
    viewChangeUserPermission.setOnClickListener(null);
    viewChangeUserPermission = null;
    viewUserDelete.setOnClickListener(null);
    viewUserDelete = null;
  }
}
