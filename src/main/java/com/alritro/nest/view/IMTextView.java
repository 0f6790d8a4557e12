/*
 * A TextView that adds no behaviour of its own: each of the three constructors passes its
 * arguments to the matching TextView constructor and keeps the context in mContext.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @ClassName: IMTextView
 * @Description: IM公司内部通讯录的textview
 */
public class IMTextView extends TextView {

    private Context mContext;
    private CharSequence mCharSequence;

    public IMTextView(Context context) {
        super(context);
        this.mContext = context;
    }

    public IMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public IMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }
}
