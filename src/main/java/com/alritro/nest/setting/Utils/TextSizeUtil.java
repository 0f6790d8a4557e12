/*
 * Text-size mode values; SharePreferenceUtil saves the mode under TEXT_SIZE_MODE_KEY, defaulting
 * to MODE_M.
 */
package com.alritro.nest.setting.Utils;

public class TextSizeUtil {
    public static final String TEXT_SIZE_MODE_KEY = "text_size_mode_key";
    public static final int MODE_S = 1;
    public static final int MODE_M = 2;
    public static final int MODE_L = 3;
    public static final int SIZE=10;
}
