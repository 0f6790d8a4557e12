/*
 * Tracks a two-finger turn: when a second finger lands it notes the angle of the line from the
 * first pointer to the second. On each move while two or more fingers are down, it stores the
 * difference from that start and calls the listener, which reads it through getAngle. Lifting any
 * finger, or a cancel, ends the turn until a second finger lands again.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

import android.view.MotionEvent;

/**
 * Tells the listener when two fingers turn on the page, with the angle turned since they came down.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    private final OnRotationGestureListener listener;
    private float startAngle;
    private float angle;
    private boolean rotating;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a turn; a third finger landing leaves the start
                // angle as it was.
                if (event.getPointerCount() == 2) {
                    startAngle = angleOf(event);
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // Each atan2 angle lies in (-180, 180], so the stored difference lies between
                    // -360 and 360 degrees.
                    angle = angleOf(event) - startAngle;
                    if (listener != null) {
                        listener.OnRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting, even with three down, stops further rotation callbacks.
                rotating = false;
                break;
            default:
                break;
        }
    }

    /**
     * Degrees from pointer 0 to pointer 1, with y growing downward, so a growing angle turns
     * clockwise on screen.
     */
    private static float angleOf(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
