/*
 * Wraps the cryptJni native library, which is loaded when the class is first initialised.
 * initCrypto keeps the handle from initAesCBC in mSN, and encrypt, decrypt and closeAesCBC pass
 * that handle back. Calls must therefore run in the order init, then operations, then close. The
 * file methods take no handle.
 */
package com.nq.enterprise.sdk;

/**
 * use native JNI code to do the encrypt/decrypt.
 */
class SecLayers {
	public static final int SDK_RET_NO_ERROR = 0;

	private int mSN = 0;

	private native int initAesCBC(String pd);

	private native byte[] encryptAesCBC(byte[] data, int len, int sn);

	private native byte[] decryptAesCBC(byte[] data, int len, int sn);

	private native void closeAesCBC(int sn);

	private native int encryptoFile(String plainFile, String encryptoFile);

	private native int decryptoFile(String plainFile, String encryptoFile);

	static {
		System.loadLibrary("cryptJni");
	}

	public SecLayers() {
		super();
	}

	public int initCrypto(String pd) {
		mSN = this.initAesCBC(pd);
		// Always reports SDK_RET_NO_ERROR; the native result is kept only as the handle.
		return SDK_RET_NO_ERROR;
	}

	public byte[] encrypt(byte[] plainText) {
		return this.encryptAesCBC(plainText, plainText.length, mSN);
	}

	public byte[] decrypt(byte[] encryptTxt) {
		return this.decryptAesCBC(encryptTxt, encryptTxt.length, mSN);
	}

	public void closeAesCBC() {
		this.closeAesCBC(mSN);
		// Resetting to 0 stops later calls from reusing a closed handle value.
		mSN = 0;
	}

	public int fileEncrypt(String srcFullFilePath, String dstFullFilePath) {
		return encryptoFile(srcFullFilePath, dstFullFilePath);
	}

	public int fileDecrypt(String srcFullFilePath, String dstFullFilePath) {
		return decryptoFile(srcFullFilePath, dstFullFilePath);
	}
}
