/*
 * Extends FrameLayout to turn touch input into pinch-zoom, rotation, scroll, double-tap and
 * single-tap gestures and hand each one to an ordered list of layers. handleTouchEvent feeds only
 * the scale and rotation detectors. A subclass must call detectGeneralGesture itself to get scroll
 * and tap gestures. For scaling, rotation, scroll and taps, layers are tried in list order and the
 * first one returning true consumes the gesture; the start and end of a pinch go to every layer. A
 * running scale is kept and is replaced by a BackgroundLayer's mScale whenever that layer handles
 * a scale step or a double tap.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

public abstract class PageViewBase extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {

    /**
     * In edit mode, double taps skip every BackgroundLayer, so they cannot zoom the page.
     */
    protected boolean                   mEditMode             = false;
    /**
     * List order is priority order: earlier layers get each gesture first and can stop later ones
     * from seeing it.
     */
    protected List<ILayer>              mLayers               = new ArrayList<>();
    protected boolean                   mScaleGestureEnabled  = true;
    protected boolean                   mRotateGestureEnabled = true;

    private ScaleGestureDetector        scaleDetector;
    private RotationGestureDetector     rotationDetector;
    private GestureDetector             gestureDetector;
    /**
     * The accumulated zoom starts at 1.0 and is multiplied by each pinch step's factor.
     */
    private float                       scale                 = 1.0f;

    public PageViewBase(Context context) {
        super(context);

        init();
    }

    public PageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageViewBase(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Every constructor calls this. An override in a subclass runs before that subclass's own
     * field initialisers, so it must not rely on them.
     */
    protected void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        gestureDetector = new GestureDetector(getContext(), new GeneralGestureListener());
    }

    /**
     * Always returns true and does not detect scroll or taps; those need detectGeneralGesture.
     */
    public boolean handleTouchEvent(final MotionEvent event) {
        if (mScaleGestureEnabled) {
            scaleDetector.onTouchEvent(event);
        }

        if (mRotateGestureEnabled) {
            rotationDetector.onTouchEvent(event);
        }


        return true;
    }

    /**
     * A handy method could be used to detect general gesture. Please invoke
     * it in onTouchEvent() of subclass, it will help detect scroll/doubleTap
     * gestures.
     *
     * @param event
     */
    protected void detectGeneralGesture(MotionEvent event) {
        // Skipped while a pinch is in progress so the same two-finger motion is not also read as a
        // scroll.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // The factor is applied to the running value: starting at 1.0, a step of 1.1 gives 1.1,
        // and a following step of 0.9 gives 0.99.
        scale = scale * scaleGestureDetector.getScaleFactor();
        boolean ret = true;
        for (ILayer attr : mLayers) {
            ret = attr.scaleTo(scale, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleDetector.getScaleFactor());
            if (ret) {
                // When a BackgroundLayer accepts a step, its own positive mScale replaces the
                // product, so the next step multiplies from the layer's actual value.
                if (attr instanceof BackgroundLayer) {
                    if (((BackgroundLayer)attr).mScale > 0) {
                        scale = ((BackgroundLayer)attr).mScale;
                    }
                }
                // Only the first layer that accepts the step applies it; later layers never see
                // it.
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Every layer hears the start of a pinch, whichever layer ends up taking the steps.
        for (ILayer attr : mLayers) {
            attr.onScaleBegin();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        for (ILayer attr : mLayers) {
            attr.onScaleEnd();
        }
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        for (ILayer attr : mLayers) {
            // The angle is truncated to whole degrees before it reaches the first layer that
            // accepts it.
            boolean ret = attr.rotate((int) rotationDetector.getAngle());
            if (ret) break;
        }
    }

    private class GeneralGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            for (ILayer attr : mLayers) {
                // GestureDetector gives the distance as the previous position minus the current
                // one, so negating it gives movement in the direction the finger travels.
                boolean ret = attr.scrollBy(-distanceX, -distanceY);
                if (ret) break;
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            for (ILayer attr : mLayers) {
                if (mEditMode && attr instanceof BackgroundLayer) {
                    continue;
                }

                boolean ret = attr.doubleTap(e.getX(), e.getY());
                if (ret) {
                    if (attr instanceof BackgroundLayer) {
                        // As with scaling, a BackgroundLayer that zoomed on double tap gives its
                        // positive mScale back as the running scale, so the next pinch starts from
                        // that value.
                        if (((BackgroundLayer)attr).mScale > 0) {
                            scale = ((BackgroundLayer)attr).mScale;
                        }
                    }
                    break;
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (ILayer attr : mLayers) {
                // GestureDetector confirms a single tap only after the double-tap timeout passes
                // without a second tap, so a double tap never reaches this method.
                boolean ret = attr.onSingleTapConfirmed(e.getX(), e.getY());
                if (ret) break;
            }

            return true;
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }
}
