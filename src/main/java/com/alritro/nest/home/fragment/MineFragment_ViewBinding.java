/*
 * Butter Knife binding for MineFragment. The constructor fills 25 view fields from the given root
 * view, then wires 18 views to the fragment's one onViewClicked(View), which must branch on the
 * clicked view's id. Some ids serve as both field and click source, while others have only one
 * role. Every lookup is required, so a layout missing any of these ids fails at bind time. unbind
 * clears everything and throws on a second call.
 */
package com.alritro.nest.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import com.alritro.nest.view.CircleImageView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of MineFragment (the @BindView, @OnClick and @OnPageChange members). */
public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;
  private View viewEditImage;
  private View viewUserHeadPhoto;
  private View viewNameCard;
  private View viewMineNetworkDisk;
  private View viewActivitys;
  private View viewCardBag;
  private View viewSalaryQuery;
  private View viewExpenseQuery;
  private View viewLlMainMineSelfproperty;
  private View viewEvection;
  private View viewGrade;
  private View viewVacate;
  private View viewSettings;
  private View viewFeedback;
  private View viewChangePassword;
  private View viewUpdateDetecMine;
  private View viewHelpMine;
  private View viewButtonLogout;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup both checks that the id exists and casts the view to the declared type, so a
    // layout view of a different class fails here rather than at first use.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    // user_head_photo must be a CircleImageView in the layout; the same view is also one of the
    // click sources below.
    target.mUserHeadPhoto = Utils.findRequiredViewAsType(source, R.id.user_head_photo, "field 'mUserHeadPhoto'", CircleImageView.class);
    target.mEditImage = Utils.findRequiredViewAsType(source, R.id.edit_image, "field 'mEditImage'", ImageView.class);
    target.mNameCard = Utils.findRequiredViewAsType(source, R.id.name_card, "field 'mNameCard'", LinearLayout.class);
    target.mMineNetworkDisk = Utils.findRequiredViewAsType(source, R.id.mine_network_disk, "field 'mMineNetworkDisk'", LinearLayout.class);
    target.mCardBag = Utils.findRequiredViewAsType(source, R.id.card_bag, "field 'mCardBag'", LinearLayout.class);
    // The *_img fields are for display only; clicks are registered on the ids without the suffix,
    // such as evection and grade, not on these images.
    target.mEvectionImg = Utils.findRequiredViewAsType(source, R.id.evection_img, "field 'mEvectionImg'", ImageView.class);
    target.mSalaryQuery = Utils.findRequiredViewAsType(source, R.id.salary_query, "field 'mSalaryQuery'", RelativeLayout.class);
    target.mLlMainMineSelfpropertyImg = Utils.findRequiredViewAsType(source, R.id.ll_main_mine_selfproperty_img, "field 'mLlMainMineSelfpropertyImg'", ImageView.class);
    // xiao_jia is a field only; this binding attaches no click listener to it.
    target.mXiaoJia = Utils.findRequiredViewAsType(source, R.id.xiao_jia, "field 'mXiaoJia'", RelativeLayout.class);
    target.mGradeImg = Utils.findRequiredViewAsType(source, R.id.grade_img, "field 'mGradeImg'", ImageView.class);
    target.mVacate = Utils.findRequiredViewAsType(source, R.id.vacate, "field 'mVacate'", RelativeLayout.class);
    target.mVacateImg = Utils.findRequiredViewAsType(source, R.id.vacate_img, "field 'mVacateImg'", ImageView.class);
    target.mDetecMineImg = Utils.findRequiredViewAsType(source, R.id.detec_mine_img, "field 'mDetecMineImg'", ImageView.class);
    target.mHelpMineImg = Utils.findRequiredViewAsType(source, R.id.help_mine_img, "field 'mHelpMineImg'", ImageView.class);
    target.mSettings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'mSettings'", RelativeLayout.class);
    target.mSettingsImg = Utils.findRequiredViewAsType(source, R.id.settings_img, "field 'mSettingsImg'", ImageView.class);
    target.mButtonLogout = Utils.findRequiredViewAsType(source, R.id.button_logout, "field 'mButtonLogout'", TextView.class);
    target.mSalaryQueryImg = Utils.findRequiredViewAsType(source, R.id.salary_query_img, "field 'mSalaryQueryImg'", ImageView.class);
    target.mXiaoJiaImg = Utils.findRequiredViewAsType(source, R.id.xiao_jia_img, "field 'mXiaoJiaImg'", ImageView.class);
    target.mImageGrade = Utils.findRequiredViewAsType(source, R.id.image_grade, "field 'mImageGrade'", ImageView.class);
    // Fields are assigned by exact name, mimageRank included, so renaming one in MineFragment must
    // be mirrored here and in unbind.
    target.mimageRank = Utils.findRequiredViewAsType(source, R.id.image_rank, "field 'mimageRank'", ImageView.class);
    target.mLevelExperience = Utils.findRequiredViewAsType(source, R.id.levelExperience, "field 'mLevelExperience'", TextView.class);
    target.mLevelName = Utils.findRequiredViewAsType(source, R.id.level_name, "field 'mLevelName'", TextView.class);
    target.mExpenseQueryImage = Utils.findRequiredViewAsType(source, R.id.expense_query_image, "field 'mExpenseQueryImage'", ImageView.class);
    // Click wiring starts here; each view gets its own debouncing listener, and each listener
    // passes the clicked view to onViewClicked.
    view = Utils.findRequiredView(source, R.id.edit_image, "method 'onViewClicked'");
    viewEditImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The same view object as mUserHeadPhoto; the field and the listener share it.
    view = Utils.findRequiredView(source, R.id.user_head_photo, "method 'onViewClicked'");
    viewUserHeadPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.name_card, "method 'onViewClicked'");
    viewNameCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_network_disk, "method 'onViewClicked'");
    viewMineNetworkDisk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // activitys has no matching field; it is kept only in viewActivitys so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, R.id.activitys, "method 'onViewClicked'");
    viewActivitys = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_bag, "method 'onViewClicked'");
    viewCardBag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.salary_query, "method 'onViewClicked'");
    viewSalaryQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The clickable id is expense_query, while the field above is expense_query_image, a different
    // id.
    view = Utils.findRequiredView(source, R.id.expense_query, "method 'onViewClicked'");
    viewExpenseQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Likewise, the click goes to ll_main_mine_selfproperty, while only its _img child id is
    // stored as a field.
    view = Utils.findRequiredView(source, R.id.ll_main_mine_selfproperty, "method 'onViewClicked'");
    viewLlMainMineSelfproperty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // evection and grade below are click-only; their images are the separate evection_img and
    // grade_img fields.
    view = Utils.findRequiredView(source, R.id.evection, "method 'onViewClicked'");
    viewEvection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.grade, "method 'onViewClicked'");
    viewGrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // vacate is both the mVacate field and a click source, like settings and button_logout below.
    view = Utils.findRequiredView(source, R.id.vacate, "method 'onViewClicked'");
    viewVacate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'onViewClicked'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // feedback, change_password, update_detec_mine and help_mine are click-only; of the related
    // ids, only detec_mine_img and help_mine_img are fields.
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onViewClicked'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password, "method 'onViewClicked'");
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_detec_mine, "method 'onViewClicked'");
    viewUpdateDetecMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_mine, "method 'onViewClicked'");
    viewHelpMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The last of the 18 click sources; after it, every id that onViewClicked can receive has a
    // listener.
    view = Utils.findRequiredView(source, R.id.button_logout, "method 'onViewClicked'");
    viewButtonLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing target first makes this binding usable only once; a second call throws.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All 25 fields are nulled, so code in MineFragment that runs after unbind sees null instead
    // of detached views.
    target.mUserName = null;
    target.mUserHeadPhoto = null;
    target.mEditImage = null;
    target.mNameCard = null;
    target.mMineNetworkDisk = null;
    target.mCardBag = null;
    target.mEvectionImg = null;
    target.mSalaryQuery = null;
    target.mLlMainMineSelfpropertyImg = null;
    target.mXiaoJia = null;
    target.mGradeImg = null;
    target.mVacate = null;
    target.mVacateImg = null;
    target.mDetecMineImg = null;
    target.mHelpMineImg = null;
    target.mSettings = null;
    target.mSettingsImg = null;
    target.mButtonLogout = null;
    target.mSalaryQueryImg = null;
    target.mXiaoJiaImg = null;
    target.mImageGrade = null;
    target.mimageRank = null;
    target.mLevelExperience = null;
    target.mLevelName = null;
    target.mExpenseQueryImage = null;

    // Each of the 18 click views drops its listener, which otherwise keeps the fragment reachable
    // through the anonymous class.
    viewEditImage.setOnClickListener(null);
    viewEditImage = null;
    viewUserHeadPhoto.setOnClickListener(null);
    viewUserHeadPhoto = null;
    viewNameCard.setOnClickListener(null);
    viewNameCard = null;
    viewMineNetworkDisk.setOnClickListener(null);
    viewMineNetworkDisk = null;
    viewActivitys.setOnClickListener(null);
    viewActivitys = null;
    viewCardBag.setOnClickListener(null);
    viewCardBag = null;
    viewSalaryQuery.setOnClickListener(null);
    viewSalaryQuery = null;
    viewExpenseQuery.setOnClickListener(null);
    viewExpenseQuery = null;
    viewLlMainMineSelfproperty.setOnClickListener(null);
    viewLlMainMineSelfproperty = null;
    viewEvection.setOnClickListener(null);
    viewEvection = null;
    viewGrade.setOnClickListener(null);
    viewGrade = null;
    viewVacate.setOnClickListener(null);
    viewVacate = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewUpdateDetecMine.setOnClickListener(null);
    viewUpdateDetecMine = null;
    viewHelpMine.setOnClickListener(null);
    viewHelpMine = null;
    viewButtonLogout.setOnClickListener(null);
    viewButtonLogout = null;
  }
}
