package com.alritro.nest.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 取文件扩展名(不含"."), 没有扩展名时返回空串
	 */
	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		if (dot <= slash || dot == path.length() - 1) {
			return "";
		}
		return path.substring(dot + 1);
	}

	/** 删除文件 */
	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/** 删除目录 dir 下名为 name 的文件 */
	public static boolean delete(String dir, String name) {
		return new File(dir, name).delete();
	}

	/** 文件路径对应的 Uri: the app's FileProvider's content Uri, which the camera and the cropper may be granted */
	public static Uri getUriFromFile(Context context, String path) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
	}
}
