/*
 * Closes any Closeable without the caller handling failure: a null argument is skipped and an
 * IOException thrown by close is discarded.
 */
package com.alritro.meap.core.net.http.bigio.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流的关闭
 */
public class IOUtils {

	/**
	 * 关闭，忽略null与关闭时的异常
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
