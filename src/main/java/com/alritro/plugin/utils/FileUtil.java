/*
 * Reads a whole file, named by path or File, or an InputStream, into a String decoded as UTF-8.
 * Every overload ends in inputStream2String, which closes the stream.
 */
package com.alritro.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 插件模块的文件读取工具：按 UTF-8 把文件或输入流读成字符串
 */
public class FileUtil {

	public static String readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	public static String readFile(File file) throws IOException {
		// A missing file throws FileNotFoundException here, before any stream is opened.
		return inputStream2String(new FileInputStream(file));
	}

	/**
	 * 读完后关闭输入流
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding once after the loop keeps a multi-byte character that is split across two
			// 4096-byte reads intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
