/*
 * Process-wide bitmap cache reached through getInstance. Its size budget is counted in bytes
 * rather than entries.
 */
package com.alritro.nest.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 头像内存缓存(LRU, 最多占用进程可用内存的 1/8), key 为头像地址
 */
public class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, Bitmap> mCache;

	private ImageCache() {
		// A 256 MB heap limit gives a budget of 32 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Reports each bitmap's byte count, so a 100x100 ARGB_8888 bitmap counts 40,000
				// bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/** key 为 null 或未缓存时返回 null */
	public Bitmap get(String key) {
		return key == null ? null : mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		// LruCache rejects null keys and values, so such calls are ignored here.
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}
}
