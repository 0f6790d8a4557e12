/*
 * Universal Image Loader displayer that replaces each loaded bitmap with a circular copy before
 * setting it on the target; toRoundBitmap can also be used on its own.
 */
package com.alritro.nest.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * UIL 圆形图片显示器(用于头像): 取图片居中的正方形裁成圆形, margin 为圆外留白(px)
 */
public class RoundBitmapDisplayer implements BitmapDisplayer {

	protected final int margin;

	public RoundBitmapDisplayer(int margin) {
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(toRoundBitmap(bitmap, margin));
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap, int margin) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifting the shader by the crop offset maps the centered square onto the output. A
		// 300x200 bitmap gives size 200, left 50 and top 0.
		matrix.setTranslate(-left, -top);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float radius = size / 2f - margin;
		// A margin of half the size or more makes the radius 0, so nothing is drawn and the output
		// stays fully transparent.
		canvas.drawCircle(size / 2f, size / 2f, Math.max(radius, 0), paint);
		return output;
	}
}
