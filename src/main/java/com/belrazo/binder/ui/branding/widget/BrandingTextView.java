package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view in the organization's branding colour (no organization branding: the colour the
 * layout gives).
 */
public class BrandingTextView extends TextView {

    public BrandingTextView(Context context) {
        super(context);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
