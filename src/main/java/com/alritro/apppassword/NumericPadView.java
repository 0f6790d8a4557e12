/*
 * A keypad view that inflates its own layout of ten digit buttons and one erase button and turns
 * each click into a single character for one listener. Digit buttons send the first character of
 * their label, and the erase button sends BACK_SPACE. The listener is dropped when the view leaves
 * the window.
 */
package com.alritro.apppassword;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public final class NumericPadView extends FrameLayout {
    /**
     * Sent in place of a digit when the erase button is pressed.
     */
    public static final char BACK_SPACE = '\b';

    private OnButtonPressedListener mOnButtonPressedListener;

    public NumericPadView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NumericPadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumericPadView(@NonNull Context context,
                          @Nullable AttributeSet attrs,
                          @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumericPadView(@NonNull Context context,
                          @Nullable AttributeSet attrs,
                          @AttrRes int defStyleAttr,
                          @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached, clicks are ignored until a new listener is set.
        mOnButtonPressedListener = null;
    }

    /**
     * Runs from every constructor. mButtonListener is already assigned here because field
     * initializers run before the rest of the constructor body.
     */
    private void init(Context context) {
        inflate(context, R.layout.numeric_pad_view, this);

        findViewById(R.id.button0).setOnClickListener(mButtonListener);
        findViewById(R.id.button1).setOnClickListener(mButtonListener);
        findViewById(R.id.button2).setOnClickListener(mButtonListener);
        findViewById(R.id.button3).setOnClickListener(mButtonListener);
        findViewById(R.id.button4).setOnClickListener(mButtonListener);
        findViewById(R.id.button5).setOnClickListener(mButtonListener);
        findViewById(R.id.button6).setOnClickListener(mButtonListener);
        findViewById(R.id.button7).setOnClickListener(mButtonListener);
        findViewById(R.id.button8).setOnClickListener(mButtonListener);
        findViewById(R.id.button9).setOnClickListener(mButtonListener);
        findViewById(R.id.button_erase).setOnClickListener(mButtonListener);
    }

    private View.OnClickListener mButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                char currentValue;
                // A button labelled 7 sends '7'. Any ImageButton is treated as erase, while a
                // Button with empty text or any other view type throws.
                if (view instanceof Button &&
                        !TextUtils.isEmpty(((Button) view).getText())) {
                    currentValue = ((Button) view).getText().charAt(0);
                } else if (view instanceof ImageButton) {
                    currentValue = BACK_SPACE;
                } else {
                    throw new UnsupportedOperationException(
                        "where did you click? view = " + view);
                }
                if (mOnButtonPressedListener != null) {
                    mOnButtonPressedListener.onTextOutput(currentValue);
                }
            }
        };

    /**
     * Replaces any earlier listener; passing null stops delivering presses.
     */
    void setOnButtonPressedListener(OnButtonPressedListener listener) {
        mOnButtonPressedListener = listener;
    }

    /**
     * Receives one character per press, either a digit label character or BACK_SPACE.
     */
    interface OnButtonPressedListener {
        void onTextOutput(char text);
    }
}
