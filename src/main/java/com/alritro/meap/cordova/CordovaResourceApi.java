/*
 * Classifies a Uri by scheme and path, then opens it as an asset, a file or a content stream,
 * along with a guessed MIME type. Other schemes, such as http, are unknown and fail with
 * FileNotFoundException. The caller owns the returned stream and must close it.
 */
package com.alritro.meap.cordova;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 容器读页面资源：file、asset(file:///android_asset/)与 content 地址；没有插件改写地址
 */
public class CordovaResourceApi {

	public static final int URI_TYPE_FILE = 0;
	public static final int URI_TYPE_ASSET = 1;
	public static final int URI_TYPE_CONTENT = 2;
	public static final int URI_TYPE_UNKNOWN = -1;

	private static final String ASSET_PREFIX = "/android_asset/";

	private final Context context;

	public CordovaResourceApi(Context context) {
		this.context = context;
	}

	public static int getUriType(Uri uri) {
		String scheme = uri.getScheme();
		if ("content".equals(scheme)) {
			return URI_TYPE_CONTENT;
		}
		if ("file".equals(scheme)) {
			String path = uri.getPath();
			return path != null && path.startsWith(ASSET_PREFIX) ? URI_TYPE_ASSET : URI_TYPE_FILE;
		}
		return URI_TYPE_UNKNOWN;
	}

	/** 插件可改写的地址；这里没有插件改写，原样交回 */
	public Uri remapUri(Uri uri) {
		return uri;
	}

	public OpenForReadResult openForRead(Uri uri, boolean skipThreadCheck) throws IOException {
		InputStream in;
		switch (getUriType(uri)) {
		case URI_TYPE_ASSET:
			in = context.getAssets().open(uri.getPath().substring(ASSET_PREFIX.length()));
			break;
		case URI_TYPE_FILE:
			in = new FileInputStream(new File(uri.getPath()));
			break;
		case URI_TYPE_CONTENT:
			in = context.getContentResolver().openInputStream(uri);
			// The resolver may return null; that case becomes FileNotFoundException.
			if (in == null) {
				throw new FileNotFoundException(uri.toString());
			}
			break;
		default:
			throw new FileNotFoundException("URI not supported: " + uri);
		}
		// Content Uris ask the resolver; others take the type from the extension, so "index.html"
		// gives "text/html" and a name with no known extension gives null.
		String mimeType = getUriType(uri) == URI_TYPE_CONTENT ? context.getContentResolver().getType(uri)
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
		return new OpenForReadResult(in, mimeType);
	}

	public static final class OpenForReadResult {
		public final InputStream inputStream;
		public final String mimeType;

		OpenForReadResult(InputStream inputStream, String mimeType) {
			this.inputStream = inputStream;
			this.mimeType = mimeType;
		}
	}
}
