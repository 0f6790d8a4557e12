package com.belrazo.binder.ui.login;

import android.content.Context;
import android.content.Intent;

public class LoginActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0, Intent arg1) {
        Intent intent = new Intent(arg0, LoginActivity.class);
        if (arg1 != null) intent.putExtras(arg1);
        return intent;
    }

    public static Intent getStartIntentForSignedOut(Context arg0) {
        Intent intent = new Intent(arg0, LoginActivity.class);
        return intent;
    }

    public static Intent getStartIntentForSignedOut(Context arg0, Intent arg1) {
        Intent intent = new Intent(arg0, LoginActivity.class);
        if (arg1 != null) intent.putExtras(arg1);
        return intent;
    }
}
