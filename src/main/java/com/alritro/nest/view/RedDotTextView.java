/*
 * Draws a short text in white 10sp paint, centered in the view, and sizes itself to fit that text
 * unless given an exact size. onMeasure stores the text's bounds in mBounds, and onDraw reuses
 * them to center the text, so a text change must go through setText to be re-measured.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 消息未读标记View
 */

public class RedDotTextView extends View {
    
    private String mText = "";
    private Paint mPaint = new Paint();
    private Rect mBounds;
    
    public RedDotTextView(Context context) {
        this(context, null);
    }
    
    public RedDotTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mPaint.setColor(android.graphics.Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mBounds = new Rect();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int specWidth;
        int specHeight;
        // Bounds are refreshed on every measure pass, and onDraw relies on them. mText must not be
        // null, because its length is read here.
        mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
        if (widthMode == MeasureSpec.EXACTLY) {
            specWidth = widthSize;
        } else {
            specWidth = getMinimumWidth();
            if (!TextUtils.isEmpty(mText)) {
                // Example: padding 4 on each side and a text 12 px wide give 20. With a minimum
                // width of 16 the result is 20; with empty text it is just 16.
                int textWidth = (int)(getPaddingLeft() + (float) mBounds.width() + getPaddingRight());
                specWidth = Math.max(textWidth, specWidth);
            }
        }
        
        if (heightMode == MeasureSpec.EXACTLY) {
            specHeight = heightSize;
        } else {
            specHeight = getMinimumHeight();
            if (!TextUtils.isEmpty(mText)) {
                int textHeight  = (int)(getPaddingTop() + (float) mBounds.height() + getPaddingBottom());
                specHeight = Math.max(textHeight, specHeight);
            }
        }
    
        setMeasuredDimension(specWidth, specHeight);
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    
        // x and y use integer halves: a 20 by 16 view with 12 by 8 text bounds gives x 4 and a
        // baseline y of 12, since drawText places the baseline at y.
        canvas.drawText(mText, getMeasuredWidth() / 2 - mBounds.width() / 2, getMeasuredHeight() / 2 + mBounds.height() / 2, mPaint);
    }
    
    
    public void setText(String text) {
        mText = text;
        // Requests a new layout so the new text is re-measured, and a redraw, which a layout that
        // keeps the size does not bring.
        requestLayout();
        invalidate();
    }
}
