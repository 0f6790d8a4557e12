/*
 * Computes MD5 digests: of a string's UTF-8 bytes as 32 lowercase hex characters, and of a
 * stream's remaining bytes as the raw 16-byte array.
 */
package com.alritro.meap.core.util.secert;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：返回 32 位小写十六进制串
 */
public class MD5 {

	public static String MD5Hashing(String source) {
		// A null source yields null rather than a hash.
		if (source == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first; masking with 0xf drops sign
				// extension, so byte 0xA5 becomes "a5".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to support MD5 and UTF-8, so these checked exceptions
			// are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 流内容的 MD5 摘要（读到流尾，不关闭流）
	 */
	public static byte[] md5(InputStream in) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			// Reads until end of stream; the caller keeps ownership of the stream and closes it.
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
