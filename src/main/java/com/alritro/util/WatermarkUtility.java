/*
 * Keeps the watermark settings in static fields: whether it is on, which pages show it, and which
 * user fields make up its text. They are loaded from a private SharedPreferences file when the
 * class is first used. setWaterMark replaces the in-memory values and writes them back, while the
 * show methods and getText read only the in-memory copies. Pages and fields are plain string keys
 * matched with contains, so their order does not matter.
 */
package com.alritro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritro.meap.core.NSMeapApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class WatermarkUtility {

    private static final String FILE_NAME = "WATERMARK_SP_FILE";
    private static final String KEY_ENABLED = "KEY_ENABLED";
    private static final String KEY_APPLY_TO_PAGE = "KEY_APPLY_TO_PAGE";
    private static final String KEY_APPLY_CONTENT = "KEY_APPLY_CONTENT";
    private static final String SHOW_IN_CHAT = "chat";
    private static final String SHOW_IN_FILE = "file";
    private static final String SHOW_IN_CONTACT = "contact";
    private static final String SHOW_USERNAME = "username";
    private static final String SHOW_JOB = "job";
    private static final String SHOW_DEPARTMENT = "department";
    private static final String SHOW_COMPANY = "company";
    private static final char SEPARATOR = '-';

    private static SharedPreferences sSharedPreferences = NSMeapApplication.getAppContext()
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

    /**
     * With nothing stored, the watermark stays off and both lists start empty. Stored sets are
     * copied into new lists.
     */
    private static boolean enabled = sSharedPreferences.getBoolean(KEY_ENABLED, false);
    private static ArrayList<String> applyToPage = new ArrayList<>(
            sSharedPreferences.getStringSet(KEY_APPLY_TO_PAGE, Collections.<String>emptySet()));
    private static ArrayList<String> applyContent = new ArrayList<>(
            sSharedPreferences.getStringSet(KEY_APPLY_CONTENT, Collections.<String>emptySet()));

    public static void setWaterMark(boolean enable, List<String> applyToPage,
                                    List<String> applyContent) {
        WatermarkUtility.enabled = enable;
        // Both lists must be non-null, because copying null throws NullPointerException.
        WatermarkUtility.applyToPage = new ArrayList<>(applyToPage);
        WatermarkUtility.applyContent = new ArrayList<>(applyContent);

        // The lists are stored as string sets, so duplicates collapse and order is lost. apply
        // writes in the background after memory has already been updated.
        sSharedPreferences.edit()
                .putBoolean(KEY_ENABLED, enable)
                .putStringSet(KEY_APPLY_TO_PAGE, new HashSet<>(applyToPage))
                .putStringSet(KEY_APPLY_CONTENT, new HashSet<>(applyContent))
                .apply();
    }

    private static boolean isEnabled() {
        return enabled;
    }

    private static boolean showContent(String content) {
        return applyContent.contains(content);
    }

    public static boolean showInChat() {
        return isEnabled() && pageValid() && applyToPage.contains(SHOW_IN_CHAT);
    }

    public static boolean showInFile() {
        return isEnabled() && pageValid() && applyToPage.contains(SHOW_IN_FILE);
    }

    public static boolean showInContact() {
        return isEnabled() && pageValid() && applyToPage.contains(SHOW_IN_CONTACT);
    }

    private static boolean pageValid() {
        return applyToPage != null && !applyToPage.isEmpty();
    }

    private static boolean contentValid() {
        return applyContent != null && !applyContent.isEmpty();
    }

    /**
     * Returns null when the watermark is off, no fields are chosen, or every chosen field is
     * empty. Fields always appear in the fixed order name, job, department, company, joined by
     * '-'.
     */
    public static String getText(String userName, String job, String department, String company) {
        if (!isEnabled() || !contentValid()) {
            return null;
        }
        StringBuilder text = new StringBuilder();

        if (showContent(SHOW_USERNAME) && !TextUtils.isEmpty(userName)) {
            text.append(userName).append(SEPARATOR);
        }

        if (showContent(SHOW_JOB) && !TextUtils.isEmpty(job)) {
            text.append(job).append(SEPARATOR);
        }

        if (showContent(SHOW_DEPARTMENT) && !TextUtils.isEmpty(department)) {
            text.append(department).append(SEPARATOR);
        }

        // Company is the last field, so no separator is appended after it.
        if (showContent(SHOW_COMPANY) && !TextUtils.isEmpty(company)) {
            text.append(company);
        }

        // Drops the trailing separator left when the last non-empty field is not company. For
        // example, name "u" and department "d" with company off build "u-d-" and return "u-d".
        return text.length() != 0
                ? text.charAt(text.length() - 1) == SEPARATOR
                ? text.deleteCharAt(text.length() - 1).toString()
                : text.toString()
                : null;
    }

}
