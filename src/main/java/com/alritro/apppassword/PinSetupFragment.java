/*
 * Runs two-step PIN entry for setting a new PIN. The first complete entry is remembered, and the
 * view is cleared after a short pause. A second entry must then match it. mIsComfirming tells
 * onPinCodeComplete which step it is in. A match stores the PIN through PasswordManager and
 * reports to the host activity, while a mismatch enters error mode, and onEnterErrorMode drops the
 * first entry so setup starts over.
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
 * PIN码设置界面
 */
public class PinSetupFragment extends AbstractPinFragment {

    public static final String TAG_PIN_SETUP_FRAGMENT = "TAG_PIN_SETUP_FRAGMENT";

    private TextView mTitleView;
    private PasswordSetCallback mPasswordSetCallback;
    /**
     * True between the first and second complete entries, and set back to false on both outcomes
     * of the second entry.
     */
    private boolean mIsComfirming = false;
    /**
     * 第一次输入的PIN码
     */
    private String mPincode = null;
    /**
     * Milliseconds the completed first entry stays visible before the view is cleared for
     * confirmation.
     */
    private static final int DOUBLE_CHECK_PAUSE_DURATION = 300;

    public static PinSetupFragment newInstance() {
        return new PinSetupFragment();
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_password_pin_setup;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads assign the callback, so it is set whichever one the platform
        // calls; the cast throws ClassCastException if the host does not implement
        // PasswordSetCallback.
        mPasswordSetCallback = (PasswordSetCallback) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPasswordSetCallback = (PasswordSetCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) return null;
        mTitleView = (TextView) rootView.findViewById(R.id.title);

        // While confirming, a digit that overflows becomes the first digit of the second entry.
        // After clearHandlerMessage, the title, the emptied view and the re-added digit give the
        // same state the delayed Runnable in onPinCodeComplete produces.
        mPinCodeView.setOnPinOverflowCallback(new PinCodeView.OnPinCodeOverflowCallback() {
            @Override
            public void onPinCodeOverflow(char pincode) {
                if (mIsComfirming) {
                    clearHandlerMessage();
                    mTitleView.setText(R.string.password_setup_password_again);
                    mPinCodeView.clearPinCode();
                    mPinCodeView.addOnePinCodeToTail(pincode);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPasswordSetCallback = null;
    }

    @Override
    protected void onPinCodeComplete(String pincode) {
        if (!mIsComfirming) {
            mIsComfirming = true;
            mPincode = pincode;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTitleView.setText(R.string.password_setup_password_again);
                    mPinCodeView.clearPinCode();
                }
            }, DOUBLE_CHECK_PAUSE_DURATION);
        } else {
            mIsComfirming = false;
            // Example: a first entry of "1234" and a second of "1243" go to error mode with
            // mIsComfirming already false, so the next complete entry is taken as a new first
            // entry.
            if (mPincode.equals(pincode)) {
                PasswordManager.getInstance().setAppPassword(PasswordManager.AppPasswordType.PIN, pincode);
                // Runs only after the PIN and its type have been stored.
                mPasswordSetCallback.onPasswordSet(getActivity(), null);
            } else {
                enterErrorMode(PasswordManager.VerifyResult.FAIL);
            }
        }
    }

    @Override
    protected void onEnterErrorMode() {
        // Clearing the first entry here, together with the mIsComfirming reset in
        // onPinCodeComplete, makes the next complete entry start over.
        mPincode = null;
        mTitleView.setText(R.string.password_setup_password_error_mismatch);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.password_error_color));
    }

    @Override
    protected void onQuitErrorMode() {
        mTitleView.setText(R.string.password_setup_password);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.password_normal_text_color));
    }

}
