package com.alritro.nest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application upgrade preferences
 */
public class UpgradePreference {
    private static UpgradePreference upgradePreference;
    private SharedPreferences preferences;
    public static synchronized UpgradePreference getInstance(Context context){
        if (upgradePreference==null){
            upgradePreference=new UpgradePreference(context);
        }
        return upgradePreference;
    }

    private UpgradePreference(Context context) {
        preferences = context.getSharedPreferences("pref_upgrade", Context.MODE_PRIVATE);
    }

    /**
     * Gets a value of whether the first startup
     */
    public boolean isNewInstall() {
        // Defaults to true, so a fresh preferences file counts as a new install until false is
        // stored.
        return preferences.getBoolean("isNewInstall", true);
    }

    /**
     * Sets a value of whether the first startup
     */
    public void setNewInstall(boolean isNewInstall) {
        // commit writes synchronously and blocks the caller until the value is on disk.
        preferences.edit().putBoolean("isNewInstall", isNewInstall).commit();
    }
}
