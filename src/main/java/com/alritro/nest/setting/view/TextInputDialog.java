/*
 * A modal text entry dialog with an optional title, a clear button, a tip line under the field,
 * and positive and negative buttons whose callbacks receive the entered text. Setters return the
 * dialog so calls can be chained before show(). Each edit of the field reaches onTextChanged. Once
 * setCommonTip has been called, an edit swaps an error tip back to the common tip. setTip records
 * which tip is showing so that check works.
 */
package com.alritro.nest.setting.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alritro.rmad.R;

public class TextInputDialog extends Dialog {

    @BindView(com.alritro.rmad.R.id.title)
    TextView mTitle;

    @BindView(R.id.text_input_view)
    EditText mTextInputView;

    @BindView(R.id.button_clear)
    Button mButtonClear;

    @BindView(R.id.tip)
    TextView mTip;

    @BindView(R.id.positive)
    Button mPositiveButton;

    @BindView(R.id.negative)
    Button mNegativeButton;

    private OnClickListener mPositiveClickListener;

    private int mCommonTipId;

    private int mCurrentTipId;

    private boolean mResetTipOnTextChange;

    private OnClickListener mNegativeClickListener;

    public TextInputDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    /**
     * Back presses and outside taps cannot close the dialog, so it ends only through a button
     * handler or a direct dismiss(). The layout must be set before ButterKnife.bind, which looks
     * up the annotated views in it.
     */
    public TextInputDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_text_input_valid);
        ButterKnife.bind(this);
    }

    public TextInputDialog setCustomTitle(@StringRes int titleId) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(titleId);
        return this;
    }

    public TextInputDialog setText(@StringRes int textId) {
        mTextInputView.setText(textId);

        return this;
    }

    public TextInputDialog setText(String text) {
        mTextInputView.setText(text);

        return this;
    }

    public String getText() {
        return mTextInputView.getText().toString();
    }

    /**
     * Example: after setCommonTip(A) then setTip(B, true), the first keystroke sees B differing
     * from A and shows A again in the normal colour, and later keystrokes change nothing. Before
     * setCommonTip the flag is false, so tips stay as set.
     */
    @OnTextChanged(R.id.text_input_view)
    void onTextChanged() {
        if (mResetTipOnTextChange && mCurrentTipId != mCommonTipId) {
            setTip(mCommonTipId, false);
        }
    }

    public TextInputDialog setPositiveButton(@StringRes int textId, OnClickListener l) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setEnabled(true);
        mPositiveButton.setText(textId);
        mPositiveClickListener = l;

        return this;
    }

    public TextInputDialog setNegativeButton(@StringRes int textId, OnClickListener l) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setEnabled(true);
        mNegativeButton.setText(textId);
        mNegativeClickListener = l;

        return this;
    }

    /**
     * The text is read before the switch, so the negative callback still gets it after the dialog
     * is dismissed. The positive branch does not dismiss, so its listener must do that itself.
     * Neutral clicks fall to default and do nothing.
     */
    @OnClick({R.id.neutral, R.id.positive, R.id.negative, R.id.button_clear})
    public void onClick(View v) {
        String text = getText();
        switch (v.getId()) {
            case R.id.button_clear:
                mTextInputView.setText("");
                break;
            case R.id.negative:
                dismiss();
                if (mNegativeClickListener != null) {
                    mNegativeClickListener.onClick(text);
                }
                break;
            case R.id.positive:
                if (mPositiveClickListener != null) {
                    mPositiveClickListener.onClick(text);
                }
                break;
            default:
                break;
        }
    }


    public TextInputDialog setHint(@StringRes int hintId) {
        mTextInputView.setHint(hintId);
        return this;
    }

    /**
     * isError chooses between two colour resources. The id is stored so onTextChanged can tell
     * whether the common tip is already showing.
     */
    public TextInputDialog setTip(@StringRes int tipId, boolean isError) {
        mTip.setTextColor(getContext().getResources().getColor(isError ? R.color.color_FC5E6B : R.color.color_bababa));
        mTip.setText(tipId);
        mCurrentTipId = tipId;

        return this;
    }

    public TextInputDialog setCommonTip(@StringRes int tipId) {
        mResetTipOnTextChange = true;
        mCommonTipId = tipId;
        setTip(tipId, false);

        return this;
    }


    @Override
    public void show() {
        super.show();
    }

    public interface OnClickListener {
        void onClick(String text);
    }

    public interface OnVerifyClickListener {
        void onClick(String text);

        void onVerify(String text);
    }
}
