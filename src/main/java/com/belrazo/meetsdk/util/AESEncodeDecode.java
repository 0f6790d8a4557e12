/*
 * Encrypts text with AES in CBC mode, using a key and initial vector given as strings, after
 * zero-padding the text to whole 16-byte blocks. It decrypts from a hex string. bytesToHex and
 * hexToBytes convert between the cipher's bytes and that hex form.
 */
package com.belrazo.meetsdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a key and an initial vector of 16 characters each; the text is padded with zero
 * bytes to whole blocks (the reader trims them). Encrypted bytes are stored as hex.
 */
public class AESEncodeDecode {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public AESEncodeDecode(String key, String iv) {
        // The UTF-8 byte length counts: the key must come to 16, 24 or 32 bytes and the vector to
        // 16, or cipher init throws.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Rounds up to a multiple of 16: 20 bytes become 32, 16 stay 16, and empty text stays
        // empty.
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(padded);
    }

    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(hexToBytes(hex));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives the unsigned value, so byte -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] hexToBytes(String hex) {
        // Each byte comes from two hex digits; an odd final digit is dropped, and a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
