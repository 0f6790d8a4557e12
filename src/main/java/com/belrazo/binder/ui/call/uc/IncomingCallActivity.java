/*
 * An activity with no behavior of its own beyond MXActivity; its start intent names only the class
 * and carries no extras.
 */
package com.belrazo.binder.ui.call.uc;

import android.content.Context;
import android.content.Intent;
import com.belrazo.sdk2.meet.model.Call;

public class IncomingCallActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context context, Call call) {
        return new Intent(context, IncomingCallActivity.class);
    }
}
