/*
 * Binds the main screen's fragment container, radio group and five tab-style buttons to its
 * activity. Each button gets a checked-change listener that passes its new checked state to a show
 * method on the activity. Two of the buttons are also stored in activity fields, while the other
 * three exist only in this binding for unbinding. unbind, allowed once, clears the four activity
 * fields and removes all five listeners.
 */
package com.alritro.nest.login.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.nest.view.BadgeRadioButton;
import com.alritro.rmad.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbound; the guard in unbind relies on it.
   */
  private MainActivity target;

  private View view2131820874;

  private View view2131820876;

  private View view2131820875;

  private View view2131820877;

  private View view2131820878;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The container is only looked up and cast, with no listener, so unbind just nulls the field.
    target.mainFragmentContainer = Utils.findRequiredViewAsType(source, R.id.main_fragment_container, "field 'mainFragmentContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.main_meeting, "field 'mMessageButton' and method 'showMessage'");
    // Cast to BadgeRadioButton, so the view with this id must be that type or castView throws.
    target.mMessageButton = Utils.castView(view, R.id.main_meeting, "field 'mMessageButton'", BadgeRadioButton.class);
    view2131820874 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // Fires whenever the checked state changes in either direction, so showMessage receives
      // false as well as true and must act on the flag.
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.showMessage(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_application, "field 'mServiceWindowButton' and method 'showHome'");
    target.mServiceWindowButton = Utils.castView(view, R.id.main_application, "field 'mServiceWindowButton'", RadioButton.class);
    view2131820876 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.showHome(p1);
      }
    });
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.main_group, "field 'mRadioGroup'", RadioGroup.class);
    // Looked up by id only for its listener; the activity keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.main_colleague, "method 'showColleague'");
    view2131820875 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.showColleague(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_contact, "method 'showContact'");
    view2131820877 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.showContact(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_mine, "method 'showMain'");
    view2131820878 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.showMain(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A repeated unbind fails here instead of on the nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainFragmentContainer = null;
    target.mMessageButton = null;
    target.mServiceWindowButton = null;
    target.mRadioGroup = null;

    ((CompoundButton) view2131820874).setOnCheckedChangeListener(null);
    // The cast above is needed because setOnCheckedChangeListener is declared on CompoundButton,
    // not View.
    view2131820874 = null;
    ((CompoundButton) view2131820876).setOnCheckedChangeListener(null);
    view2131820876 = null;
    ((CompoundButton) view2131820875).setOnCheckedChangeListener(null);
    view2131820875 = null;
    ((CompoundButton) view2131820877).setOnCheckedChangeListener(null);
    view2131820877 = null;
    ((CompoundButton) view2131820878).setOnCheckedChangeListener(null);
    view2131820878 = null;
  }
}
