/*
 * Prepares pictures for use as avatars. getScaledImage shrinks an image file and saves it as a
 * JPEG in the current user's image directory from UcManager. getCircleBitmap cuts an in-memory
 * bitmap into a circle. Scaling runs in two stages: a cheap power-of-two subsample while decoding,
 * then an exact scale so neither side exceeds 300 pixels.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.alritro.UcManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 头像缩放后的最大边长 */
	private static final int MAX_SIZE = 300;

	/**
	 * 将图片等比缩放到不超过 300x300, 以 JPEG 存入当前用户的图片目录, 返回新文件路径; 失败时返回 null
	 */
	public static String getScaledImage(Context context, String srcPath) {
		if (srcPath == null || !new File(srcPath).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first decode only reads the dimensions into options and allocates no pixels.
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Doubles the sample only while both halved sides stay at least 300, so the decoded image
		// is never smaller than needed. For example, 2000x1500 gives sample 4 and decodes at
		// 500x375.
		while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		// Continuing the example, scale is min(1, 0.6, 0.8) = 0.6, which gives 300x225. Images
		// already within 300x300 keep a scale of 1 and are not copied.
		float scale = Math.min(1f, Math.min((float) MAX_SIZE / bitmap.getWidth(), (float) MAX_SIZE / bitmap.getHeight()));
		Bitmap scaled = bitmap;
		if (scale < 1f) {
			scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		String name = new File(srcPath).getName();
		int dot = name.lastIndexOf('.');
		String destPath = UcManager.getInstance(context).getTargetImagePath() + File.separator + "scaled_"
				+ (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return destPath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 裁成圆形头像(取中间的正方形) */
	public static Bitmap getCircleBitmap(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offsets center the source so its middle square lands in the circle. SRC_IN keeps
		// only the pixels inside the drawn circle.
		canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
		return out;
	}
}
