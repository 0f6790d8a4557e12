/*
 * Binds a BackupRecoverActivity's title bar, empty-state layout and list view into its fields.
 * Clicks on one more view go to onBackupNew along with the clicked view. unbind nulls those fields
 * and removes that click listener, and it may run only once.
 */
package com.alritro.nest.setting.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class BackupRecoverActivity_ViewBinding implements Unbinder {
  private BackupRecoverActivity target;

  private View view2131820752;

  @UiThread
  public BackupRecoverActivity_ViewBinding(BackupRecoverActivity target) {
    // The decor view is used as the root, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackupRecoverActivity_ViewBinding(final BackupRecoverActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mNoBackupLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.backup_recover_no_backup, "field 'mNoBackupLayout'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.backup_recover_listview, "field 'mListView'", ListView.class);
    View view;
    // No activity field receives this view. It is kept here only so that unbind can detach its
    // click listener.
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.backup_recover_new, "method 'onBackupNew'");
    view2131820752 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupNew(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupRecoverActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mNoBackupLayout = null;
    target.mListView = null;

    view2131820752.setOnClickListener(null);
    view2131820752 = null;
  }
}
