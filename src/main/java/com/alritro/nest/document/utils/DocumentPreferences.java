/*
 * Keeps a refresh time string in the app-private "DocumentPreferences" shared preferences.
 * getRefreshTime returns null until a value has been set, and setRefreshTime stores it with
 * apply(), which writes to disk asynchronously.
 */
package com.alritro.nest.document.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DocumentPreferences {

    private static final String PREFS_NAME = "DocumentPreferences";

    public static final String REFRESH_TIME = "refresh-time";

    private final Context mContext;
    
    private final SharedPreferences mSharedPreferences;
    
    /**
     * Created once per instance and reused for every write, with each change committed by apply().
     */
    private final SharedPreferences.Editor mEditor;

    public DocumentPreferences(Context context) {
        this.mContext = context;
        mSharedPreferences = this.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public String getRefreshTime() {
        return mSharedPreferences.getString(REFRESH_TIME, null);
    }

    public void setRefreshTime(String refreshTimeMillis) {
        mEditor.putString(REFRESH_TIME, refreshTimeMillis).apply();
    }
}
