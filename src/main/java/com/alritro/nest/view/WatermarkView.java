/*
 * Draws a faint text watermark repeated across the whole view. setWatermarkText renders the text
 * once into a padded, transparent bitmap and invalidates the view; onDraw then rotates the canvas
 * about its centre and tiles that bitmap in staggered rows. The Paint is created on the first call
 * and reused, but the bitmap is replaced on every call, so nothing is drawn until setWatermarkText
 * has run at least once.
 */
package com.alritro.nest.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alritro.meap.core.util.device.DensityUtil;
import com.alritro.nest.RmadApplication;

/**
 * 显示水印的View
 */
public final class WatermarkView extends View {

    private static final int ROTATE_ANGLE = -30;
    private static final int PADDING_HORIZONTAL = DensityUtil.dip2px(RmadApplication.getAppContext(), 30);
    private static final int PADDING_VERTICAL = DensityUtil.dip2px(RmadApplication.getAppContext(), 50);
    private static final int TEXT_ALPHA = 26;
    /**
     * Black at alpha 26 of 255, about 10% opacity, so the watermark stays faint over the content
     * beneath it.
     */
    private static final int TEXT_COLOR = Color.argb(TEXT_ALPHA, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK));
    private static final int TEXT_SIZE = DensityUtil.dip2px(RmadApplication.getAppContext(), 18);

    private Paint mPaint;
    private Bitmap mTextBitmap;

    public WatermarkView(Context context) {
        super(context);
    }

    public WatermarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatermarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setWatermarkText(String watermarkText) {
        // Null or empty text is rejected with an exception rather than drawn as a blank tile.
        if (TextUtils.isEmpty(watermarkText)) {
            throw new IllegalArgumentException("bad logic");
        }

        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(TEXT_COLOR);
            mPaint.setDither(true);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(TEXT_SIZE);
        }

        Rect rect = new Rect();

        mPaint.getTextBounds(watermarkText, 0, watermarkText.length(), rect);

        // The padding becomes the gap between neighbouring tiles, because onDraw places the
        // bitmaps edge to edge.
        int bitmapWidth = rect.width() + PADDING_HORIZONTAL;
        int bitmapHeight = rect.height() + PADDING_VERTICAL;

        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // This baseline centres the glyphs vertically: half the height minus the midpoint of top
        // and bottom. For example, height 100, top -20 and bottom 6 give 50 + 10 - 3 = 57.
        int baseline = (bitmapHeight / 2) - fontMetrics.top / 2 - fontMetrics.bottom / 2;

        mTextBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mTextBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawText(watermarkText, rect.exactCenterX(), baseline, mPaint);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTextBitmap == null) {
            return;
        }

        final int textWidth = mTextBitmap.getWidth();
        final int textHeight = mTextBitmap.getHeight();

        final int drawWidth = canvas.getWidth();
        final int drawHeight = canvas.getHeight();

        // Rotating about the centre tilts the whole grid counter-clockwise by 30 degrees. Rows and
        // columns start at index -1 and end beyond the canvas size, so the tilted grid still
        // covers the edges.
        canvas.rotate(ROTATE_ANGLE, drawWidth / 2, drawHeight / 2);

        for (int y = -1, endY = drawHeight / textHeight + 1; y < endY; y++) {
            // 奇数行向左错开半个水印宽度,并多画一个
            int startX = 0;
            int circleX = 2;
            // y % 2 is -1 for y = -1, so that row also counts as odd. With width 1080 and tile
            // width 200, even rows draw x = -1..6 (8 tiles), and odd rows draw x = -1..7 (9 tiles)
            // shifted left by 100.
            if (y % 2 != 0) {
                startX = -(textWidth / 2);
                circleX = 3;
            }
            for (int x = -1, endX = drawWidth / textWidth + circleX; x < endX; x++) {
                canvas.drawBitmap(mTextBitmap, startX + x * textWidth, y * textHeight, null);
            }
        }
    }

}
