/*
 * A single-line text field that opens a custom keyboard popup each time it is touched. Each touch
 * cycles the input type through 0 and back, restores the cursor, then shows the keyboard. The
 * keyboard view is created on the first touch and reused after that.
 */
package com.alritro.meap.widget.encryptedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alritro.meap.widget.keyboard.NSMeapKeyboardView;

/**
 * 加密键盘输入控件
 */
public class NSMeapEncryptionEditText extends EditText {

    /**
     * Holds this same field, set in init, so the anonymous touch listener can refer to it.
     */
    private EditText editText = null;

    /**
     * Null until the first touch, which creates it bound to this field.
     */
    private NSMeapKeyboardView nsMeapKeyboardView;

    public NSMeapEncryptionEditText(Context context) {
        super(context);
        init(context);
    }


    public NSMeapEncryptionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NSMeapEncryptionEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Shared by all three constructors, so every instance is single-line and has the touch
     * listener.
     */
    private void init(final Context context) {
        setSingleLine(true);
        editText = this;
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The cursor position is read before the input type is cycled and put back
                // afterward.
                int start = editText.getSelectionStart();
                int inputback = editText.getInputType();
                editText.setInputType(0);
                editText.setInputType(inputback);
                editText.setSelection(start);

                // When the keyboard already exists, refresh rebinds it to this field, and the
                // popup is shown only if it is not already visible.
                if (nsMeapKeyboardView != null) {
                    nsMeapKeyboardView.refresh(editText);
                    if(!nsMeapKeyboardView.getPopupWindow().isShowing()) {
                        nsMeapKeyboardView.showPopWindow();
                    }
                } else {
                    nsMeapKeyboardView = new NSMeapKeyboardView(context, editText);
                    nsMeapKeyboardView.showPopWindow();
                }
                // Returning false leaves the touch unconsumed, so the field's own touch handling
                // still runs.
                return false;
            }
        });
    }
}
