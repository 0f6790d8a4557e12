/*
 * Shows text limited to five lines, with a "more" view beneath it when the text is longer; tapping
 * that view lets the text use as many lines as it needs. The choice is made in onLayout from the
 * TextView's line count, so setText and onClick both call requestLayout to run it again.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.rmad.R;

public class ExpandableView extends LinearLayout implements View.OnClickListener{

    private static final int DEFAULT_MAX_LINE = 5;

    private TextView mContent;
    private TextView mMore;
    /**
     * Starts as Close, and only onClick changes it, always to Expand.
     */
    private State mState = State.Close;

    enum State{
        Expand,
        Close
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.expandable_view_layout, this);
        mContent = (TextView) view.findViewById(R.id.expandable_content);
        mMore = (TextView) view.findViewById(R.id.expandable_more);
        mMore.setOnClickListener(this);
    }

    public ExpandableView(Context context) {
        this(context, null);
    }


    public void setText(String msg) {
        mContent.setText(msg);
        requestLayout();
    }


    @Override
    public void onClick(View v) {
        mState = State.Expand;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Hides the more view when the text has fewer than five lines, or exactly five with no
        // ellipsis on the last one; with exactly five lines counted, an ellipsis there means the
        // text was cut short.
        if (mContent.getLineCount() < DEFAULT_MAX_LINE || (mContent.getLineCount() == DEFAULT_MAX_LINE && !isEllipsized(mContent))) {
            mMore.setVisibility(GONE);
        } else {
            if (mState == State.Close) {
                mContent.setMaxLines(DEFAULT_MAX_LINE);
                mMore.setVisibility(VISIBLE);
            } else if (mState == State.Expand) {
                mMore.setVisibility(GONE);
                mContent.setMaxLines(Integer.MAX_VALUE);
            }
        }
    }

    private boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // Returns false before the first layout, while getLayout() is null; otherwise only the
        // last line is checked for ellipsized characters.
        return layout != null && (layout.getEllipsisCount(layout.getLineCount() - 1) > 0);
    }
}
