package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import com.belrazo.binder.model.entity.BinderObject;

public class BinderSearchActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0, BinderObject arg1) {
        Intent intent = new Intent(arg0, BinderSearchActivity.class);
        return intent;
    }
}
