/*
 * Provides typed string, int and boolean reads and writes over one preferences file, fetching that
 * file through the stored context on each call, and MXProxyInfoUtil keeps its proxy credentials
 * here. Each write commits immediately.
 */
package com.belrazo.meetsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.util.Log;

/**
 * Singleton wrapper around the private "belrazo_meet_cfg" SharedPreferences file. Until
 * initWithContext is called, every write or delete logs an error and does nothing, and every read
 * returns the default.
 */
public class PreferenceSetting {
    private static PreferenceSetting instance;

    /**
     * Whatever Context is passed in is held for the life of the singleton.
     */
    private Context context;
    private static final String TAG = PreferenceSetting.class.getSimpleName();

    public static PreferenceSetting getInstance() {
        if (instance == null)
            instance = new PreferenceSetting();
        return instance;
    }

    /**
     * Must be called before anything is stored; calling it again replaces the context used by
     * later reads and writes.
     */
    public void initWithContext(Context context) {
        this.context = context;
    }

    public void delete(String key) {
        if (context == null) {
            Log.e(TAG, "delete key failed for context is null");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            // commit persists synchronously on the calling thread before returning; its result is
            // not checked.
            editor.commit();
        }
    }

    public void write(String key, String value) {
        if (context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void write(String key, int value) {
        if (context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void write(String key, boolean value) {
        if (context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns defaultV when the key is absent, so passing null as the default lets a caller tell a
     * missing key from a stored value, as loadSavedCredentials does.
     */
    public String read(String key, String defaultV) {
        if (context == null) {
            Log.e(TAG, "read key failed for context is null");
            return defaultV;
        }

        SharedPreferences pref = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            defaultV = pref.getString(key, defaultV);
        }
        return defaultV;
    }

    /**
     * If the key holds a value of another type, getInt throws ClassCastException rather than
     * returning the default.
     */
    public int read(String key, int defaultV) {
        if (context == null) {
            Log.e(TAG, "read key failed for context is null");
            return defaultV;
        }

        SharedPreferences pref = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            defaultV = pref.getInt(key, defaultV);
        }
        return defaultV;
    }

    /**
     * Same type rule as the int read: a key stored as another type makes getBoolean throw.
     */
    public boolean read(String key, boolean defaultV) {
        if (context == null) {
            Log.e(TAG, "read key failed for context is null");
            return defaultV;
        }

        SharedPreferences pref = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            defaultV = pref.getBoolean(key, defaultV);
        }
        return defaultV;
    }
}
