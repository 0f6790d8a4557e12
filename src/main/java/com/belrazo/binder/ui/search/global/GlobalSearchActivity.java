package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;

public class GlobalSearchActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0) {
        Intent intent = new Intent(arg0, GlobalSearchActivity.class);
        return intent;
    }
}
