/*
 * Builds the intent for the audio call screen and, on the first creation only, puts a single
 * fragment into a plain FrameLayout. After a recreation, the fragment manager's restored fragment
 * is found under the same id, so no second fragment is added.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Navigator's AUDIO_CALL_ACTIVITY: hosts AudioCallFragment with the intent's extras (the peer
 * "call_peer_user", or the meet "call_item" to join) as its arguments.
 */
public class AudioCallActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, AudioCallActivity.class);
        // Null extras give an intent that has none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.primary);
        setContentView(content);
        if (getSupportFragmentManager().findFragmentById(android.R.id.primary) == null) {
            AudioCallFragment fragment = AudioCallFragment.newInstance();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            // commitNow adds the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.primary, fragment).commitNow();
        }
    }
}
