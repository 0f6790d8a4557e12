package com.alritro.meap.core.util.device;

import android.content.Context;

/**
 * dp 与 px 换算工具类
 */
public class DensityUtil {

	/**
	 * dp 转为 px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
