/*
 * Maps file names and urls to MIME types and suffixes. getFileType tests the lowercased name
 * against a fixed suffix list and defaults to text/html. The nested enum pairs six suffixes with
 * MIME types. It turns a url into a suffix by guessing the url's MIME type with URLConnection and
 * taking the first constant with that type.
 */
package com.jn.jsbridge.file;

import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapLogger;

import java.net.URLConnection;

/**
 * 文件类型工具类
 * 
 * 
 */
public class FileTypeUtils {

	public static String getFileType(String filename) {
		String type = "";
		if (filename.toLowerCase().endsWith(".jpg")) {
			NSMeapLogger.i("error-->", "Resources is not exist");
			type = "image/jpg";
		} else if (filename.toLowerCase().endsWith(".png")) {
			type = "image/png";
		} else if (filename.toLowerCase().endsWith(".jpeg")) {
			type = "image/jpeg";
		} else if (filename.toLowerCase().endsWith(".gif")) {
			type = "image/gif";
		} else if (filename.toLowerCase().endsWith(".bmp")) {
			type = "image/bmp";
		} else if (filename.toLowerCase().endsWith(".js")) {
			type = "text/javascript";
		} else if (filename.toLowerCase().endsWith(".css")) {
			type = "text/css";
		} else if(filename.toLowerCase().endsWith(".mp4")){
			type="video/mp4";
		}
		else {
			// Any unlisted suffix, including no suffix at all, falls back to text/html.
			type = "text/html";
		}
		return type;
	}


	public enum FileTypeUtil {
		/**
		 * JPG and JPEG share image/jpeg, and the search takes the first match in declaration
		 * order, so a url guessed as image/jpeg maps to ".jpg".
		 */
		PNG(".png", "image/png"), JPG(".jpg", "image/jpeg"), MP4(".mp4", "video/mp4"), JPEG(
				".jpeg", "image/jpeg"), CSS(".css", "text/css"), JS(".js",
				"text/javascript");

		String mSuffix;
		String mMIME;

		FileTypeUtil(String suffix, String mime) {
			mSuffix = suffix;
			mMIME = mime;

		}

		public static String getSuffixFromUrl(String url) {
			String mime = getMIMETypeFromUrl(url);
			String suffix = mimeMapingSuffix(mime);
			return suffix;
		}

		public static String getMIMETypeFromUrl(String url) {
			// An empty or null url yields an empty string. For an unknown name,
			// guessContentTypeFromName can return null, and mimeMapingSuffix then returns "".
			return TextUtils.isEmpty(url) ? "" : URLConnection
					.guessContentTypeFromName(url);
		}

		public static String mimeMapingSuffix(String mime) {
			for (FileTypeUtil fileType : FileTypeUtil.values()) {
				if (fileType.mime().equals(mime))

					return fileType.suffix();
			}
			return "";
		}

		public String mime() {
			return this.mMIME;
		}

		public String suffix() {
			return this.mSuffix;
		}
	}

}
