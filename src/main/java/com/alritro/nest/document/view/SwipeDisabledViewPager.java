/*
 * ViewPager that ignores touch unless setSwipeEnabled(true) has been called, so by default pages
 * change only through code. Both touch hooks short-circuit to false while swiping is off, so
 * ViewPager's own handling never sees the event. Once swiping is enabled, events go back to the
 * normal ViewPager path.
 */
package com.alritro.nest.document.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动切换的 ViewPager，只能通过 setCurrentItem 切换页面
 */
public class SwipeDisabledViewPager extends ViewPager {

	private boolean swipeEnabled = false;

	public SwipeDisabledViewPager(Context context) {
		super(context);
	}

	public SwipeDisabledViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onTouchEvent(ev);
	}
}
