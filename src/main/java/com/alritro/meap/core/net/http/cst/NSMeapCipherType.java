/*
 * Holds the string names of the cipher types: triple DES, none and RSA.
 */
package com.alritro.meap.core.net.http.cst;

/**
 * 加密类型
 */
public class NSMeapCipherType {
    //3DES加密类型
    public static final String CIPHER_DES = "desede";
    //不加密类型
    public static final String CIPHER_DEFAULT = "no";
    public static final String CIPHER_RSA = "rsa";
}
