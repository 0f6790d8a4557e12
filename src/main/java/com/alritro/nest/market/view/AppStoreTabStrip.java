/*
 * Draws tab selection itself by recoloring each child title, painting an underline below the
 * selected one and an optional red dot on one tab. The setters only store the selected index and
 * the red-dot settings and call invalidate; onDraw applies them on the next draw.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

public class AppStoreTabStrip extends LinearLayout {

    private final int mSelectedIndicatorColor;
    private final int mSelectedIndicatorThickness;
    private final Paint mPaint;
    private final int mSelectedTextColor;             // 选中的 TITLE 颜色
    private final int mUnselectedTextColor;           // 没被选中的 TITLE 得颜色

    private int mSelectedPosition;

    private int mRedDotColor;            // RedDot 得颜色
    private boolean mShouldDisplayRedDot;   // 是否显示 RedDot
    /**
     * -1 matches no tab; a dot is shown only when this equals a tab index and the display flag is
     * true.
     */
    private int mRedDotDisplayIndex = -1;       // 显示的 Red Dot 下标
    private float mRedDotRadius;        // RedDot 的大小

    AppStoreTabStrip(Context context) {
        this(context, null);
    }

    AppStoreTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A LinearLayout skips onDraw by default, so without this the indicator and the red dot
        // would never be painted.
        setWillNotDraw(false);

        mSelectedIndicatorThickness = getResources().getDimensionPixelSize(R.dimen.tab_strip_indicator_height);
        mSelectedIndicatorColor = getResources().getColor(R.color.app_color_primary);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mSelectedTextColor = getResources().getColor(R.color.app_color_primary);
        mUnselectedTextColor = getResources().getColor(R.color.tab_strip_unselected_text_color);

        mRedDotRadius = Tools.dip2px(context, 4);
        mRedDotColor = getResources().getColor(R.color.color_FF5E5E);

    }


    /**
     * Stores the index without redrawing; onTabStripSelected also invalidates.
     */
    void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Select the tab at the given position and redraw.
     */
    void onTabStripSelected(int position) {
        setSelectedPosition(position);
        invalidate();
    }

    /**
     * Set display the red dot.
     *
     * @param index         To which tab do you want to show a red dot?
     * @param shouldDisplay Whether the red point should be displayed ?
     */
    void setRedDotDisplay(int index, boolean shouldDisplay) {
        mRedDotDisplayIndex = index;
        mShouldDisplayRedDot = shouldDisplay;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Each child is cast to TextView, so any other child type would throw here.
            TextView titleView = (TextView) getChildAt(i);

            // The indicator spans the middle third of the tab. Example: a tab at left 300 with
            // width 150 gives left 350 and right 400.
            int left = titleView.getLeft() + titleView.getMeasuredWidth() / 3;
            int right = titleView.getLeft() + (titleView.getMeasuredWidth() / 3) * 2;

            // Set the Strip selected text color
            if (i == mSelectedPosition) {
                titleView.setTextColor(mSelectedTextColor);

                int selectedLeft = left;
                int selectedRight = right;

                // Set selected indicator color
                mPaint.setColor(mSelectedIndicatorColor);


                // Draw indicator
                canvas.drawRect(selectedLeft, height - mSelectedIndicatorThickness,
                        selectedRight, height, mPaint);
            } else {
                titleView.setTextColor(mUnselectedTextColor);
            }

            if (i == mRedDotDisplayIndex && mShouldDisplayRedDot) {
                mPaint.setColor(mRedDotColor);
                // The dot's center sits one radius inside the indicator's right end, a quarter of
                // the strip height from the top.
                canvas.drawCircle(right - mRedDotRadius, (float) height / 4, mRedDotRadius, mPaint);
            }
        }
    }
}
