/*
 * A Picasso transformation that draws a 2-pixel grey frame on a mutable ARGB_8888 copy of the
 * bitmap, recycling the source when the copy is a new object.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Draws a thin grey border around a thumbnail.
 */
public class BitmapBorderTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (result != source) {
            source.recycle();
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xFFBDBDBD);
        // The 2-pixel stroke is centred on edges 1 pixel inside the bitmap, so it covers the outer
        // two rows and columns.
        new Canvas(result).drawRect(1, 1, result.getWidth() - 1, result.getHeight() - 1, paint);
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell results with this border apart in its cache.
        return "border";
    }
}
