package com.alritro.meap.widget.wheel;

/**
 * Wheel adapter interface
 */
//Wheel适配器接口
public interface WheelAdapter {
	/**
	 * Returns count of wheel items
	 * @return the count of wheel items
	 */
	 //获取wheelitems的数量
	public int getItemsCount();
	
	/**
	 * Returns wheel item by index
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	 //通过索引获取wheel item的text或者null
	public String getItem(int index);
	
	/**
	 * @return the maximum length of items
	 */
	 //获取wheel item的最大长度
	public int getMaximumLength();
}
