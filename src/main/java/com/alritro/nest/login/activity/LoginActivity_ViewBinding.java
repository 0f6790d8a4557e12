/*
 * Wires the login screen's views to fields and event handlers on its activity, and removes that
 * wiring on unbind. The constructor finds each required view under the root and casts those that
 * back fields. It attaches focus, text, editor-action, checked-change and debounced click
 * listeners that forward to the activity. The forgot-password and forgot-account views get click
 * handlers but have no fields on the activity. Every view that gets a listener, plus both text
 * watchers, is kept here so unbind can detach exactly what was attached. unbind may be called
 * once; it clears the activity's view fields first, then the listeners.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Target activity; null after unbind, which the guard in unbind checks.
   */
  private LoginActivity target;

  private View view2131820863;

  private TextWatcher view2131820863TextWatcher;

  private View view2131820864;

  private View view2131820865;

  private TextWatcher view2131820865TextWatcher;

  private View view2131820866;

  private View view2131820867;

  private View view2131820868;

  private View view2131820871;

  private View view2131820870;

  /**
   * Uses the decor view as root, so lookups search the whole window, and the content view must be
   * in place before this runs.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.login_username, "field 'mEtUsername', method 'onUsernameFocusChange', and method 'onUserNameChanged'");
    target.mEtUsername = Utils.castView(view, R.id.login_username, "field 'mEtUsername'", EditText.class);
    view2131820863 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onUsernameFocusChange(p1);
      }
    });
    view2131820863TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Passes the full current text, so the handler need not read the field; beforeTextChanged
        // and afterTextChanged do nothing.
        target.onUserNameChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131820863TextWatcher);
    view = Utils.findRequiredView(source, R.id.login_username_clear, "field 'mBtnUserNameClear' and method 'clearUsername'");
    target.mBtnUserNameClear = Utils.castView(view, R.id.login_username_clear, "field 'mBtnUserNameClear'", Button.class);
    view2131820864 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearUsername();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_passwd, "field 'mEtPassword', method 'onEditorAction', method 'onPasswordFocusChange', and method 'onPasswordChanged'");
    target.mEtPassword = Utils.castView(view, R.id.login_passwd, "field 'mEtPassword'", EditText.class);
    view2131820865 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      // The activity's return value tells the TextView whether the editor action, such as the
      // keyboard's done key, was consumed. The KeyEvent is not passed on, and it is null for
      // soft-keyboard actions.
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPasswordFocusChange(p1);
      }
    });
    // Kept in a field like the username watcher, since removal needs the same instance.
    view2131820865TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131820865TextWatcher);
    view = Utils.findRequiredView(source, R.id.login_password_clear, "field 'mBtnPasswordClear' and method 'clearPassword'");
    target.mBtnPasswordClear = Utils.castView(view, R.id.login_password_clear, "field 'mBtnPasswordClear'", Button.class);
    view2131820866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_password_eye, "field 'mCkbPasswordEye' and method 'onCheckedChanged'");
    target.mCkbPasswordEye = Utils.castView(view, R.id.login_password_eye, "field 'mCkbPasswordEye'", CheckBox.class);
    view2131820867 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // Checked-change listeners also fire on programmatic setChecked calls, not just user taps,
      // so onCheckedChanged sees both kinds of change.
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'mTvLogin' and method 'login'");
    target.mTvLogin = Utils.castView(view, R.id.login, "field 'mTvLogin'", TextView.class);
    view2131820868 = view;
    // The tapped view is passed through to login, unlike the other click handlers here, which take
    // no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
    target.mTenantLogoView = Utils.findRequiredViewAsType(source, R.id.tenant_logo, "field 'mTenantLogoView'", ImageView.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.mAccountAdminLayout = Utils.findRequiredView(source, R.id.account_admin_layout, "field 'mAccountAdminLayout'");
    // The forgot-password and forgot-account views are looked up only for their click listeners;
    // the activity holds no field for them, so their references live solely in this binding.
    view = Utils.findRequiredView(source, R.id.login_forget_password, "method 'forgetPassword'");
    view2131820871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forget_account, "method 'forgetAccount'");
    view2131820870 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetAccount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws here, before touching listener fields that the first call already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtUsername = null;
    target.mBtnUserNameClear = null;
    target.mEtPassword = null;
    target.mBtnPasswordClear = null;
    target.mCkbPasswordEye = null;
    target.mTvLogin = null;
    target.mTenantLogoView = null;
    target.mAccountAdminLayout = null;

    view2131820863.setOnFocusChangeListener(null);
    ((TextView) view2131820863).removeTextChangedListener(view2131820863TextWatcher);
    view2131820863TextWatcher = null;
    view2131820863 = null;
    view2131820864.setOnClickListener(null);
    view2131820864 = null;
    ((TextView) view2131820865).setOnEditorActionListener(null);
    // The password field carried three listeners, so besides the editor-action listener cleared
    // just above, focus and the stored text watcher are removed here too.
    view2131820865.setOnFocusChangeListener(null);
    ((TextView) view2131820865).removeTextChangedListener(view2131820865TextWatcher);
    view2131820865TextWatcher = null;
    view2131820865 = null;
    view2131820866.setOnClickListener(null);
    view2131820866 = null;
    ((CompoundButton) view2131820867).setOnCheckedChangeListener(null);
    view2131820867 = null;
    view2131820868.setOnClickListener(null);
    view2131820868 = null;
    view2131820871.setOnClickListener(null);
    view2131820871 = null;
    view2131820870.setOnClickListener(null);
    view2131820870 = null;
  }
}
