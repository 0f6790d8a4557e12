/*
 * Finds the root directory of a removable, mounted storage volume among the app's external files
 * directories, and falls back to the primary external storage path. A lazily created singleton
 * keeps the result in extraPath. Until init has run, getExtraPath returns null and
 * setExtraSDCardListener does not call back. The listener is called only when it is set, never
 * when init later changes the path.
 */
package com.alritro.nest.document.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 外置SD卡路径查询：找不到可移除的外置存储时返回内置存储路径
 */
public class SdCardUtil {

	private static SdCardUtil instance;

	private String extraPath;
	private ExtraSDCardListener listener;

	/** 外置SD卡路径回调 */
	public interface ExtraSDCardListener {
		void getExtraPath(String path);
	}

	private SdCardUtil() {
	}

	public static synchronized SdCardUtil getInstance() {
		if (instance == null) {
			instance = new SdCardUtil();
		}
		return instance;
	}

	/**
	 * 查找外置SD卡：在应用的各个外部存储目录中找可移除的那个，取其存储根目录
	 */
	public void init(Context context) {
		extraPath = Environment.getExternalStorageDirectory().getPath();
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			if (dir == null) {
				continue;
			}
			try {
				if (Environment.isExternalStorageRemovable(dir)
						&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
					String path = dir.getAbsolutePath();
					int index = path.indexOf("/Android/data");
					// Cuts off the app-specific part, so /storage/sd1/Android/data/p/files gives
					// /storage/sd1; when the marker is absent (-1) or at index 0, the whole path
					// is kept.
					extraPath = index > 0 ? path.substring(0, index) : path;
					return;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置回调，并立即回调当前查到的路径
	 */
	public void setExtraSDCardListener(ExtraSDCardListener listener) {
		this.listener = listener;
		if (listener != null && extraPath != null) {
			listener.getExtraPath(extraPath);
		}
	}

	public String getExtraPath() {
		return extraPath;
	}
}
