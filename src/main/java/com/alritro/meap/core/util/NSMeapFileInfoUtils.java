/*
 * Adds up the size of a file, or of every file under a folder, by recursion.
 */
package com.alritro.meap.core.util;

import java.io.File;

/**
 * 文件信息工具
 */
public class NSMeapFileInfoUtils {

	/**
	 * 文件或文件夹(含其中所有文件)的字节数
	 */
	public static long getFileSize(File file) throws Exception {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles gives null when the folder cannot be read; that folder then adds 0.
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}
}
