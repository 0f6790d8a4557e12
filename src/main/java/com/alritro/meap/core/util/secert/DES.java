/*
 * Encrypts and decrypts byte arrays and whole files with DES. Every public method builds a fresh
 * Cipher through cipher(), so calls share no state. The file variants stream the source through a
 * CipherInputStream and write the transformed bytes to the destination.
 */
package com.alritro.meap.core.util.secert;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密，密钥取字符串的字节(至少8字节，用前8字节)
 */
public class DES {

	private static final String ALGORITHM = "DES";

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
		// DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
		// when there are fewer, so keys that share those first 8 bytes give the same result.
		SecretKey secretKey = factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		// Only the algorithm name is given, so mode and padding are the provider's defaults; both
		// sides need providers that agree on them.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, secretKey, new SecureRandom());
		return cipher;
	}

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	public static void encryptFile(String key, String srcFile, String destFile) throws Exception {
		crypt(Cipher.ENCRYPT_MODE, key, srcFile, destFile);
	}

	public static void decryptFile(String key, String srcFile, String destFile) throws Exception {
		crypt(Cipher.DECRYPT_MODE, key, srcFile, destFile);
	}

	private static void crypt(int mode, String key, String srcFile, String destFile) throws Exception {
		java.io.File dest = new java.io.File(destFile);
		// A bare file name has no parent, so directory creation is skipped for it.
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		Cipher c = cipher(mode, key);
		InputStream in = new CipherInputStream(new FileInputStream(srcFile), c);
		OutputStream out;
		try {
			out = new FileOutputStream(dest);
		} catch (Exception e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			int len;
			// CipherInputStream produces the final block when the source reaches its end, so this
			// loop alone writes the complete output.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
