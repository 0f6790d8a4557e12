/*
 * Looks up the layout, edit text and clear button of a TextInputView by id and stores them in its
 * fields; unbind nulls them. Each lookup throws when the id is absent or the view has another
 * type.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class TextInputView_ViewBinding implements Unbinder {
  private TextInputView target;

  @UiThread
  public TextInputView_ViewBinding(TextInputView target) {
    // The view is its own source, since its layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public TextInputView_ViewBinding(TextInputView target, View source) {
    this.target = target;

    target.mTextInputLayout = Utils.findRequiredViewAsType(source, R.id.edit_text_holder, "field 'mTextInputLayout'", TextInputLayout.class);
    target.mTextInput = Utils.findRequiredViewAsType(source, R.id.text_input, "field 'mTextInput'", EditText.class);
    target.mTextInputClear = Utils.findRequiredViewAsType(source, R.id.text_input_clear, "field 'mTextInputClear'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextInputView target = this.target;
    // Calling unbind twice throws instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextInputLayout = null;
    target.mTextInput = null;
    target.mTextInputClear = null;
  }
}
