package com.alritro.meap.core.common.utils;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * 读取文本
 */
public class IOUtils {

	/**
	 * 读出全部文本(按行，以换行连接)，读完关闭
	 */
	public static String read(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
