package com.belrazo.sdk.common;

import android.app.Activity;
import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Wraps the base context of a host activity that shows the SDK's screens, so that their text takes
 * the SDK's fonts (set up by ApplicationDelegate with Calligraphy).
 */
public class ContextWrapper {

    public static android.content.ContextWrapper wrap(Context base, Activity activity) {
        return CalligraphyContextWrapper.wrap(base);
    }
}
