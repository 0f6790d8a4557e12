/*
 * Non-cancelable text-input dialog whose three buttons stay hidden until their setters run; each
 * setter returns the dialog for chaining. Each edit in the TextInputView reaches onTextChange,
 * which enables positive only for non-empty text. A positive click rejects text equal, ignoring
 * case, to the value last given to setText; otherwise it either hands the text to a verify
 * listener and waits for setSuccess or setError, or dismisses and calls a plain listener. Negative
 * and neutral dismiss first, then report the current text.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alritro.rmad.R;

public class TextInputVerifyDialog extends Dialog implements TextInputView.OnTextChangeListener {

    /**
     * 确定按钮需要检测输入后使用
     */
    public interface OnVerifyClickListener {
        void onVerify(String text);

        void onClick(String text);
    }

    public interface OnClickListener {
        void onClick(String text);
    }

    /**
     * Set only by setText and compared on positive click. While it is null, equalsIgnoreCase
     * returns false, so any text passes that check.
     */
    private String mOriginalText;

    private OnClickListener mPositiveClickListener;
    private OnClickListener mNeutralClickListener;
    private OnClickListener mNegativeClickListener;
    /**
     * When set, it takes precedence over mPositiveClickListener on positive click, even if both
     * overloads of setPositiveButton were called.
     */
    private OnVerifyClickListener mPositiveVerifyClickListener;

    @BindView(R.id.text_input_view)
    TextInputView mTextInputView;

    @BindView(R.id.positive)
    Button mPositiveButton;

    @BindView(R.id.negative)
    Button mNegativeButton;

    @BindView(R.id.neutral)
    Button mNeutralButton;

    @BindView(com.alritro.rmad.R.id.title)
    TextView mTitle;

    public TextInputVerifyDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    public TextInputVerifyDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Back and outside touches do not close it; the button handlers and setSuccess call
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_text_input_buttons);

        // Binding needs the content view set first so the ids resolve.
        ButterKnife.bind(this);

        mTextInputView.setTextChangeListener(this);
    }

    @Override
    public void onTextChange(CharSequence text) {
        // Clearing the field disables positive; typing any character enables it again.
        mPositiveButton.setEnabled(!TextUtils.isEmpty(text));
    }

    public TextInputVerifyDialog setCustomTitle(@StringRes int textId) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(textId);
        return this;
    }

    public TextInputVerifyDialog setHint(@StringRes int textId) {
        mTextInputView.setHint(textId);
        return this;
    }

    public TextInputVerifyDialog setHint(String text) {
        mTextInputView.setHint(text);
        return this;
    }

    public TextInputVerifyDialog setText(@StringRes int textId) {
        mTextInputView.setText(textId);
        // Stores the resolved string so the positive-click comparison sees the same text the field
        // shows.
        mOriginalText = getContext().getString(textId);
        return this;
    }

    public TextInputVerifyDialog setText(String text) {
        mTextInputView.setText(text);
        mOriginalText = text;
        return this;
    }

    public TextInputVerifyDialog setMaxInputLength(int maxInputLength) {
        mTextInputView.setMaxInputLength(maxInputLength);
        return this;
    }

    public TextInputVerifyDialog setErrorEnabled(boolean enable) {
        mTextInputView.setErrorEnabled(enable);
        return this;
    }

    public String getText() {
        return mTextInputView.getText();
    }

    public TextInputVerifyDialog setPositiveButton(@StringRes int textId, OnVerifyClickListener
            positiveVerifyListener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        // Enabled explicitly here, regardless of the current field content.
        mPositiveButton.setEnabled(true);
        mPositiveButton.setText(textId);
        mPositiveVerifyClickListener = positiveVerifyListener;

        return this;
    }

    public TextInputVerifyDialog setPositiveButton(@StringRes int textId, OnClickListener
            positiveListener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setEnabled(true);
        mPositiveButton.setText(textId);
        mPositiveClickListener = positiveListener;
        return this;
    }

    public TextInputVerifyDialog setNegativeButton(@StringRes int textId, OnClickListener
            negativeListener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setEnabled(true);
        mNegativeButton.setText(textId);
        mNegativeClickListener = negativeListener;
        return this;
    }

    public TextInputVerifyDialog setNeutralButton(@StringRes int textId, OnClickListener
            neutralListener) {
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setEnabled(true);
        mNeutralButton.setText(textId);
        mNeutralClickListener = neutralListener;
        return this;
    }

    @OnClick({R.id.positive, R.id.negative, R.id.neutral})
    public void onClick(View view) {
        String text = getText();
        switch (view.getId()) {
            case R.id.positive:
                // Example: after setText("Home"), typing "home" shows the exists error and the
                // dialog stays open.
                if (text.equalsIgnoreCase(mOriginalText)) {
                    mTextInputView.setError(getContext().getString(R.string.dialog_new_name_exists));
                    break;
                }
                mTextInputView.setError(null);
                if (mPositiveVerifyClickListener != null) {
                    // Disabled so repeated taps cannot start a second verification; setError
                    // re-enables it and setSuccess dismisses.
                    mPositiveButton.setEnabled(false);
                    mPositiveVerifyClickListener.onVerify(text);
                } else {
                    // With neither positive listener set, a passing positive click only clears the
                    // error.
                    if (mPositiveClickListener != null) {
                        dismiss();
                        mPositiveButton.setEnabled(true);
                        mPositiveClickListener.onClick(text);
                    }
                }
                break;
            case R.id.negative:
                // Dismisses whether or not a listener exists; the listener still receives the text
                // read before the switch.
                dismiss();
                if (mNegativeClickListener != null) {
                    mNegativeClickListener.onClick(text);
                }
                break;
            case R.id.neutral:
                dismiss();
                if (mNeutralClickListener != null) {
                    mNeutralClickListener.onClick(text);
                }
                break;
        }
    }

    /**
     * For the code handling onVerify once the text is accepted: closes the dialog and passes the
     * current field text to the verify listener's onClick.
     */
    public void setSuccess() {
        dismiss();
        if (mPositiveVerifyClickListener != null) {
            mPositiveVerifyClickListener.onClick(mTextInputView.getText());
        }
    }

    /**
     * Counterpart to setSuccess after a failed verification: shows the message and re-enables
     * positive so the user can retry.
     */
    public TextInputVerifyDialog setError(String error) {
        mTextInputView.setError(error);
        mPositiveButton.setEnabled(true);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Resets the error each time the dialog appears, so a message from an earlier showing does
        // not carry over.
        mTextInputView.setError("");
    }
}
