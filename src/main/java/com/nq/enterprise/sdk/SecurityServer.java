package com.nq.enterprise.sdk;

/**
 * Decrypt ,encrypt data of the server.
 */

public class SecurityServer {

	/**
	 * Every operation delegates to this module. It is set only in the constructor.
	 */
	private SecureModule mSecureModuleImpl = null;

	/**
	 * Instances are obtained through getInstance.
	 */
	protected SecurityServer(SecureModule instance) {
		mSecureModuleImpl = instance;
	}

	/**
	 * Default selection, the same as getInstance with a null name.
	 */
	protected final static SecurityServer getInstance() {
		return getSecurityMode(null);
	}

	protected final static SecurityServer getInstance(String modName) {
		return getSecurityMode(modName);
	}

	/**
	 * Each call builds a new server around a new Aes module, whatever modName is. Instances are
	 * never cached or shared between callers.
	 */
	private synchronized static SecurityServer getSecurityMode(String modName) {
		SecureModule secureModuleImpl;
		if (modName == null) {
			secureModuleImpl = new Aes();
		} else {
			secureModuleImpl = new Aes();
		}
		SecurityServer server = new SecurityServer(secureModuleImpl);
		return server;
	}

	/**
	 * encrypt a string.
	 */
	public String encryptString(String txt) {
		return mSecureModuleImpl.encryptString(txt);
	}

	/**
	 * decrypt a encrypted string.
	 */
	public String decryptString(String txt) {
		return mSecureModuleImpl.decryptString(txt);
	}

	/**
	 * encrypt a byte array.
	 */
	public byte[] encryptBytes(byte[] plainBytes) {
		return mSecureModuleImpl.encryptBytes(plainBytes);
	}

	/**
	 * decrypt a encrypted byte array.
	 */
	public byte[] decryptBytes(byte[] encryptBytes) {
		return mSecureModuleImpl.decryptBytes(encryptBytes);
	}

	/**
	 * encrypt a file.
	 */
	public int encryptFile(String srcFullFilePath, String dstFullFilePath) {
		return mSecureModuleImpl
				.encryptFile(srcFullFilePath, dstFullFilePath);
	}

	/**
	 * decrypt a encrypted file.
	 */
	public int decryptFile(String srcFullFilePath, String dstFullFilePath) {
		return mSecureModuleImpl
				.decryptFile(srcFullFilePath, dstFullFilePath);
	}
}
