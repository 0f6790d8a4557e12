package com.alritro.meap.widget.wheel;

//滚轮滚动监听接口
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	
	//wheel：状态改变的滚轮控件，oldValue：scroll的当前项，newValue:scroll滚轮控件滚到的新项，

	void onChanged(WheelView wheel, int oldValue, int newValue);	

}
