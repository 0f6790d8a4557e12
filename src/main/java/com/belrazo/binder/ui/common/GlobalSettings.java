package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Small settings of the chat screens kept across runs (the files view mode, chat drafts, the meet
 * being rejoined), in the preferences "global_settings". A value is read in the type of its default.
 */
public class GlobalSettings {

    private static final String PREFS = "global_settings";

    private static SharedPreferences prefs() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int read(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static boolean read(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static String read(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void write(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void write(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void write(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void delete(String key) {
        prefs().edit().remove(key).apply();
    }
}
