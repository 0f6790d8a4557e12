/*
 * An activity built on the app's base MXActivity, opened by the explicit intent that
 * getStartIntent builds.
 */
package com.belrazo.binder.ui.meet.ring;

import android.content.Context;
import android.content.Intent;

public class MeetRingActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MeetRingActivity.class);
    }
}
