package com.belrazo.binder.ui.call.uc;

import android.content.Context;
import android.content.Intent;
import com.belrazo.sdk2.meet.model.Call;

public class UCCallActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0, Call arg1) {
        Intent intent = new Intent(arg0, UCCallActivity.class);
        return intent;
    }
}
