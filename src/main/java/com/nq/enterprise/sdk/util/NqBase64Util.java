package com.nq.enterprise.sdk.util;

import android.util.Base64;

/** Base64 text (standard alphabet, one line) of the security SDK's cipher bytes. */
public class NqBase64Util {

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
