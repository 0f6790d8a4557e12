package com.alritro.meap.widget.image_show;

import android.view.MotionEvent;
import android.view.View;

/**
 * 图片移动 改变ViewState的位置信息
 * 
 */
public class NSMeapImageMoveListener implements View.OnTouchListener {

	public static enum ControlType {
		PAN,
		ZOOM
	}

	/**
	 * 图片状态对象
	 */
	private ShowState mState;

	private float mX;

	private float mY;

	/**
	 * @param state
	 *      状态对象
	 */
	public NSMeapImageMoveListener(ShowState state) {
		mState = state;
	}

	/**
	 * @param state
	 *      状态对象
	 */
	public void setShowState(ShowState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Multi-touch moves are ignored and do not update the last point.
			if (event.getPointerCount() == 1) {
				float x = event.getX();
				float y = event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// just remember the starting point
					mX = x;
					mY = y;
				} else {
					// calculate how much we have moved
					float dx = (x - mX) / v.getWidth();
					float dy = (y - mY) / v.getHeight();

					// set the pan to our current pan minus how much we moved
					mState.setPanX(mState.getPanX() - dx);
					mState.setPanY(mState.getPanY() - dy);
					mState.notifyObservers();

					// remember this point
					mX = x;
					mY = y;
				}
			}
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// continue from a finger that stays down
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(keep);
			mY = event.getY(keep);
			break;
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

}
