/*
 * Hosts the meet fragment in a frame built in code and offers intents that start this activity.
 * The start helpers store their arguments, a Bundle or two ints, under the keys "arg1" and "arg2";
 * this class does not read them back.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LiveMeetActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0, Bundle arg1) {
        Intent intent = new Intent(arg0, LiveMeetActivity.class);
        intent.putExtra("arg1", arg1);
        return intent;
    }

    public static Intent getStartIntent(Context arg0, int arg1, int arg2) {
        Intent intent = new Intent(arg0, LiveMeetActivity.class);
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** The running meet's screen (LiveMeetFragment), which closes this activity when the meet is left. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.widget.FrameLayout content = new android.widget.FrameLayout(this);
        // The id lets the transaction name the frame as its container, and lets the fragment
        // manager put a restored fragment back into it.
        content.setId(android.R.id.primary);
        setContentView(content);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding one more would stack a second meet screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.primary, new LiveMeetFragment()).commit();
        }
    }
}
