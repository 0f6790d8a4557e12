/*
 * Connects PersonalFragment to its inflated layout. Each bound view is looked up by id and stored
 * in the fragment's field, and the avatar image, the arrow beside it and the edit button are
 * hooked to the fragment's onViewClick. Each constructor call is matched by exactly one unbind,
 * which clears every field and listener it set and refuses a second call.
 */
package com.alritro.nest.personalinfo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.view.CircleImageView;
import com.alritro.rmad.R;

public class PersonalFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the binding as released.
   */
  private PersonalFragment target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners after the
   * fragment's own fields have been cleared.
   */
  private View view2131821716;

  private View view2131821717;

  private View view2131821726;

  @UiThread
  public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, naming the field and method in its
    // message, and castView likewise throws if the view has another type.
    view = Utils.findRequiredView(source, R.id.personal_info_headimg, "field 'mPersonalInfoHeadimg' and method 'onViewClick'");
    target.mPersonalInfoHeadimg = Utils.castView(view, R.id.personal_info_headimg, "field 'mPersonalInfoHeadimg'", CircleImageView.class);
    view2131821716 = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // released, so a quick double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_personalinfo_headimgright, "field 'mIvPersonalinfoHeadimgright' and method 'onViewClick'");
    target.mIvPersonalinfoHeadimgright = Utils.castView(view, R.id.iv_personalinfo_headimgright, "field 'mIvPersonalinfoHeadimgright'", ImageView.class);
    view2131821717 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Display-only fields are found by id and type, and no listener is attached to them.
    target.mPersonalInfoName = Utils.findRequiredViewAsType(source, R.id.personal_info_name, "field 'mPersonalInfoName'", EditText.class);
    target.mPersonalInfoSex = Utils.findRequiredViewAsType(source, R.id.personal_info_sex, "field 'mPersonalInfoSex'", EditText.class);
    target.mPersonalInfoLevel = Utils.findRequiredViewAsType(source, R.id.personal_info_level, "field 'mPersonalInfoLevel'", EditText.class);
    target.mPersonalInfoDepartment = Utils.findRequiredViewAsType(source, R.id.personal_info_department, "field 'mPersonalInfoDepartment'", EditText.class);
    target.mPersonalInfoPosition = Utils.findRequiredViewAsType(source, R.id.personal_info_position, "field 'mPersonalInfoPosition'", EditText.class);
    target.mPersonalInfoBirthday = Utils.findRequiredViewAsType(source, R.id.personal_info_birthday, "field 'mPersonalInfoBirthday'", EditText.class);
    target.mPersonalInfoRegion = Utils.findRequiredViewAsType(source, R.id.personal_info_region, "field 'mPersonalInfoRegion'", EditText.class);
    target.mPersonalInfoEmail = Utils.findRequiredViewAsType(source, R.id.personal_info_email, "field 'mPersonalInfoEmail'", EditText.class);
    target.mPersonalInfoPhone = Utils.findRequiredViewAsType(source, R.id.personal_info_phone, "field 'mPersonalInfoPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_personal_edit, "field 'mBtnPersonalEdit' and method 'onViewClick'");
    target.mBtnPersonalEdit = Utils.castView(view, R.id.btn_personal_edit, "field 'mBtnPersonalEdit'", Button.class);
    view2131821726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the binding no longer points at the fragment even if a
    // later step throws.
    this.target = null;

    target.mPersonalInfoHeadimg = null;
    target.mIvPersonalinfoHeadimgright = null;
    target.mPersonalInfoName = null;
    target.mPersonalInfoSex = null;
    target.mPersonalInfoLevel = null;
    target.mPersonalInfoDepartment = null;
    target.mPersonalInfoPosition = null;
    target.mPersonalInfoBirthday = null;
    target.mPersonalInfoRegion = null;
    target.mPersonalInfoEmail = null;
    target.mPersonalInfoPhone = null;
    target.mBtnPersonalEdit = null;

    // Removing the listeners stops these views from calling into a fragment whose views are gone.
    view2131821716.setOnClickListener(null);
    view2131821716 = null;
    view2131821717.setOnClickListener(null);
    view2131821717 = null;
    view2131821726.setOnClickListener(null);
    view2131821726 = null;
  }
}
