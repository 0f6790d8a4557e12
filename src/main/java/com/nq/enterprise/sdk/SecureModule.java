package com.nq.enterprise.sdk;

/**
 * The interface of the algorithm,The default implementation class is AES
 */
abstract class SecureModule {
	/**
	 * Protected, so modules are created only within the package or by subclasses. SecurityServer
	 * chooses the implementation.
	 */
	protected SecureModule() {
		
	}

	/**
	 * encrypt a string.
	 */
	public abstract String encryptString(String txt);

	/**
	 * decrypt a encrypted string.
	 */
	public abstract String decryptString(String txt);

	/**
	 * encrypt a byte array.
	 */
	public abstract byte[] encryptBytes(byte[] plainBytes);

	/**
	 * decrypt a encrypted byte array.
	 */
	public abstract byte[] decryptBytes(byte[] encryptBytes);

	/**
	 * encrypt a file.
	 */
	public abstract int encryptFile(String srcFullFilePath, String dstFullFilePath);

	/**
	 * decrypt a encrypted file.
	 */
	public abstract int decryptFile(String srcFullFilePath, String dstFullFilePath);

	/**
	 * Passphrase that Aes passes to initCrypto before every encrypt or decrypt operation.
	 */
	protected String getPd() {
		String pd = "ENCRYPTION_KEY_PLACEHOLDER";
		return pd;
	}

	private String getPasscode() {
		return AppBridge.passcodeString;
	}
}
