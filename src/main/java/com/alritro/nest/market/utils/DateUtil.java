/*
 * Static helpers converting between Date and String with a caller-supplied SimpleDateFormat
 * pattern in the default locale, mapping null or empty input to "" or null instead of throwing.
 */
package com.alritro.nest.market.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用市场日期格式转换
 */
public class DateUtil {

    /**
     * 按 pattern 格式化日期；date 为空时返回 ""
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter on each call, because SimpleDateFormat holds mutable state and is not
        // meant to be shared across threads; an invalid pattern throws IllegalArgumentException,
        // which is not caught here.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 按 pattern 解析日期；为空或格式不符时返回 null
     */
    public static Date stringToDate(String str, String pattern) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            // parse reads from the start of the string, so trailing text after a matching prefix
            // is ignored rather than rejected.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
