/*
 * Connects PersonalCenterActivity's title, radio buttons, radio group and frame fields to its
 * layout. It also forwards each radio button's checked changes to the matching handler. The two
 * button views are kept here so unbind can detach their listeners after clearing the activity's
 * fields. unbind works once and throws if called again.
 */
package com.alritro.nest.personalinfo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class PersonalCenterActivity_ViewBinding implements Unbinder {
  private PersonalCenterActivity target;

  private View mPersonalView;

  private View mProfessionalView;

  @UiThread
  public PersonalCenterActivity_ViewBinding(PersonalCenterActivity target) {
    // Resolves views from the window decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalCenterActivity_ViewBinding(PersonalCenterActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TitleView.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.btn_personal, "field 'mBtnPersonal' and method 'personalChecked'");
    target.mBtnPersonal = Utils.castView(view, com.alritro.rmad.R.id.btn_personal, "field 'mBtnPersonal'", RadioButton.class);
    mPersonalView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The new state is passed on unchanged, so personalChecked also runs with false when the
        // group unchecks this button.
        target.personalChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.btn_professional, "field 'mBtnProfessional' and method 'professionalChecked'");
    target.mBtnProfessional = Utils.castView(view, com.alritro.rmad.R.id.btn_professional, "field 'mBtnProfessional'", RadioButton.class);
    mProfessionalView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Forwards changes for the professional button the same way. The handlers run on every
        // checked change, including programmatic setChecked calls.
        target.professionalChecked(p1);
      }
    });
    // The group and the frame are only looked up here. The group gets no listener because each
    // button carries its own.
    target.mRgPersonCenter = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.rg_person_center, "field 'mRgPersonCenter'", RadioGroup.class);
    target.mFrame = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.frame, "field 'mFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first. The button listeners are then detached so later
    // checked changes cannot reach handlers whose fields are now null.
    target.mTitle = null;
    target.mBtnPersonal = null;
    target.mBtnProfessional = null;
    target.mRgPersonCenter = null;
    target.mFrame = null;

    ((CompoundButton) mPersonalView).setOnCheckedChangeListener(null);
    mPersonalView = null;
    ((CompoundButton) mProfessionalView).setOnCheckedChangeListener(null);
    mProfessionalView = null;
  }
}
