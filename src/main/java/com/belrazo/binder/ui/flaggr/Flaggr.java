/*
 * Reads feature switches as boolean resources, through a single shared instance. initialize keeps
 * the application context, and until it is called, isEnabled falls back to ApplicationDelegate's
 * context.
 */
package com.belrazo.binder.ui.flaggr;

import android.content.Context;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The feature switches of the chat screens: the R.bool.enable_* resources.
 */
public class Flaggr {

    private static final Flaggr INSTANCE = new Flaggr();

    public static Flaggr getInstance() {
        return INSTANCE;
    }

    private Context context;

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled(int boolResId) {
        // Either context works, because boolean resources read the same from both; an id that is
        // not a boolean resource makes getBoolean throw.
        Context c = context != null ? context : ApplicationDelegate.getContext();
        return c.getResources().getBoolean(boolResId);
    }
}
