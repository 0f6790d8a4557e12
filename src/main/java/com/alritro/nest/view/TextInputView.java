/*
 * Compound input field made of a TextInputLayout around an EditText plus a clear button, inflated
 * into this FrameLayout. A TextWatcher shows the clear button only while text exists and forwards
 * every change to one optional OnTextChangeListener; the clear button empties the field through
 * that same path. The remaining setters pass text, hints, errors and a length limit down to the
 * inner widgets.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alritro.rmad.R;

public class TextInputView extends FrameLayout {

    @BindView(R.id.edit_text_holder)
    TextInputLayout mTextInputLayout;

    @BindView(R.id.text_input)
    EditText mTextInput;

    @BindView(R.id.text_input_clear)
    Button mTextInputClear;

    /**
     * Kept from construction for inflation and string lookups.
     */
    private Context mContext;

    public void setTextChangeListener(OnTextChangeListener textChangeListener) {
        mTextChangeListener = textChangeListener;
    }

    /**
     * Single slot; a later setTextChangeListener replaces the earlier listener, and null stops
     * forwarding.
     */
    private OnTextChangeListener mTextChangeListener;

    public interface OnTextChangeListener {
        void onTextChange(CharSequence tet);
    }

    public TextInputView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TextInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_text_input, this);
        ButterKnife.bind(this, view);

        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, typed or set by code, so the button follows the content.
                mTextInputClear.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChange(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTextInputClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onTextChanged, which hides the button and reports empty text to the
                // listener.
                mTextInput.setText("");
            }
        });
    }

    public String getText() {
        return mTextInput.getText().toString();
    }

    public void setText(String text) {
        mTextInput.setText(text);
        // Moves the cursor to the end so typing appends; for "abc" it lands at 3.
        mTextInput.setSelection(mTextInput.getText().length());
    }

    public void setText(@StringRes int textId) {
        mTextInput.setText(textId);
        mTextInput.setSelection(mTextInput.getText().length());
    }

    public void setMaxInputLength(int maxInputLength) {
        // Replaces any filters set earlier with one length cap of maxInputLength characters.
        mTextInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
    }

    public void setHint(String text) {
        mTextInputLayout.setHint(text);
    }

    public void setHint(@StringRes int textId) {
        mTextInput.setHint(mContext.getString(textId));
    }


    public void setErrorEnabled(boolean enable) {
        mTextInputLayout.setErrorEnabled(enable);
    }

    public void setError(String error) {
        mTextInputLayout.setError(error);
    }
}
