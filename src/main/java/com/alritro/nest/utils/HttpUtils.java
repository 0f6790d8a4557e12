/*
 * Opens a GET connection with a 10 s connect timeout and a 20 s read timeout, and returns the body
 * stream only for a 200 response.
 */
package com.alritro.nest.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 工具
 */
public class HttpUtils {

	/**
	 * GET 请求得到响应输入流, 失败时返回 null
	 */
	public static InputStream getStreamFromURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setDoInput(true);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The connection stays open so the caller can read the returned stream; the caller
				// must close it.
				return connection.getInputStream();
			}
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
