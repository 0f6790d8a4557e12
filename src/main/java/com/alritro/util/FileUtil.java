/*
 * Deletes a file or a directory tree, reads a file in a chosen charset, takes the name part of a
 * path and tests for existence. Each method is static.
 */
package com.alritro.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作工具
 */
public class FileUtil {

	/**
	 * 递归删除文件或目录
	 */
	public static void RecursionDeleteFile(File file) {
		// A null or missing file is a no-op, which also ends the recursion on entries already
		// gone.
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// File.delete fails on a non-empty directory, so the children are removed first.
			// listFiles returns null on an I/O error, and then the loop is skipped.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 按指定编码读取整个文件
	 */
	public static String readFile(String path, String charset) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// The bytes are decoded once, after the full read. An unknown charset name throws
			// UnsupportedEncodingException.
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	/**
	 * 取路径中的文件名
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Splits on the platform separator: "a/b.txt" gives "b.txt", "b.txt" stays whole, and "a/"
		// gives "".
		int index = path.lastIndexOf(File.separatorChar);
		return index >= 0 ? path.substring(index + 1) : path;
	}

	/** Whether there is a file or folder at the path. */
	public static boolean exists(String path) {
		// A null path gives false.
		return path != null && new File(path).exists();
	}
}
