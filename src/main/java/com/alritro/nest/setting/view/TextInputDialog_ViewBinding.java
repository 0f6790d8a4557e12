/*
 * Wires a TextInputDialog to its layout. It fills the dialog's annotated view fields, forwards
 * text changes to onTextChanged, and sends clicks on the clear, positive, negative and neutral
 * views to onClick; unbind reverses all of it. ButterKnife.bind, called in the dialog's
 * constructor after setContentView, creates it, so every id looked up here must already exist in
 * the window. It keeps its own references to each listened view and to the watcher so unbind can
 * detach them after the dialog's fields are cleared.
 */
package com.alritro.nest.setting.view;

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

public class TextInputDialog_ViewBinding implements Unbinder {
    private TextInputDialog target;

    private View textInputView;
    private TextWatcher textInputWatcher;
    private View clearButtonView;
    private View positiveButtonView;
    private View negativeButtonView;
    private View neutralButtonView;

    @UiThread
    public TextInputDialog_ViewBinding(TextInputDialog target) {
        // Searches the window's decor view, which contains the content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TextInputDialog_ViewBinding(final TextInputDialog target, View source) {
        this.target = target;

        // The required-view lookups throw if the id is absent or the view has the wrong type, and
        // the quoted text names the field or method in that error.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.text_input_view, "field 'mTextInputView' and method 'onTextChanged'");
        target.mTextInputView = Utils.castView(view, com.alritro.rmad.R.id.text_input_view, "field 'mTextInputView'", EditText.class);
        textInputView = view;
        // Only onTextChanged is forwarded, and the other two callbacks are empty. The dialog
        // therefore reacts once per edit, including edits made by setText and by the clear button.
        textInputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                target.onTextChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void afterTextChanged(Editable p1) {
            }
        };
        ((TextView) view).addTextChangedListener(textInputWatcher);
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.button_clear, "field 'mButtonClear' and method 'onClick'");
        target.mButtonClear = Utils.castView(view, com.alritro.rmad.R.id.button_clear, "field 'mButtonClear'", Button.class);
        clearButtonView = view;
        // The debouncing listener drops further clicks that arrive before it re-arms, so a quick
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTip = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.tip, "field 'mTip'", TextView.class);
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.positive, "field 'mPositiveButton' and method 'onClick'");
        target.mPositiveButton = Utils.castView(view, com.alritro.rmad.R.id.positive, "field 'mPositiveButton'", Button.class);
        positiveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.negative, "field 'mNegativeButton' and method 'onClick'");
        target.mNegativeButton = Utils.castView(view, com.alritro.rmad.R.id.negative, "field 'mNegativeButton'", Button.class);
        negativeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The neutral view has no field in the dialog; only its click is bound.
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.neutral, "method 'onClick'");
        neutralButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is read and then nulled first, so a second unbind throws instead of running
        // again.
        TextInputDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mTextInputView = null;
        target.mButtonClear = null;
        target.mTip = null;
        target.mPositiveButton = null;
        target.mNegativeButton = null;

        ((TextView) textInputView).removeTextChangedListener(textInputWatcher);
        textInputWatcher = null;
        textInputView = null;
        clearButtonView.setOnClickListener(null);
        clearButtonView = null;
        positiveButtonView.setOnClickListener(null);
        positiveButtonView = null;
        negativeButtonView.setOnClickListener(null);
        negativeButtonView = null;
        neutralButtonView.setOnClickListener(null);
        neutralButtonView = null;
    }
}
