/*
 * Builds an Intent that starts this activity with the given string stored under the extra key
 * "arg1".
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.Intent;

public class AbsWebBrowserActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0, String arg1) {
        Intent intent = new Intent(arg0, AbsWebBrowserActivity.class);
        intent.putExtra("arg1", arg1);
        return intent;
    }
}
