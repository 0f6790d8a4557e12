/*
 * Draws a placeholder image: a filled gray circle with white text centered in it, inside a square
 * whose side is width pixels. wrap builds one that is 40 dp across. Alpha and color filter set
 * from outside go to the single Paint used for both the circle and the text.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class CircleImageDrawable extends Drawable {

    public static CircleImageDrawable wrap(String text) {
        return new CircleImageDrawable(text, UIDevice.dip2px(ApplicationDelegate.getContext(), 40.0f));
    }

    private String text;
    private int width;
    private Paint paint;

    public CircleImageDrawable(String text, int width) {
        this.text = text;
        this.width = width;
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // setColor also replaces the alpha, so the alpha is read first and put back after each
        // color change, keeping the value from setAlpha.
        int alpha = paint.getAlpha();
        paint.setColor(
                ApplicationDelegate.getContext().getResources().getColor(android.R.color.darker_gray));
        paint.setAlpha(alpha);
        // draw the background for the circle icon
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        //set text properties
        paint.setStrokeWidth(3);
        // Text size is fixed at 12 dp whatever the circle width.
        paint.setTextSize(UIDevice.dip2px(ApplicationDelegate.getContext(), 12.0f));
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextAlign(Paint.Align.CENTER);
        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the span between the font's top and bottom vertically; for width 100, top -20
        // and bottom 5 this gives (100 - 5 - 20) / 2 = 37, minus -20, so the baseline is 57.
        int baseline = (width - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Positions come from width alone, measured from the canvas origin.
        canvas.drawText(text, width / 2, baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent, because pixels outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
