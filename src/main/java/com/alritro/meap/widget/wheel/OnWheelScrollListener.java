package com.alritro.meap.widget.wheel;

//滚轮滚动时监听接口
public interface OnWheelScrollListener {
	/**
	 * Callback method when scrolling begins
	 * @param wheel the wheel view	 
	 */

	//当滚动时监听的方法，传递的参数为滚动的scrollview
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method when scrolling ends
	 * @param wheel the wheel view	 
	 */
	void onScrollingFinished(WheelView wheel);
}
