/*
 * Language choices stored by SharePreferenceUtil under the user-prefixed mode key; zh_rCN is the
 * default.
 */
package com.alritro.nest.setting.Utils;

public class LanguageUtil {

    public static final String LANGUAGE_MODE_KEY="language_mode_key";
    public static final String LANGUAGE_ZH_RCN="language_zh_rCN";
    public static final String LANGUAGE_ZH_RTW="language_zh_rTW";
    public static final String LANGUAGE_EN="language_en";
}
