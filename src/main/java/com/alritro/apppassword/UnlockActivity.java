/*
 * Hosts the screen that asks for the app password, either to verify it from settings or to unlock
 * the app. The flag set by getStartIntent chooses the mode: verify shows a close button and allows
 * back, while unlock hides the toolbar and ignores back. onCreate picks a PIN or pattern fragment
 * based on the stored type. That fragment calls back onPasswordCorrect, which finishes with
 * RESULT_OK, or showForgetPasswordDialog. If failures have already reached the maximum, only the
 * forget-password dialog is shown.
 */
package com.alritro.apppassword;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class UnlockActivity extends AppCompatActivity implements PasswordCorrectCallback, ShowForgetPasswordDialogCallback {

    private static final String PARAM_VERIFY = "PARAM_VERIFY";
    private boolean mVerify;
    private AlertDialog mDialog;

    public static Intent getStartIntent(Activity activity, boolean verify) {
        Intent intent = new Intent(activity, UnlockActivity.class);
        intent.putExtra(PARAM_VERIFY, verify);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Rejects any start that did not put the flag extra, as getStartIntent does; the check
        // runs before super.onCreate.
        if (getIntent() == null || !getIntent().hasExtra(PARAM_VERIFY))
            throw new UnsupportedOperationException("bad usage!!!");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_unlock);

        // The default of true is never used, because the extra's presence was checked above.
        mVerify = getIntent().getBooleanExtra(PARAM_VERIFY, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.password_statusbar_color));
        }

        // Returns before any fragment is added, so the screen shows only the non-cancelable
        // dialog.
        if (PasswordManager.getInstance().isPasswordMaxFailure()) {
            showForgetPasswordDialog(true);
            return;
        }

        View toolbar = findViewById(R.id.toolbar);
        Button closeBtn = (Button) findViewById(R.id.close);
        if (mVerify) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }

        Fragment fragment;
        PasswordManager.AppPasswordType appPasswordType = PasswordManager.getInstance().getAppPasswordType();
        // NONE or any other type throws, so this activity must be started only when a PIN or
        // pattern is set.
        switch (appPasswordType) {
            case PIN: {
                if (mVerify) {
                    fragment = VerifyPinFragment.newInstance();
                } else {
                    fragment = UnlockPinFragment.newInstance();
                }
            }
            break;
            case PATTERN: {
                // 1: verify mode, 2: unlock mode
                fragment = PatternPasswordFragment.newInstance(mVerify ? 1 : 2);
            }
            break;
            default:
                throw new UnsupportedOperationException("not implemented yet");
        }

        // After a configuration change the fragment manager restores the existing fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // In unlock mode back does nothing, so the screen closes only on a correct password or
        // through the forget-password flow.
        if (mVerify)
            super.onBackPressed();
    }

    @Override
    public void onPasswordCorrect() {
        // Reports the unlock to PasswordManager, then returns RESULT_OK to the caller and closes.
        PasswordManager.getInstance().afterUnlocked();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showForgetPasswordDialog(boolean isMaxPasswordFailure) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, PasswordManager.getAlertDialogTheme());
        builder.setMessage(getString(R.string.password_forget_dialog_message));
        // Opened from the forget link, the dialog has a cancel button and can be dismissed. At the
        // failure limit it has neither, which leaves only the login button.
        if (!isMaxPasswordFailure)
            builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(!isMaxPasswordFailure);
        builder.setPositiveButton(R.string.password_forget_dialog_button_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PasswordManager.getInstance().onForgetPassword(UnlockActivity.this);
            }
        });
        // Kept so that onDestroy can dismiss it.
        mDialog = builder.show();
    }
}
