/*
 * Draws an outlined rounded button with a centered state label, using one paint for both the
 * outline and the text. setState picks the label and the color: a separate color for CONTINUE, the
 * primary app color otherwise. It then redraws.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alritro.rmad.R;

public class DownloadStateButton extends View {
    private Paint mPaint;
    private float mRadius;
    private String mText;
    private int mPaintColor;
    private Rect mBounds;

    public DownloadStateButton(Context context) {
        this(context, null);
    }

    public DownloadStateButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The stroke width is 3 raw pixels and is not scaled for density.
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));

        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mPaintColor = getResources().getColor(R.color.app_color_primary);

        mBounds = new Rect();
        // The button shows the open label until setState is called.
        mText = getResources().getString(R.string.button_openapp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mPaintColor);
        // The bounds are measured with the same paint used for drawing, so the centering matches
        // the drawn text size.
        mPaint.getTextBounds(mText, 0, mText.length(), mBounds);

        // The same paint switches from stroke for the outline to fill for the text, so the order
        // of these style changes matters.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), mRadius, mRadius, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

        // Horizontal centering uses the text bounds and vertical centering uses the font metrics,
        // placing the baseline half the leftover height below the top minus the metrics' top.
        canvas.drawText(mText, getMeasuredWidth() / 2 - mBounds.width() / 2,
                (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top,
                mPaint);
    }

    public void setState(STATE state) {
        switch (state) {
            case UPDATE:
                mText = getResources().getString(R.string.button_update);
                break;
            case PAUSE:
                mText = getResources().getString(R.string.button_update_loading);
                break;
            case INSTALL:
                mText = getResources().getString(R.string.button_install);
                break;
            case CONTINUE:
                mText = getResources().getString(R.string.button_download_continue);
                break;
            case OPEN:
                mText = getResources().getString(R.string.button_openapp);
                break;
            case DOWNLOAD:
                mText = getResources().getString(R.string.button_download);
                break;
            default:
                mText = getResources().getString(R.string.button_openapp);
                break;
        }

        // Only CONTINUE uses the alternate color; every other state resets it to the primary app
        // color.
        if (state == STATE.CONTINUE) {
            mPaintColor = getResources().getColor(R.color.color_F8BB03);
        } else {
            mPaintColor = getResources().getColor(R.color.app_color_primary);
        }

        invalidate();
    }

    public enum STATE {
        OPEN, UPDATE, PAUSE, CONTINUE, INSTALL, DOWNLOAD
    }
}
