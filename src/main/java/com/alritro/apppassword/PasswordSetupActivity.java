/*
 * Hosts the password setup flow. A settings list fragment stays at the bottom of the container,
 * and a PIN or pattern setup fragment is stacked on top when the user picks a type. The toolbar
 * title follows whichever fragment is shown, and back or a tap on the toolbar pops the setup
 * fragment before the activity finishes. When a password is set, the registered
 * PasswordSetCallback receives a runnable that either finishes with RESULT_OK or returns to the
 * list.
 */
package com.alritro.apppassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 密码设置首页Activity
 */
public final class PasswordSetupActivity extends AppCompatActivity
    implements SettingsPasswordFragment.OnSelectPasswordListener, PasswordSetCallback {
    // 该参数代表在设置完密码后，结束当前Activity使得原Activity重新可见
    private static final String PARAM_FINISH_AFTER_SET_PASSWORD =
            "PARAM_FINISH_AFTER_SET_PASSWORD";
    /**
     * Switched between the list title and the change-password title as fragments are shown.
     */
    private TextView mTvToolbarTitle;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PasswordSetupActivity.class));
    }

    /**
     * Used after a reset. The first extra keeps onActivityStarted from sending this screen to
     * UnlockActivity while the failure limit is reached, and the second makes a finished setup
     * close this activity.
     */
    public static void startActivityAfterPasswordResetLogin(Activity activity) {
        Intent intent = new Intent(activity, PasswordSetupActivity.class);
        intent.putExtra(PasswordManager.PARAM_IGNORE_MAX_FAILURE_DIALOG, true);
        intent.putExtra(PARAM_FINISH_AFTER_SET_PASSWORD, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(PasswordManager.getActivityTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_setup_activity);

        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        mTvToolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        // The color resource id passed to init becomes the toolbar background.
        toolbar.setBackgroundResource(PasswordManager.getColorPrimary());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        toolbarIcon.setOnClickListener(onClickListener);
        mTvToolbarTitle.setOnClickListener(onClickListener);

        showSettingsPasswordFragment();
    }

    /**
     * A popped setup fragment returns to the list, whose title is restored and whose check states
     * are refreshed.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().popBackStackImmediate()) {
            mTvToolbarTitle.setText(R.string.title_local_password);
            SettingsPasswordFragment fragment = (SettingsPasswordFragment) getFragmentManager()
                .findFragmentByTag("TAG_FRAG_PASSWORD_SETTINGS");
            fragment.updateCheckStates();
        } else {
            supportFinishAfterTransition();
        }
    }

    /**
     * 密码设置首页SettingsPasswordFragment传递过来的用户选择事件
     */
    @Override
    public void onSelectPassword(PasswordManager.AppPasswordType appPasswordType) {
        // NONE, or any other type, has no setup screen and throws.
        switch (appPasswordType) {
            case PIN:
                showPinSetupFragment();
                break;
            case PATTERN:
                showPatternSetupFragment();
                break;
            default:
                throw new IllegalArgumentException("bad usage, password type = " + appPasswordType);
        }
    }

    /**
     * Hands the registered callback a runnable that closes with RESULT_OK when the activity was
     * opened with PARAM_FINISH_AFTER_SET_PASSWORD and otherwise acts like back. If no callback is
     * registered, the runnable never runs.
     */
    @Override
    public void onPasswordSet(Activity activity, final Runnable runnable) {
        PasswordManager.getInstance().onPasswordSet(
                this,
                new Runnable() {
                    @Override
                    public void run() {
                        if (getIntent().hasExtra(PARAM_FINISH_AFTER_SET_PASSWORD)) {
                            setResult(RESULT_OK);
                            supportFinishAfterTransition();
                        } else {
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * Added without the back stack so that it stays as the base that back returns to.
     */
    private void showSettingsPasswordFragment() {
        mTvToolbarTitle.setText(R.string.title_local_password);
        getFragmentManager()
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(R.id.fragment_container,
                SettingsPasswordFragment.newInstance(),
                "TAG_FRAG_PASSWORD_SETTINGS")
            .commit();
    }

    /**
     * Added to the back stack so that onBackPressed can pop it.
     */
    private void showPinSetupFragment() {
        mTvToolbarTitle.setText(R.string.password_change_local_password);
        getSupportFragmentManager()
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(R.id.fragment_container,
                PinSetupFragment.newInstance(), "TAG_PIN_SETUP_FRAGMENT")
            .addToBackStack(null)
            .commit();
    }

    private void showPatternSetupFragment() {
        mTvToolbarTitle.setText(R.string.password_change_local_password);
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fragment_container,
                    PatternPasswordFragment.newInstance(0),
                    "TAG_PATTERN_PASSWORD_FRAGMENT")
                .addToBackStack(null)
                .commit();
    }
}
