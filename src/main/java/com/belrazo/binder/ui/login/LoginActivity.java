/*
 * Builds the intents that open the login screen. getStartIntent and the two-argument
 * getStartIntentForSignedOut give the same intent, copying the given intent's extras onto it when
 * that intent is not null; the one-argument form carries no extras.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.content.Intent;

public class LoginActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context context, Intent extras) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    public static Intent getStartIntentForSignedOut(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent getStartIntentForSignedOut(Context context, Intent extras) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (extras != null) intent.putExtras(extras);
        return intent;
    }
}
