package com.alritro.nest.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alritro.rmad.R;

/**
 * 应用下载按钮：圆角边框内显示状态文字，下载中按进度填充并显示百分比
 */
public class RoundProgressBar extends View {

    /** 按钮状态 */
    public enum ProgressStatus {
        DOWN, DOWN_LOADING, DOWN_CONTINUE, INSTALL, OPEN, REGISTER, UPDATE, UPDATE_LOADING, UNINSTALL
    }

    protected static final int COLOR_MAIN = 0xff2b8ff3;
    protected static final int COLOR_FILL = 0x552b8ff3;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private long max = 100;
    private long progress = 0;
    private ProgressStatus status = ProgressStatus.DOWN;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setColor(COLOR_MAIN);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(COLOR_FILL);
        mTextPaint.setColor(COLOR_MAIN);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    public synchronized void setMax(long max) {
        this.max = max < 0 ? 0 : max;
        postInvalidate();
    }

    public synchronized long getMax() {
        return max;
    }

    public synchronized void setProgress(long progress) {
        this.progress = progress < 0 ? 0 : progress;
        postInvalidate();
    }

    public synchronized long getProgress() {
        return progress;
    }

    public void setStatus(ProgressStatus status) {
        this.status = status;
        postInvalidate();
    }

    public ProgressStatus getStatus() {
        return status;
    }

    /** 当前进度百分比（0~100） */
    protected synchronized int getPercent() {
        if (max <= 0) {
            return 0;
        }
        return (int) Math.min(100, progress * 100 / max);
    }

    /** 是否显示进度填充 */
    protected boolean isProgressShown() {
        return status == ProgressStatus.DOWN_LOADING || status == ProgressStatus.DOWN_CONTINUE
                || status == ProgressStatus.UPDATE_LOADING;
    }

    /** 按钮上显示的文字 */
    protected String getLabel() {
        switch (status) {
            case DOWN_LOADING:
                return getPercent() + "%";
            case DOWN_CONTINUE:
                return getResources().getString(R.string.button_download_continue);
            case UPDATE_LOADING:
                return getResources().getString(R.string.button_update_loading);
            case INSTALL:
                return getResources().getString(R.string.button_install);
            case OPEN:
                return getResources().getString(R.string.button_openapp);
            case REGISTER:
                return getResources().getString(R.string.button_reg);
            case UPDATE:
                return getResources().getString(R.string.button_update);
            case UNINSTALL:
                return getResources().getString(R.string.button_uninstall);
            case DOWN:
            default:
                return getResources().getString(R.string.button_download);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mBorderPaint.getStrokeWidth() / 2;
        mRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float radius = mRect.height() / 2;
        if (isProgressShown()) {
            canvas.save();
            canvas.clipRect(mRect.left, mRect.top,
                    mRect.left + mRect.width() * getPercent() / 100f, mRect.bottom);
            canvas.drawRoundRect(mRect, radius, radius, mFillPaint);
            canvas.restore();
        }
        canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(getLabel(), mRect.centerX(), baseline, mTextPaint);
    }
}
