package com.alritro.nest.utils;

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
}
