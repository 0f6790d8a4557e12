/*
 * Encrypts and decrypts strings, byte arrays and files through the native SecLayers wrapper. Each
 * byte or file call creates its own SecLayers, starts it with the key string from getPd, runs one
 * operation and then closes it, so no native handle is shared between calls. The string methods
 * wrap the byte methods, Base64-encoding ciphertext on the way out and decoding it on the way in.
 * Failures are logged and returned as null for strings and bytes, or -1 for files.
 */
package com.nq.enterprise.sdk;

import com.nq.enterprise.sdk.util.NQLog;
import com.nq.enterprise.sdk.util.NqBase64Util;

import java.io.UnsupportedEncodingException;

/**
 * The AES encrypt/decrypt, done with AES-CBC in the native layer.
 */
class Aes extends SecureModule {

	private static String TAG = "Aes";
	@Override
	public String encryptString(String origTxt) {
		String encryTxt = null;

		if (origTxt == null) {
			return encryTxt;
		}

		try {
			byte[] tmpEncryTxt = encryptBytes(origTxt.getBytes());
			// A null native result falls through to the final return, so the caller gets null
			// rather than an empty string.
			if (tmpEncryTxt != null) {
				String newString = new String(
						NqBase64Util.encodeBase64(tmpEncryTxt));
				return newString;
			}
		} catch (Exception e) {
			NQLog.d(TAG, e.toString());
		}
		return encryTxt;
	}

	@Override
	public String decryptString(String encryTxt) {
		String decryTxt = null;
		if (encryTxt == null) {
			return decryTxt;
		}
		try {
			byte[] encryBytes = NqBase64Util.decodeBase64(encryTxt
					.getBytes());
			// Any failure inside decryptBytes is already logged there and comes back as null, so
			// only the charset exception needs catching here.
			byte[] tmpDecryTxt = decryptBytes(encryBytes);
			if (tmpDecryTxt != null) {
				decryTxt = new String(tmpDecryTxt, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			NQLog.d(TAG, e.toString());
		}
		return decryTxt;
	}

	@Override
	public byte[] encryptBytes(byte[] origBytes) {
		byte[] encryptBytes = null;
		if (origBytes == null) {
			return encryptBytes;
		}
		try {
			String pd = getPd();
			SecLayers layersJni = new SecLayers();
			// initCrypto must run before encrypt, because it stores the native handle that encrypt
			// passes back.
			layersJni.initCrypto(pd);
			encryptBytes = layersJni.encrypt(origBytes);
			layersJni.closeAesCBC();
		} catch (Exception e) {
			NQLog.d(TAG, e.toString());
		}
		return encryptBytes;
	}

	@Override
	public byte[] decryptBytes(byte[] encryBytes) {
		byte[] decryptBytes = null;
		if (encryBytes == null) {
			return decryptBytes;
		}
		try {
			String pd = getPd();
			SecLayers layersJni = new SecLayers();
			layersJni.initCrypto(pd);
			decryptBytes = layersJni.decrypt(encryBytes);
			layersJni.closeAesCBC();
		} catch (Exception e) {
			NQLog.d(TAG, e.toString());
		}
		return decryptBytes;
	}

	@Override
	public int encryptFile(String srcFullFilePath, String dstFullFilePath) {
		// Stays -1 if the source path is null or the native call throws; otherwise the native
		// result code is passed through unchanged.
		int encResult = -1;
		if (srcFullFilePath == null) {
			return encResult;
		}
		try {
			String pd = getPd();
			SecLayers layersJni = new SecLayers();
			layersJni.initCrypto(pd);
			encResult = layersJni.fileEncrypt(srcFullFilePath,
					dstFullFilePath);
			layersJni.closeAesCBC();
		} catch (Exception e) {
			NQLog.d(TAG, e.toString());
		}
		return encResult;
	}

	@Override
	public int decryptFile(String srcFullFilePath, String dstFullFilePath) {
		int decResult = -1;
		if (srcFullFilePath == null) {
			return decResult;
		}
		try {
			String pd = getPd();
			SecLayers layersJni = new SecLayers();
			layersJni.initCrypto(pd);
			decResult = layersJni.fileDecrypt(srcFullFilePath,
					dstFullFilePath);
			layersJni.closeAesCBC();
		} catch (Exception e) {
			NQLog.d(TAG, e.toString());
		}
		return decResult;
	}

}
