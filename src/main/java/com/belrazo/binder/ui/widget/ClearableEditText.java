/*
 * Adds one TextWatcher, from either constructor through init, that passes the settled text to a
 * single optional listener after every edit. An edit that leaves the text empty is also reported
 * as a clear.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A search box: its listener hears each change of the text, and when the text is cleared.
 */
public class ClearableEditText extends EditText {

    public interface OnEventListener {
        void onTextCleared();

        void onTextChanged(String text);
    }

    private OnEventListener listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits are dropped rather than queued, so a listener set
                // later hears only the edits after it.
                if (listener == null) {
                    return;
                }
                listener.onTextChanged(s.toString());
                // The change is reported before the clear, so on emptying the box the listener
                // gets onTextChanged("") and then onTextCleared().
                if (s.length() == 0) {
                    listener.onTextCleared();
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }
}
