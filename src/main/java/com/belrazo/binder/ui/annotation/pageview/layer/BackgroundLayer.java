/*
 * Holds the page picture, or only a page size, and writes the shared page-to-view matrix. fit()
 * sets a uniform scale and centring whenever the page or view size changes, and the zoom, scroll
 * and double-tap gestures post scaling and translation onto the same matrix. mScale tracks zoom
 * relative to the fitted state so the gestures know their limits. draw paints the bitmap through
 * the matrix, or a white rectangle of the page size when there is no bitmap.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The page's picture (or a white board of the page's size), fitted to the view and zoomed and
 * moved by the gestures. Its matrix maps page points to view points; the drawings share it.
 */
public class BackgroundLayer implements ILayer {

    /**
     * Zoom stops at four times the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    /** The zoom over the fitted page, 1 when it fits. */
    public float mScale = 1f;

    private final Matrix matrix;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private float pageWidth, pageHeight;
    private int viewWidth, viewHeight;

    public BackgroundLayer(Matrix matrix) {
        this.matrix = matrix;
        paint.setColor(Color.WHITE);
    }

    /** Shows the picture turned by the degrees; the zoom stays when keepScale is set. */
    public void setBitmap(Bitmap picture, int degrees, boolean keepScale) {
        // Turning creates a new bitmap; for 90 or 270 degrees its width and height swap, and the
        // page size follows the turned picture.
        if (picture != null && degrees % 360 != 0) {
            Matrix turn = new Matrix();
            turn.setRotate(degrees);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true);
        }
        bitmap = picture;
        // A null picture keeps the old page size, so draw falls back to the white page.
        if (picture != null) {
            setPageSize(picture.getWidth(), picture.getHeight(), keepScale);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPageSize(float width, float height, boolean keepScale) {
        pageWidth = width;
        pageHeight = height;
        if (!keepScale) {
            fit();
        }
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        fit();
    }

    /** Fits the whole page in the view, centred. */
    public void fit() {
        mScale = 1f;
        matrix.reset();
        // Until both sizes are known the matrix stays the identity; setViewSize and setPageSize
        // both refit, so whichever comes last places the page.
        if (pageWidth <= 0 || pageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Example: page 1000x2000 in an 800x1200 view gives s = min(0.8, 0.6) = 0.6, a 600x1200
        // page moved 100 px right and 0 down.
        float s = Math.min(viewWidth / pageWidth, viewHeight / pageHeight);
        matrix.setScale(s, s);
        matrix.postTranslate((viewWidth - pageWidth * s) / 2, (viewHeight - pageHeight * s) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        } else if (pageWidth > 0) {
            RectF page = new RectF(0, 0, pageWidth, pageHeight);
            matrix.mapRect(page);
            canvas.drawRect(page, paint);
        }
    }

    @Override
    public boolean scaleTo(float scale, float focusX, float focusY, float factor) {
        // The request is clamped to 1..4, and reaching 1 refits instead of scaling back, which
        // also removes any panning.
        float to = Math.max(1f, Math.min(MAX_SCALE, scale));
        if (to == 1f) {
            fit();
        } else {
            // The matrix scales by the ratio to the current zoom, e.g. going from 2 to 3 posts 1.5
            // about the focus point.
            float f = to / mScale;
            matrix.postScale(f, f, focusX, focusY);
            mScale = to;
        }
        return true;
    }

    @Override
    public void onScaleBegin() {
    }

    @Override
    public void onScaleEnd() {
    }

    @Override
    public boolean rotate(int degrees) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        // Panning works only while zoomed in; at the fitted size the scroll is refused.
        if (mScale <= 1f) {
            return false;
        }
        matrix.postTranslate(dx, dy);
        return true;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        // A double tap toggles: when zoomed in it refits, when fitted it zooms to 2x about the
        // tapped point.
        return scaleTo(mScale > 1f ? 1f : 2f, x, y, 0);
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }
}
