/*
 * Converts dp to pixels by screen density, adding 0.5 to round: 10 dp at density 1.5 gives 15 px.
 */
package com.alritro.nest.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreanDPUtil {

	/**
	 * dp 转 px
	 */
	public static int convertDpToPixel(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
