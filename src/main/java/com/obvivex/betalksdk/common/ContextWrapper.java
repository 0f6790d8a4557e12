/*
 * Static bridge that forwards context wrapping to com.belrazo.sdk.
 */
package com.obvivex.betalksdk.common;

import android.content.Context;
import android.app.Activity;

public class ContextWrapper {
    /**
     * The return type is fully qualified because this class shadows Android's ContextWrapper name.
     */
    public static android.content.ContextWrapper wrap(Context base, Activity appCompatActivity) {
        return com.belrazo.sdk.common.ContextWrapper.wrap(base, appCompatActivity);
    }
}
