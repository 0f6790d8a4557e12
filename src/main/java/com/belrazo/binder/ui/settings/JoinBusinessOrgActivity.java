/*
 * An activity type with a static open method that takes a context and two strings.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;

public class JoinBusinessOrgActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static void open(Context arg0, String arg1, String arg2) {
        
    }
}
