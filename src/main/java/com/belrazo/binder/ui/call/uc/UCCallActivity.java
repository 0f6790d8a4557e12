/*
 * Builds the intent for the call screen and, on the first creation only, puts a single fragment
 * into a plain FrameLayout, passing on the intent's extras. After a recreation, the fragment
 * manager's restored fragment is found under the same id.
 */
package com.belrazo.binder.ui.call.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.belrazo.sdk2.meet.model.Call;

/**
 * Navigator's call screen: hosts UCCallFragment with the intent's extras (the peer
 * "call_peer_user", the number "call_peer_number", or the call "call_item" to follow) as its
 * arguments.
 */
public class UCCallActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context context, Call call) {
        Intent intent = new Intent(context, UCCallActivity.class);
        // Without a call, the intent carries no extras, and the fragment gets an empty Bundle.
        if (call != null) {
            intent.putExtra("call_item", call);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.primary);
        setContentView(content);
        // After a recreation the restored fragment is already there, so no second one is added.
        if (getSupportFragmentManager().findFragmentById(android.R.id.primary) == null) {
            UCCallFragment fragment = UCCallFragment.newInstance();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            // commitNow adds the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.primary, fragment).commitNow();
        }
    }
}
