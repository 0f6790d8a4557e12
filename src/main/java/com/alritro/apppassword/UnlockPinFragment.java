/*
 * PIN entry for unlocking the app, which checks each complete entry with
 * PasswordManager.verifyAppPassword. Success calls the host's onPasswordCorrect, and any other
 * result enters error mode. FAIL_OVER_MAX also asks the host to show the forget-password dialog
 * without a cancel option. A forget-password link opens the same dialog in its cancelable form.
 * The host must implement PasswordCorrectCallback and ShowForgetPasswordDialogCallback.
 */
package com.alritro.apppassword;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 解锁PIN
 */
public class UnlockPinFragment extends AbstractPinFragment {

    /**
     * Both callbacks are set in onAttach and cleared in onDetach.
     */
    private PasswordCorrectCallback mPasswordCorrectCallback;
    private ShowForgetPasswordDialogCallback mShowForgetPasswordDialogCallback;
    private TextView mTitleView;

    public static UnlockPinFragment newInstance() {
        return new UnlockPinFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads cast the host to both interfaces; a host missing either one
        // throws ClassCastException.
        mPasswordCorrectCallback = (PasswordCorrectCallback) context;
        mShowForgetPasswordDialogCallback = (ShowForgetPasswordDialogCallback) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPasswordCorrectCallback = (PasswordCorrectCallback) activity;
        mShowForgetPasswordDialogCallback = (ShowForgetPasswordDialogCallback) activity;
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_unlock_pin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) return null;
        mTitleView = (TextView) rootView.findViewById(R.id.title);

        TextView forgetPassworTV = (TextView) rootView.findViewById(R.id.password_forget);
        forgetPassworTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks a user request, so the dialog offers cancel.
                mShowForgetPasswordDialogCallback.showForgetPasswordDialog(false);
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPasswordCorrectCallback = null;
        mShowForgetPasswordDialogCallback = null;
    }

    @Override
    protected void onPinCodeComplete(String pincode) {
        PasswordManager.VerifyResult result = verifyPincode(pincode);
        if (result == PasswordManager.VerifyResult.SUCCESS) {
            mPasswordCorrectCallback.onPasswordCorrect();
        } else {
            // Every result other than SUCCESS enters error mode, including FAIL_OVER_MAX, which
            // additionally forces the dialog. For example, FAIL shows only the error title.
            enterErrorMode(result);
            if (result == PasswordManager.VerifyResult.FAIL_OVER_MAX)
                mShowForgetPasswordDialogCallback.showForgetPasswordDialog(true);
        }
    }

    @Override
    protected void onEnterErrorMode() {
        // Error styling; onQuitErrorMode restores the unlock title and the normal color.
        mTitleView.setText(R.string.password_verify_error);
        mTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.password_error_color));
    }

    @Override
    protected void onQuitErrorMode() {
        mTitleView.setText(R.string.password_verify_unlock_title);
        mTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.password_normal_text_color));
    }

    private PasswordManager.VerifyResult verifyPincode(String pincode) {
        return PasswordManager.getInstance().verifyAppPassword(pincode);
    }
}
