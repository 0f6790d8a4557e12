/*
 * Fills ProfessionFragment's three view fields from its inflated layout by id and type, and unbind
 * sets them back to null. A missing id or a wrong view type throws in the constructor, and a
 * second unbind throws as well.
 */
package com.alritro.nest.personalinfo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class ProfessionFragment_ViewBinding implements Unbinder {
  private ProfessionFragment target;

  @UiThread
  public ProfessionFragment_ViewBinding(ProfessionFragment target, View source) {
    this.target = target;

    // No listeners are attached, so unbind has only fields to clear.
    target.mLevelPosition = Utils.findRequiredViewAsType(source, R.id.level_position, "field 'mLevelPosition'", EditText.class);
    target.mSList = Utils.findRequiredViewAsType(source, R.id.S_list, "field 'mSList'", EditText.class);
    target.mTimeWorkStart = Utils.findRequiredViewAsType(source, R.id.time_work_start, "field 'mTimeWorkStart'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfessionFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLevelPosition = null;
    target.mSList = null;
    target.mTimeWorkStart = null;
  }
}
