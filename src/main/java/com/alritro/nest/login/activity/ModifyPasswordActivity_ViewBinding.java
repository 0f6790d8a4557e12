/*
 * Wires the password-change screen's views to its activity. The constructor looks up each required
 * view under a root view, stores it in the activity's fields, and attaches focus, text,
 * editor-action, click and checked-change listeners that forward to activity methods. Views that
 * carry listeners are also kept in fields here, so unbind can later detach exactly those listeners
 * after nulling the activity's fields. Both constructors and unbind run on the UI thread, and
 * unbind may run only once per instance.
 */
package com.alritro.nest.login.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * Each instance binds one activity; unbind drops that reference, so an instance cannot bind again.
 */
public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here is how unbind detects a second
   * call.
   */
  private ModifyPasswordActivity target;

  /**
   * Views that have listeners attached are kept here so unbind can still reach them after the
   * activity's own fields are nulled.
   */
  private View etOldPwdView;
  /**
   * The watcher instance must be kept because removeTextChangedListener needs the same object that
   * was added; focus and click listeners are cleared by setting null instead.
   */
  private TextWatcher etOldPwdTextWatcher;
  private View etNewPwdView;
  private TextWatcher etNewPwdTextWatcher;
  private View etVerifyPwdView;
  private TextWatcher etVerifyPwdTextWatcher;
  private View btnOldClearView;
  private View btnNewClearView;
  private View btnVerifyClearView;
  private View ckbOldEyeView;
  private View ckbNewEyeView;
  private View ckbVerifyEyeView;
  private View btnSubmitView;

  @UiThread
  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's content view
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredView throws IllegalStateException, naming the field and methods from its
   * description string, if the id is absent, so a layout lacking one of these ids fails here
   * rather than later with a null field.
   */
  @UiThread
  public ModifyPasswordActivity_ViewBinding(final ModifyPasswordActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_old_pwd, "field 'mEtOldPwd', method 'onOldPwdFocusChanged', and method 'onOldPwdChanged'");
    // castView checks that the found view is an EditText and throws with the field name if it is
    // not.
    target.mEtOldPwd = Utils.castView(view, R.id.et_old_pwd, "field 'mEtOldPwd'", EditText.class);
    etOldPwdView = view;
    // Only the hasFocus flag is forwarded; the view argument is dropped because this listener
    // belongs to one field.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onOldPwdFocusChanged(p1);
      }
    });
    // Only onTextChanged forwards, once per edit and with no text or range, so the activity must
    // read the current text from mEtOldPwd itself.
    etOldPwdTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOldPwdChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etOldPwdTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_new_pwd, "field 'mEtNewPwd', method 'onNewPwdFocusChange', and method 'onNewPwdChanged'");
    target.mEtNewPwd = Utils.castView(view, R.id.et_new_pwd, "field 'mEtNewPwd'", EditText.class);
    etNewPwdView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onNewPwdFocusChange(p1);
      }
    });
    etNewPwdTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNewPwdChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etNewPwdTextWatcher);
    // Looked up and cast in one step because no listener is attached, so no view field is kept for
    // it.
    target.mTvPasswordRules = Utils.findRequiredViewAsType(source, R.id.modify_password_rule, "field 'mTvPasswordRules'", TextView.class);
    // The verify field is the only one with an editor-action listener, added before its focus and
    // text listeners.
    view = Utils.findRequiredView(source, R.id.et_verify_pwd, "field 'mEtVerifyPwd', method 'onVerifyPwdAction', method 'onVerifyPwdFocusChange', and method 'onVerifyPwdChanged'");
    target.mEtVerifyPwd = Utils.castView(view, R.id.et_verify_pwd, "field 'mEtVerifyPwd'", EditText.class);
    etVerifyPwdView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // p1 is the IME action id; the activity's boolean is returned as is, so true marks the
        // action as consumed and false lets default handling run.
        return target.onVerifyPwdAction(p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onVerifyPwdFocusChange(p1);
      }
    });
    etVerifyPwdTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onVerifyPwdChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etVerifyPwdTextWatcher);
    target.mOldPasswordLayout = Utils.findRequiredViewAsType(source, R.id.layout_old_password, "field 'mOldPasswordLayout'", FrameLayout.class);
    // Each clear button forwards to its own no-argument method; what it clears is decided by the
    // activity.
    view = Utils.findRequiredView(source, R.id.button_password_old_clear, "field 'mBtnOldClear' and method 'clickOldClear'");
    target.mBtnOldClear = Utils.castView(view, R.id.button_password_old_clear, "field 'mBtnOldClear'", Button.class);
    btnOldClearView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls clickOldClear once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOldClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_password_new_clear, "field 'mBtnNewClear' and method 'clickNewClear'");
    target.mBtnNewClear = Utils.castView(view, R.id.button_password_new_clear, "field 'mBtnNewClear'", Button.class);
    btnNewClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNewClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_password_verify_clear, "field 'mBtnVerifyClear' and method 'clickVerifyClear'");
    target.mBtnVerifyClear = Utils.castView(view, R.id.button_password_verify_clear, "field 'mBtnVerifyClear'", Button.class);
    btnVerifyClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVerifyClear();
      }
    });
    // All three eye checkboxes share onEyeCheckedChanged; the activity tells them apart by the
    // CompoundButton passed as p0, with p1 as its new checked state.
    view = Utils.findRequiredView(source, R.id.checkbox_password_old_eye, "field 'mCkbOldCheck' and method 'onEyeCheckedChanged'");
    target.mCkbOldCheck = Utils.castView(view, R.id.checkbox_password_old_eye, "field 'mCkbOldCheck'", CheckBox.class);
    ckbOldEyeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onEyeCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_password_new_eye, "field 'mCkbNewCheck' and method 'onEyeCheckedChanged'");
    target.mCkbNewCheck = Utils.castView(view, R.id.checkbox_password_new_eye, "field 'mCkbNewCheck'", CheckBox.class);
    ckbNewEyeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onEyeCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_password_verify_eye, "field 'mCkbVerifyCheck' and method 'onEyeCheckedChanged'");
    target.mCkbVerifyCheck = Utils.castView(view, R.id.checkbox_password_verify_eye, "field 'mCkbVerifyCheck'", CheckBox.class);
    ckbVerifyEyeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onEyeCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'mBtnSubmit' and method 'modifyPwd'");
    target.mBtnSubmit = Utils.castView(view, R.id.next, "field 'mBtnSubmit'", Button.class);
    btnSubmitView = view;
    // Debounced like the clear buttons, which keeps a fast double tap from calling modifyPwd
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyPwd();
      }
    });
    // This id comes from com.alritro.meap.R, not the app's R, so the title view is defined in that
    // module's resources.
    target.mTitleView = Utils.findRequiredViewAsType(source, com.alritro.meap.R.id.title, "field 'mTitleView'", TitleView.class);
  }

  /**
   * Order matters: target is cleared first so a repeat call throws, then the activity's fields are
   * nulled, then each kept view has its listeners removed and its field released.
   */
  @Override
  @CallSuper
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // mTvPasswordRules, mOldPasswordLayout and mTitleView have no listeners, so nulling their
    // fields is all unbind does for them.
    target.mEtOldPwd = null;
    target.mEtNewPwd = null;
    target.mTvPasswordRules = null;
    target.mEtVerifyPwd = null;
    target.mOldPasswordLayout = null;
    target.mBtnOldClear = null;
    target.mBtnNewClear = null;
    target.mBtnVerifyClear = null;
    target.mCkbOldCheck = null;
    target.mCkbNewCheck = null;
    target.mCkbVerifyCheck = null;
    target.mBtnSubmit = null;
    target.mTitleView = null;

    // Listeners are removed through the kept view fields, not the activity fields just nulled
    // above.
    etOldPwdView.setOnFocusChangeListener(null);
    ((TextView) etOldPwdView).removeTextChangedListener(etOldPwdTextWatcher);
    etOldPwdTextWatcher = null;
    etOldPwdView = null;
    etNewPwdView.setOnFocusChangeListener(null);
    ((TextView) etNewPwdView).removeTextChangedListener(etNewPwdTextWatcher);
    etNewPwdTextWatcher = null;
    etNewPwdView = null;
    ((TextView) etVerifyPwdView).setOnEditorActionListener(null);
    etVerifyPwdView.setOnFocusChangeListener(null);
    ((TextView) etVerifyPwdView).removeTextChangedListener(etVerifyPwdTextWatcher);
    etVerifyPwdTextWatcher = null;
    etVerifyPwdView = null;
    btnOldClearView.setOnClickListener(null);
    btnOldClearView = null;
    btnNewClearView.setOnClickListener(null);
    btnNewClearView = null;
    btnVerifyClearView.setOnClickListener(null);
    btnVerifyClearView = null;
    ((CompoundButton) ckbOldEyeView).setOnCheckedChangeListener(null);
    ckbOldEyeView = null;
    ((CompoundButton) ckbNewEyeView).setOnCheckedChangeListener(null);
    ckbNewEyeView = null;
    ((CompoundButton) ckbVerifyEyeView).setOnCheckedChangeListener(null);
    ckbVerifyEyeView = null;
    // Once this runs, none of the anonymous listeners that captured target is still attached to a
    // bound view.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
