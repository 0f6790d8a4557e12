package com.belrazo.binder.ui.app;

import android.os.Bundle;

/**
 * Opened by a call's notification (UCCallManager): started on the app's task, it brings the app forward where the
 * user left it and closes ("auto_launch" false: nothing else is started).
 */
public class IntegrationActivity extends com.belrazo.binder.ui.base.MXActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
