/*
 * Builds the intent that launches the global search activity; the intent carries no extras.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;

public class GlobalSearchActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }
}
