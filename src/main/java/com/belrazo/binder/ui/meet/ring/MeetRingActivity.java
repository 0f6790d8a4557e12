package com.belrazo.binder.ui.meet.ring;

import android.content.Context;
import android.content.Intent;

public class MeetRingActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0) {
        Intent intent = new Intent(arg0, MeetRingActivity.class);
        return intent;
    }
}
