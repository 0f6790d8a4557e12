/*
 * True for null or zero-length text, so callers need no separate null check.
 */
package com.belrazo.isdk.util;

public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
