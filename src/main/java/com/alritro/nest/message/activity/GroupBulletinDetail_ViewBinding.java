/*
 * Binds the title bar, date label and bulletin editor of a GroupBulletinDetail to its fields, and
 * sets them back to null on unbind. No listeners are attached here, because the activity adds its
 * own in onCreate.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class GroupBulletinDetail_ViewBinding implements Unbinder {
  private GroupBulletinDetail target;

  @UiThread
  public GroupBulletinDetail_ViewBinding(GroupBulletinDetail target) {
    // Searches from the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupBulletinDetail_ViewBinding(GroupBulletinDetail target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mBulletinDate = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.bulletin_detail_date, "field 'mBulletinDate'", TextView.class);
    target.mBulletinContent = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.group_bulletin_content, "field 'mBulletinContent'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupBulletinDetail target = this.target;
    // Only one unbind is allowed; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mBulletinDate = null;
    target.mBulletinContent = null;
  }
}
