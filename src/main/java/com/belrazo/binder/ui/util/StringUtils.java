/*
 * Null-tolerant string helpers: emptiness and equality go to Android's TextUtils, and avoidNull
 * turns null into an empty string.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * String helpers of the chat screens.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static String avoidNull(String s) {
        return s == null ? "" : s;
    }
}
