package com.belrazo.binder.ui.call.mxaudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AudioCallActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0, Bundle arg1) {
        Intent intent = new Intent(arg0, AudioCallActivity.class);
        intent.putExtra("arg1", arg1);
        return intent;
    }
}
