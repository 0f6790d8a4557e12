/*
 * Exposes an array to the wheel as text via String.valueOf, so a null element shows as "null". An
 * index outside the array returns null.
 */
package com.alritro.meap.widget.wheel;

/**
 * 数组作为滚轮的数据
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}

	@Override
	public int getMaximumLength() {
		// Longest text length; for example {"a", "abc"} gives 3, and an empty array gives 0.
		int max = 0;
		for (T item : items) {
			max = Math.max(max, String.valueOf(item).length());
		}
		return max;
	}
}
