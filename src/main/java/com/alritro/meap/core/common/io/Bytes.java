/*
 * Hex-encodes bytes one nibble at a time: 0x0A becomes "0a" and -1 becomes "ff", so the output is
 * always twice the input length.
 */
package com.alritro.meap.core.common.io;

/**
 * 字节数组工具
 */
public class Bytes {

	/** 字节数组转为小写十六进制串，每字节两位 */
	public static String bytes2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
