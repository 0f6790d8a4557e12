package com.belrazo.binder.ui.pageview.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The page viewer's pagination bar: "page x of y", with a mark when the file has more pages to
 * open as a group.
 */
public class PaginationView extends TextView {
    private final GradientDrawable groupIndicator = new GradientDrawable();

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        groupIndicator.setColor(0xFF2D89E5);
        groupIndicator.setSize(24, 24);
    }

    public void showGroupIndicator(boolean show) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, show ? groupIndicator : null, null);
    }
}
