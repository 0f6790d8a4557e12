/*
 * Hosts the feedback screen. It sets its layout and adds a SettingsFeedbackFragment that carries
 * whether the starting intent flagged a crash. It also makes the title bar's left icon a back
 * button that closes the activity.
 */
package com.alritro.nest.setting.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.alritro.rmad.R;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;

public class SettingsFeedbackActivity extends BasicActivity {

    public static final String EXTRA_HAS_CRASH = "has_crash";

    @BindView(R.id.title)
    TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alritro.rmad.R.layout.activity_settings_feedback);
        // The flag is false when the intent lacks the extra.
        boolean hasCrash = getIntent().getBooleanExtra(EXTRA_HAS_CRASH, false);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(com.alritro.rmad.R.id.container, SettingsFeedbackFragment.newInstance(hasCrash)).commit();
        }

        titleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle(com.alritro.rmad.R.string.title_feedback);
    }

}
