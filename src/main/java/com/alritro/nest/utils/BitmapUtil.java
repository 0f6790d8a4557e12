/*
 * Bitmap helpers: encoding a bitmap as PNG bytes and drawing a copy with rounded corners. Both
 * return null for a null input.
 */
package com.alritro.nest.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * 位图工具: 转字节数组、圆角处理
 */
public class BitmapUtil {

	/**
	 * 位图按 PNG 压缩为字节数组, needRecycle 为 true 时回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compress has written all bytes, so the returned array stays
		// valid while the source bitmap can no longer be drawn.
		if (needRecycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 生成圆角位图(圆角半径为短边的 1/8), 传入 null 时返回 null
	 */
	public static Bitmap toRoundCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A 200x120 bitmap gets a radius of 120 / 8 = 15 px.
		float radius = Math.min(width, height) / 8f;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source only where the rounded rectangle was drawn, so the corners
		// outside it stay transparent from the drawARGB clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
