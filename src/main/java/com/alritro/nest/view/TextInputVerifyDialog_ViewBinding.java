/*
 * Connects a TextInputVerifyDialog to its views: it stores the text input view, the three buttons
 * and the title in the dialog's fields. Clicks on the positive, negative and neutral buttons all
 * go to one onClick on the dialog, which has to branch on the clicked view. unbind clears the
 * fields and listeners and can be called only once.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of TextInputVerifyDialog (the @BindView, @OnClick and @OnPageChange members). */
public class TextInputVerifyDialog_ViewBinding implements Unbinder {
  private TextInputVerifyDialog target;
  private View viewPositive;
  private View viewNegative;
  private View viewNeutral;

  @UiThread
  public TextInputVerifyDialog_ViewBinding(TextInputVerifyDialog target) {
    // Searches the full window hierarchy, so the dialog's layout must be set before binding or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TextInputVerifyDialog_ViewBinding(final TextInputVerifyDialog target, View source) {
    this.target = target;

    View view;
    // Every lookup is required: a missing id or a view of the wrong class throws, and the message
    // names the field.
    target.mTextInputView = Utils.findRequiredViewAsType(source, R.id.text_input_view, "field 'mTextInputView'", TextInputView.class);
    target.mPositiveButton = Utils.findRequiredViewAsType(source, R.id.positive, "field 'mPositiveButton'", Button.class);
    target.mNegativeButton = Utils.findRequiredViewAsType(source, R.id.negative, "field 'mNegativeButton'", Button.class);
    target.mNeutralButton = Utils.findRequiredViewAsType(source, R.id.neutral, "field 'mNeutralButton'", Button.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The positive view already stored in its field is looked up again here for the click binding.
    view = Utils.findRequiredView(source, R.id.positive, "method 'onClick'");
    viewPositive = view;
    // Debouncing drops a click that comes too soon after an earlier one, which guards against
    // submitting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.negative, "method 'onClick'");
    viewNegative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.neutral, "method 'onClick'");
    viewNeutral = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextInputVerifyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null before anything else means a repeated unbind fails at once with the
    // exception.
    this.target = null;

    // The dialog's fields are cleared so it no longer points at the bound views.
    target.mTextInputView = null;
    target.mPositiveButton = null;
    target.mNegativeButton = null;
    target.mNeutralButton = null;
    target.mTitle = null;

    // Removing the listeners drops their link back to the dialog.
    viewPositive.setOnClickListener(null);
    viewPositive = null;
    viewNegative.setOnClickListener(null);
    viewNegative = null;
    viewNeutral.setOnClickListener(null);
    viewNeutral = null;
  }
}
