/*
 * Connects the password-recovery screen's views to fields and handler methods on its activity, and
 * later undoes that. The constructor looks up each required view under the given root and casts it
 * to the field's type. It stores the view on the target and registers listeners that forward
 * focus, text and click events to the activity's methods. Each listened-to view and text watcher
 * is also kept in its own field here. unbind may run once after construction: it clears the
 * activity's view fields and uses the stored references to detach the listeners it added.
 */
package com.alritro.nest.login.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class GetBackPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views and events; unbind sets it to null, which is how a second
   * unbind call is detected.
   */
  private GetBackPasswordActivity target;

  private View view2131820841;

  private TextWatcher view2131820841TextWatcher;

  private View view2131820842;

  private View view2131820844;

  private TextWatcher view2131820844TextWatcher;

  private View view2131820843;

  private View view2131820765;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set or
   * the required lookups fail.
   */
  @UiThread
  public GetBackPasswordActivity_ViewBinding(GetBackPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetBackPasswordActivity_ViewBinding(final GetBackPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is absent under source; the quoted text names the
    // field and methods, so the error points at the binding that failed.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.et_phone, "field 'mEtPhone', method 'onPhoneFocusChanged', and method 'onPhoneTextChanged'");
    target.mEtPhone = Utils.castView(view, com.alritro.rmad.R.id.et_phone, "field 'mEtPhone'", EditText.class);
    view2131820841 = view;
    // Only the new focus state is forwarded; the view argument is dropped because the handler is
    // tied to this one field.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPhoneFocusChanged(p1);
      }
    });
    // Held in a field because removeTextChangedListener needs the same instance that was added.
    // Only onTextChanged forwards, and with no arguments, so the handler must read the field's
    // text itself.
    view2131820841TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131820841TextWatcher);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.clear_phone, "field 'mBtnClearPhone' and method 'clearPhoneText'");
    target.mBtnClearPhone = Utils.castView(view, com.alritro.rmad.R.id.clear_phone, "field 'mBtnClearPhone'", Button.class);
    view2131820842 = view;
    // The Butter Knife debouncing listener suppresses rapid repeat clicks before they reach the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPhoneText();
      }
    });
    // The SMS code field gets a text watcher but no focus listener, so unbind removes only the
    // watcher for it.
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.et_sms_code, "field 'mEtSmsCode' and method 'onSmsCodeTextChanged'");
    target.mEtSmsCode = Utils.castView(view, com.alritro.rmad.R.id.et_sms_code, "field 'mEtSmsCode'", EditText.class);
    view2131820844 = view;
    view2131820844TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSmsCodeTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131820844TextWatcher);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.get_sms_code, "field 'mBtnGetCode' and method 'getSmsCode'");
    target.mBtnGetCode = Utils.castView(view, com.alritro.rmad.R.id.get_sms_code, "field 'mBtnGetCode'", Button.class);
    view2131820843 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getSmsCode();
      }
    });
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.next, "field 'mBtnNext' and method 'next'");
    target.mBtnNext = Utils.castView(view, com.alritro.rmad.R.id.next, "field 'mBtnNext'", Button.class);
    view2131820765 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetBackPasswordActivity target = this.target;
    // Clearing target before anything else makes a repeated unbind fail here rather than on
    // listener views that the first call already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEtPhone = null;
    target.mBtnClearPhone = null;
    target.mEtSmsCode = null;
    target.mBtnGetCode = null;
    target.mBtnNext = null;

    // Detaching the listeners stops focus, text and click events from reaching the activity after
    // unbind.
    view2131820841.setOnFocusChangeListener(null);
    ((TextView) view2131820841).removeTextChangedListener(view2131820841TextWatcher);
    view2131820841TextWatcher = null;
    view2131820841 = null;
    view2131820842.setOnClickListener(null);
    view2131820842 = null;
    ((TextView) view2131820844).removeTextChangedListener(view2131820844TextWatcher);
    view2131820844TextWatcher = null;
    view2131820844 = null;
    view2131820843.setOnClickListener(null);
    view2131820843 = null;
    view2131820765.setOnClickListener(null);
    view2131820765 = null;
  }
}
