/*
 * Static file helpers built on java.io: suffix and extension checks, recursive copy and delete,
 * stream and text writes, opening a file in another app, and reading one key from a properties
 * file. copyFile wraps copyDirectory, and delete(File) wraps delete(List), which recurses back
 * into delete(File) for folder contents.
 */
package com.alritro.meap.core.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.alritro.meap.core.common.utils.DataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件操作工具类：后缀判断、复制、删除与调用第三方程序打开文件
 */
public class NSMeapFileUtil {

	/**
	 * 文件名是否以数组中的某个后缀结尾，不区分大小写
	 */
	public static boolean checkEndWithStringArray(String fileName, String[] fileEndings) {
		if (fileName == null || fileEndings == null) {
			return false;
		}
		// Both sides are lowercased and compared as plain suffixes, so "A.PDF" matches ".pdf";
		// include the dot in an ending if it must match an extension only.
		String name = fileName.toLowerCase();
		for (String ending : fileEndings) {
			if (ending != null && name.endsWith(ending.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 取扩展名(不含点)，没有扩展名时返回空字符串，例如 "a/b.PDF" 得到 "PDF"
	 */
	public static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = getFileName(fileName);
		int dot = name.lastIndexOf('.');
		// Only the last dot counts: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and
		// "README" gives an empty string.
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	/**
	 * 取路径中的文件名，例如 "/sd/x/a.zip" 得到 "a.zip"
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		return new File(path).getName();
	}

	/**
	 * 复制文件或文件夹。源为文件时：目标是已存在的文件夹则复制到其中同名文件，否则复制为目标文件；
	 * 源为文件夹时递归复制其内容到目标文件夹
	 */
	public static void copyDirectory(File src, File dest) throws IOException {
		// Folders recurse child by child into a same-named path under dest; only files reach the
		// byte copy below.
		if (src.isDirectory()) {
			if (!dest.exists()) {
				dest.mkdirs();
			}
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					copyDirectory(child, new File(dest, child.getName()));
				}
			}
		} else {
			// Example: copying a.txt to an existing folder /d writes /d/a.txt, while copying it to
			// /d/b.txt writes b.txt.
			File target = dest.isDirectory() ? new File(dest, src.getName()) : dest;
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// The input is opened before the try, and the finally block closes it even when
			// opening the output fails.
			InputStream in = new FileInputStream(src);
			OutputStream out = null;
			try {
				out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
		}
	}

	/** 复制单个文件, 规则同 copyDirectory; 失败时返回 false */
	public static boolean copyFile(File src, File dest) {
		try {
			// An IOException is printed and turned into false, so nothing is thrown to the caller.
			copyDirectory(src, dest);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 把输入流写入文件(覆盖), 写完关闭流 */
	public static void saveInputStream(InputStream in, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The caller's input stream is closed here as well, even when writing fails.
			out.close();
			in.close();
		}
	}

	/**
	 * 删除一个文件或者文件夹(连同其中的文件)
	 */
	public static boolean delete(File file) {
		return delete(DataUtil.getList(new File[] { file }));
	}

	/**
	 * 删除文件或文件夹列表；遇到不存在的项返回false，其前的项已被删除
	 */
	public static boolean delete(List<File> files) {
		for (File file : files) {
			// A missing item stops the loop at once and returns false, leaving the items after it
			// untouched.
			if (!file.exists()) {
				return false;
			}
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						// The result of deleting each child is not checked.
						delete(child);
					}
				}
			}
			// The result of File.delete is not checked, so true only means every listed item
			// existed.
			file.delete();
		}
		return true;
	}

	/**
	 * 按扩展名对应的MIME类型调用第三方程序打开文件；文件不存在或没有可打开的程序时返回false
	 */
	public static boolean openFile(Context context, String filePath) {
		if (context == null || filePath == null) {
			return false;
		}
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			return false;
		}
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				getExtension(filePath).toLowerCase());
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Returning false when no activity matches avoids the exception; the catch below still
		// covers a handler that disappears in between.
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			return false;
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * 删除文件夹中的所有内容，保留文件夹本身
	 */
	public static void deleteChildren(File dir) {
		// listFiles returns null when dir is not a folder or cannot be read, and then nothing is
		// deleted.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
	}

	/**
	 * 以指定编码写入文本(覆盖)
	 */
	public static void writeFile(File file, String content, String charset) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException.
			out.write(content.getBytes(charset));
		} finally {
			out.close();
		}
	}

	/**
	 * 读取文件中 properties 的某个键，文件或键不存在时返回null
	 */
	public static Object getValueFromFileKey(Context context, String path, String key) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			// Any read or parse failure gives null, the same result as a missing file or key.
			return readProperty(new FileInputStream(file), key);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 读取 assets 中 properties 的某个键，文件或键不存在时返回null
	 */
	public static Object getValueFromAssetsKey(Context context, String path, String key) {
		try {
			return readProperty(context.getAssets().open(path), key);
		} catch (IOException e) {
			return null;
		}
	}

	private static Object readProperty(InputStream in, String key) throws IOException {
		try {
			java.util.Properties properties = new java.util.Properties();
			properties.load(in);
			return properties.getProperty(key);
		} finally {
			// The stream is closed even when loading the properties fails.
			in.close();
		}
	}

	/**
	 * 文件的扩展名(不含点)
	 */
	public static String getExtension(File file) {
		return getExtension(file.getName());
	}
}
