/*
 * PIN check used from settings, following the same flow as unlocking. Each complete entry goes to
 * PasswordManager.verifyAppPassword, and success calls the host's onPasswordCorrect. Other results
 * enter error mode, and FAIL_OVER_MAX also makes the host show the forget-password dialog that
 * cannot be cancelled. Unlike the unlock fragment, no forget-password link is wired here. The host
 * must implement both callbacks.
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
 * 验证PIN（供设置里面使用）
 */
public class VerifyPinFragment extends AbstractPinFragment {

    private PasswordCorrectCallback mPasswordCorrectCallback;
    /**
     * Used only when verification returns FAIL_OVER_MAX.
     */
    private ShowForgetPasswordDialogCallback mShowForgetPasswordDialogCallback;
    private TextView mTitleView;

    public static VerifyPinFragment newInstance() {
        return new VerifyPinFragment();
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
        return R.layout.fragment_verify_pin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) return null;
        mTitleView = (TextView) rootView.findViewById(R.id.title);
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
            // FAIL shows only the error title, while FAIL_OVER_MAX also opens the non-cancelable
            // dialog.
            enterErrorMode(result);
            if (result == PasswordManager.VerifyResult.FAIL_OVER_MAX)
                mShowForgetPasswordDialogCallback.showForgetPasswordDialog(true);
        }
    }

    @Override
    protected void onEnterErrorMode() {
        // Error title and color, which onQuitErrorMode restores to the normal text and color.
        mTitleView.setText(R.string.password_verify_error);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.password_error_color));
    }

    @Override
    protected void onQuitErrorMode() {
        mTitleView.setText(R.string.password_verify_unlock_title);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.password_normal_text_color));
    }

    private PasswordManager.VerifyResult verifyPincode(String pincode) {
        return PasswordManager.getInstance().verifyAppPassword(pincode);
    }
}
