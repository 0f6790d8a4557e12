/*
 * Draws a rounded download button. It shows a state label on a solid fill, or, while downloading,
 * a fill that grows from the left with a fixed "downloading" label. setProgres stores a fraction
 * from 0 to 1, or NO_PROGRESS for none, and setState picks the label used when there is no
 * progress; both trigger a redraw.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

public class DownloadProgressStateButton extends View {

    /**
     * Sentinel progress value meaning no download is in progress; onDraw tests for -1 directly.
     */
    public static final int NO_PROGRESS = -1;

    private Paint mPaint;
    private RectF buttonRectF = new RectF();
    private float mRadius;

    private int borderColor = Color.parseColor("#90c65b");
    private int fillColor = Color.parseColor("#b8e986");
    private int progressColor = Color.parseColor("#dfefcf");
    private int progressTextColor = Color.parseColor("#318617");
    private int textColor = Color.WHITE;

    private Paint mTextPaint;
    private String mText;
    private Rect mBounds;

    /**
     * Starts at NO_PROGRESS, so a new button shows its label on the full fill.
     */
    private float progress = NO_PROGRESS;

    public DownloadProgressStateButton(Context context) {
        this(context, null);
    }

    public DownloadProgressStateButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(Tools.dip2px(context,1));


        // A 2dp corner radius converted to pixels for the screen density.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        mBounds = new Rect();

        mText = getResources().getString(R.string.button_download);

        mTextPaint = new Paint();
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw rect background
        if (progress == -1) {
            mPaint.setColor(fillColor);
            buttonRectF.set(0, 0, getWidth(), getHeight());
        } else {
            // The fill width scales with progress; e.g. a width of 200 and progress 0.25 fill 50
            // pixels.
            buttonRectF.set(0, 0, getWidth() * progress, getHeight());
            mPaint.setColor(progressColor);
        }

        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(buttonRectF, mRadius, mRadius, mPaint);

        // draw boarder
        buttonRectF.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(borderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(buttonRectF, mRadius, mRadius, mPaint);

        // draw text
        String textToDraw;
        if (progress == -1) {
            textToDraw = mText;
            mTextPaint.setColor(textColor);
        } else {
            // While a download is in progress the state label is not used, so setState only
            // changes what shows once progress returns to -1.
            textToDraw = "下载中";
            mTextPaint.setColor(progressTextColor);
        }
        mTextPaint.getTextBounds(textToDraw, 0, textToDraw.length(), mBounds);
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Centers the text horizontally by its measured bounds and vertically by font metrics.
        // Since top is negative, the baseline is half the leftover height minus top. Example:
        // height 40, top -12 and bottom 4 give (40-4-12)/2+12 = 24.
        canvas.drawText(textToDraw,
                getWidth() / 2 - mBounds.width() / 2,
                (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top,
                mTextPaint);
    }

    /**
     * set download progress.
     * if the progress equals -1, it means there is no progress,
     * else there is a progress.
     *
     * @param progress progress you want to set
     */
    public void setProgres(float progress) {
        // Any value other than -1 is clamped into 0..1, so -0.5 becomes 0 and 1.5 becomes 1; -1
        // passes through unchanged.
        if (progress != -1) {
            if (progress < 0) {
                progress = 0;
            } else if (progress > 1) {
                progress = 1;
            }
        }
        this.progress = progress;
        invalidate();
    }

    public void setState(STATE state) {
        // A null state throws here before any case is chosen.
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

        invalidate();
    }

    public enum STATE {
        OPEN, UPDATE, PAUSE, CONTINUE, INSTALL, DOWNLOAD
    }
}
