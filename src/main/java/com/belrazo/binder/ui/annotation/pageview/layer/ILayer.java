package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Canvas;

/**
 * One layer of a page view, drawn in list order; each gesture answer tells whether the layer took
 * it (PageViewBase then stops handing it on).
 */
public interface ILayer {

    void draw(Canvas canvas);

    boolean scaleTo(float scale, float focusX, float focusY, float factor);

    void onScaleBegin();

    void onScaleEnd();

    boolean rotate(int degrees);

    boolean scrollBy(float dx, float dy);

    boolean doubleTap(float x, float y);

    boolean onSingleTapConfirmed(float x, float y);
}
