/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits, or null for
 * null input.
 */
package com.alritro.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具: 返回32位小写十六进制字符串
 */
public class MD5 {

	public static String MD5Hashing(String source) {
		if (source == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking maps each signed byte to 0 to 255, for example -1 to 255, which prints
				// as "ff".
				int v = b & 0xff;
				// Pads values below 16, so 10 becomes "0a" and the result always has two digits
				// per byte.
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5 and UTF-8, so these checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
