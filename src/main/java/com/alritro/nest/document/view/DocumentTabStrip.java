/*
 * Draws the tab row. It holds the selected index, and on each draw it colours every child TextView
 * as selected or unselected and paints an indicator bar along the bottom edge of the selected one.
 * DocumentTabLayout sets the index and calls onTabStripSelected, which invalidates the view and so
 * triggers that draw.
 */
package com.alritro.nest.document.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.rmad.R;

/**
 * 控制文档界面的tab标签设置显示
 */

public class DocumentTabStrip extends LinearLayout {

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;
    private final int mSelectedIndicatorColor;
    private final int mSelectedTextColor;
    private final int mUnselectedTextColor;

    private int mSelectedPosition;

    DocumentTabStrip(Context context) {
        this(context, null);
    }

    DocumentTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so this is needed for the indicator and text
        // colours to be applied at all.
        setWillNotDraw(false);

        mSelectedIndicatorThickness = getResources().getDimensionPixelSize(R.dimen.document_tab_indicator_height);
        mSelectedIndicatorColor = getResources().getColor(R.color.document_tab_indicator_color);
        mSelectedIndicatorPaint = new Paint();

        mSelectedTextColor = getResources().getColor(R.color.document_tab_selected_text_color);
        mUnselectedTextColor = getResources().getColor(R.color.document_tab_unselected_text_color);
    }

    void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Stores the index and invalidates the view so that onDraw repaints the indicator under the
     * new tab.
     */
    void onTabStripSelected(int position) {
        setSelectedPosition(position);
        invalidate();
    }

    /**
     * 设置标签选中状态下的样式
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //获取当前控件的高
        final int height = getHeight();
        // Each child is cast to TextView, so adding any other kind of view to this strip would
        // throw ClassCastException during drawing.
        final int childCount = getChildCount();
        //设置选中的标签下面有一条线，并设置字体颜色
        for (int i = 0; i < childCount; i++) {
            TextView titleView = (TextView) getChildAt(i);
            if (i == mSelectedPosition) {
                titleView.setTextColor(mSelectedTextColor);
                mSelectedIndicatorPaint.setColor(mSelectedIndicatorColor);
                // The bar spans the tab from its left edge to its right edge and covers the bottom
                // thickness pixels; for example, a height of 48 and a thickness of 3 give y values
                // from 45 to 48.
                canvas.drawRect((float) titleView.getLeft(), height - mSelectedIndicatorThickness, titleView.getRight(), height, mSelectedIndicatorPaint);
            } else {
                titleView.setTextColor(mUnselectedTextColor);
            }
        }
    }
}
