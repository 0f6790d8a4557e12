// Stands in for the pull-to-refresh library's last-refresh-time store, kept in shared preferences.
package com.library.pull_to_refresh_swipe_menu_listview.util;

import android.content.Context;

public class RefreshTime {
    private static final String PREFS = "pull_to_refresh_swipe_menu_listview";
    private static final String KEY = "refresh_time";

    private RefreshTime() {
    }

    /** The time last stored, or null before the first refresh. */
    public static String getRefreshTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void setRefreshTime(Context context, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, time).apply();
    }
}
