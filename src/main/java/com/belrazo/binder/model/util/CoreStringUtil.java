/*
 * Builds a person's display name from first and last name. The order of the parts depends on
 * whether the last name starts with a CJK character. When both parts are empty, it falls back to
 * the display name, then to the email address.
 */
package com.belrazo.binder.model.util;

import org.apache.commons.lang3.StringUtils;

public class CoreStringUtil {
    private CoreStringUtil() {

    }

    /**
     * True for characters in the CJK ideograph blocks and also in CJK punctuation, general
     * punctuation and the half- and full-width forms, so a full-width comma also counts.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    public static String getFullName(String firstName, String lastName, String email, String displayName) {
        if (firstName == null) {
            firstName = "";
        }

        if (lastName == null) {
            lastName = "";
        }

        boolean isChineseName = false;
        if (!StringUtils.isEmpty(lastName)) {
            isChineseName = isChinese(lastName.charAt(0));
        }

        // Example: last name Lee and first name Ann give "Ann Lee"; a last name starting with a
        // CJK ideograph puts it first with no space between the parts.
        String name = "";
        if (StringUtils.isNotEmpty(firstName) || StringUtils.isNotEmpty(lastName)) {
            if (isChineseName) {
                name = String.format("%s%s", lastName, firstName);
            } else {
                name = String.format("%s %s", firstName, lastName);
            }
        } else {
            name = displayName;
        }

        // When only one part is set, the format leaves a leading or trailing space that trim
        // removes: last name Lee alone gives "Lee". A null or empty displayName falls back to the
        // email, then to an empty string.
        if (StringUtils.isEmpty(name)) {
            if (StringUtils.isNotEmpty(email)) {
                name = email;
            } else {
                name = "";
            }
        } else {
            name = name.trim();
        }

        return name;
    }
}
