/*
 * Lazily creates one anti-aliased Paint shared by all callers, so a color or stroke set by one
 * caller is seen by every other.
 */
package com.alritro.meap.widget.paint;

import android.graphics.Paint;

/**
 * 画板共用的画笔
 */
public class NSMeapPaint extends Paint {

	private static NSMeapPaint paint;

	private NSMeapPaint() {
		super(Paint.ANTI_ALIAS_FLAG);
	}

	public static synchronized NSMeapPaint getPaint() {
		if (paint == null) {
			paint = new NSMeapPaint();
		}
		return paint;
	}
}
