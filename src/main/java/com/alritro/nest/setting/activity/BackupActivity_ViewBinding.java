/*
 * Wires a BackupActivity to its layout. It looks up the title bar, two check boxes and a button
 * under the given root view and stores them in the activity's fields. State changes on both check
 * boxes go to onCheckedChange, and clicks on the button go to onClick. The three views that carry
 * listeners are also kept here so that unbind can detach those listeners later. The constructor
 * fills everything in one pass, and unbind clears it once; a second call throws.
 */
package com.alritro.nest.setting.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class BackupActivity_ViewBinding implements Unbinder {
  private BackupActivity target;

  private View view2131820750;

  private View view2131820751;

  private View view2131820752;

  @UiThread
  public BackupActivity_ViewBinding(BackupActivity target) {
    // The window's decor view is the root for every lookup, so the activity's content view must
    // already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackupActivity_ViewBinding(final BackupActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    View view;
    // The view is looked up as a plain View first, so the same reference can be cast for the field
    // and also kept for its listener.
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.backup_message_checkbox, "field 'mMessageCheckBox' and method 'onCheckedChange'");
    target.mMessageCheckBox = Utils.castView(view, com.alritro.rmad.R.id.backup_message_checkbox, "field 'mMessageCheckBox'", CheckBox.class);
    view2131820750 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Both check boxes call this same method and the new checked state is dropped, so
        // onCheckedChange has to read the boxes itself.
        target.onCheckedChange();
      }
    });
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.backup_application_checkbox, "field 'mApplicationCheckBox' and method 'onCheckedChange'");
    target.mApplicationCheckBox = Utils.castView(view, com.alritro.rmad.R.id.backup_application_checkbox, "field 'mApplicationCheckBox'", CheckBox.class);
    view2131820751 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChange();
      }
    });
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.backup_recover_new, "field 'mBeginBackup' and method 'onClick'");
    target.mBeginBackup = Utils.castView(view, com.alritro.rmad.R.id.backup_recover_new, "field 'mBeginBackup'", Button.class);
    view2131820752 = view;
    // A debouncing listener ignores a rapid second tap instead of calling onClick again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupActivity target = this.target;
    // A null target marks the binding as already cleared, so unbind works once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMessageCheckBox = null;
    target.mApplicationCheckBox = null;
    target.mBeginBackup = null;

    ((CompoundButton) view2131820750).setOnCheckedChangeListener(null);
    view2131820750 = null;
    ((CompoundButton) view2131820751).setOnCheckedChangeListener(null);
    view2131820751 = null;
    view2131820752.setOnClickListener(null);
    view2131820752 = null;
  }
}
