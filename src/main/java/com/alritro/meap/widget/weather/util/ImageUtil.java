/*
 * Turns an icon file name into a drawable resource id.
 */
package com.alritro.meap.widget.weather.util;

import android.content.Context;

/**
 * 
 * 静态工具方法类
 *
 */
public class ImageUtil {

	/**
	 * 图片解析
	 * @param context
	 * @param strIcon 图片文件名
	 * @return int 图片解析后返回的id编号，strIcon为null时返回-1
	 */
	public static int parseIcon(Context context, String strIcon) {

		// Null gives -1 and a name without a dot gives 0; otherwise the part before the first dot
		// gets an a_ prefix, so "1.gif" looks up drawable "a_1", and an unknown name gives 0.
		if (strIcon == null) {
			return -1;
		}

		try {
			if (strIcon.contains(".")) {
				strIcon = strIcon.substring(0, strIcon.indexOf("."));
				return context.getResources().getIdentifier("a_" + strIcon, "drawable",
						context.getPackageName());
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

}
