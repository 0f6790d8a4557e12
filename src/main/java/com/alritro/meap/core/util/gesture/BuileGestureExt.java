/*
 * Builds a GestureDetector whose fling handler reports the dominant swipe direction to a callback.
 */
package com.alritro.meap.core.util.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 滑动手势：按主要方向回调 0 向左滑、1 向右滑、2 向上滑、3 向下滑
 */
public class BuileGestureExt {

	public interface OnGestureResult {
		void onGestureResult(int direction);
	}

	private static final int MIN_DISTANCE = 50;

	private final Context context;
	private final OnGestureResult onGestureResult;

	public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
		this.context = context;
		this.onGestureResult = onGestureResult;
	}

	public GestureDetector Buile() {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling with a null start event is not consumed.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Horizontal wins ties, and only travel distance in pixels counts, not velocity;
				// example: dx -80, dy 30 gives 0 (left), and dx 20, dy 60 gives 3 (down, since y
				// grows downward).
				if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > MIN_DISTANCE) {
					onGestureResult.onGestureResult(dx < 0 ? 0 : 1);
					return true;
				} else if (Math.abs(dy) > MIN_DISTANCE) {
					onGestureResult.onGestureResult(dy < 0 ? 2 : 3);
					return true;
				}
				return false;
			}
		});
	}
}
