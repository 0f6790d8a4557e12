/*
 * Resolves a layout name to its resource id in the app's own package, throwing
 * NSMeapNoSuchNameLayoutException when nothing is found.
 */
package com.alritro.meap.core.util.layoutloader;

import android.content.Context;

import com.alritro.meap.core.exception.NSMeapNoSuchNameLayoutException;

/**
 * 按名称在应用资源中查找布局
 */
public class NSMeapLayoutLoader implements NSMeapILayoutLoader {

	private final Context context;

	public NSMeapLayoutLoader(Context context) {
		this.context = context;
	}

	@Override
	public int getLayoutID(String layoutName) throws NSMeapNoSuchNameLayoutException {
		// getIdentifier returns 0 for an unknown name, and a null or empty name is treated the
		// same way.
		int id = layoutName == null || layoutName.length() == 0 ? 0
				: context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
		if (id == 0) {
			throw new NSMeapNoSuchNameLayoutException("没有名为" + layoutName + "的布局");
		}
		return id;
	}
}
