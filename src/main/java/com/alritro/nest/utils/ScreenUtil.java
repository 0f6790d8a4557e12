/*
 * Returns the default display's width and height in pixels as a two-element array, width first,
 * using the deprecated Display getters.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {

	/**
	 * 
	* @MethodName: getScreenSize
	* @Description: 获取屏幕大小
	* @param context 上下文对象
	* @return 宽：高，数组
	* @ReturnType int[]
	 */
	@SuppressWarnings("deprecation")
	public static int[] getScreenSize(Context context) {

		int[] screenSize = new int[2];

		WindowManager wm = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		screenSize[0] = display.getWidth();
		screenSize[1] = display.getHeight();
		
		return screenSize;
	}
}
