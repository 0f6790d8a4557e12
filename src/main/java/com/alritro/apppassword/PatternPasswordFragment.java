/*
 * Hosts the pattern lock screen in one of three modes chosen through newInstance: setting a new
 * pattern, verifying it, or unlocking. Finished patterns arrive from the PatternPasswordView
 * listener. In verify and unlock modes they are checked with PasswordManager and the result is
 * reported to the host activity. Setup mode asks for the pattern twice and stores it only when
 * both entries match. The host must implement PasswordSetCallback in setup mode, or both
 * PasswordCorrectCallback and ShowForgetPasswordDialogCallback otherwise, because onAttach casts
 * it to those types. Errors tint the title, and a Handler restores the normal prompt after a delay
 * taken from resources.
 */
package com.alritro.apppassword;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PatternPasswordFragment extends Fragment {

    public static final String TAG_PATTERN_PASSWORD_FRAGMENT = "TAG_PATTERN_PASSWORD_FRAGMENT";

    //传入的参数，密码模式，当前状态
    public static final int MODE_SETUP_PASSWORD = 0;
    public static final int MODE_VERIFY_PASSWORD = 1;
    public static final int MODE_UNLOCK = 2;
    /**
     * Bundle key holding the mode; newInstance writes it and onAttach reads it back.
     */
    private static final String ARG_PASSWORD_MODE = "ARG_PASSWORD_MODE";

    //设定密码相关状态值
    private static final int STATUS_NOT_BEGIN = 0;
    private static final int STATUS_FIRST_COMPLETE = 1;
    private static final int STATUS_VERIFY_COMPLETE = 2;


    private TextView mTvTitle;
    private TextView mTvForgetPassword;
    /**
     * Created on the first error; onDestroyView empties it so a pending title restore never runs
     * against destroyed views.
     */
    private Handler mHandler;

    private PasswordCorrectCallback mPasswordCorrectCallback;
    private ShowForgetPasswordDialogCallback mShowForgetPasswordDialogCallback;
    private PasswordSetCallback mPasswordSetCallback;

    private int mPasswordMode = MODE_SETUP_PASSWORD;
    /**
     * Counts accepted patterns in setup mode: 0 before the first, 1 after the first is held in
     * mPatternPassword, and 2 when the confirmation arrives; a mismatch sets it back to 0.
     */
    private int mPatternSetupStatus = 0;
    /**
     * First setup pattern, compared with the second entry.
     */
    private String mPatternPassword = "";


    /**
     * The mode travels in the fragment arguments, so it is available again when the fragment is
     * re-created. Any value other than MODE_SETUP_PASSWORD takes the verify-style callback path in
     * onAttach, and MODE_UNLOCK also shows the forget-password link and uses its own title margin.
     */
    public static PatternPasswordFragment newInstance(int passwordMode) {
        PatternPasswordFragment fragment = new PatternPasswordFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PASSWORD_MODE, passwordMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The mode is read here, before onCreateView, because initView and enterNormalMode branch
        // on it. A host lacking the required interface fails the cast with ClassCastException at
        // attach time.
        mPasswordMode = getArguments().getInt(ARG_PASSWORD_MODE);
        if (mPasswordMode != MODE_SETUP_PASSWORD) {
            mPasswordCorrectCallback = (PasswordCorrectCallback) context;
            mShowForgetPasswordDialogCallback = (ShowForgetPasswordDialogCallback) context;
        } else {
            mPasswordSetCallback = (PasswordSetCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPasswordMode = getArguments().getInt(ARG_PASSWORD_MODE);
        if (mPasswordMode != MODE_SETUP_PASSWORD) {
            mPasswordCorrectCallback = (PasswordCorrectCallback) activity;
            mShowForgetPasswordDialogCallback = (ShowForgetPasswordDialogCallback) activity;
        } else {
            mPasswordSetCallback = (PasswordSetCallback) activity;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_password, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the host so the fragment keeps none after detach.
        mPasswordCorrectCallback = null;
        mShowForgetPasswordDialogCallback = null;
        mPasswordSetCallback = null;
    }

    private void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.title);
        // Builds new params from the title's current ones and sets the top margin by mode: unlock
        // uses its own dimension, while setup and verify share another.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mTvTitle.getLayoutParams());
        int topMargin;
        if (mPasswordMode == MODE_UNLOCK) {
            topMargin = getResources().getDimensionPixelSize(R.dimen.title_margin_top_unlock);
        } else {
            topMargin = getResources().getDimensionPixelSize(R.dimen.title_margin_top_setup_verify);
        }

        layoutParams.setMargins(layoutParams.leftMargin, topMargin,
                layoutParams.rightMargin, layoutParams.bottomMargin);
        mTvTitle.setLayoutParams(layoutParams);

        mTvForgetPassword = (TextView) view.findViewById(R.id.forget_pattern_password);
        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is visible only in unlock mode, and this callback is set only outside
                // setup mode, so it exists whenever the link can be clicked. This passes false,
                // while the too-many-failures path below passes true.
                mShowForgetPasswordDialogCallback.showForgetPasswordDialog(false);
            }
        });

        final PatternPasswordView patternPasswordView = (PatternPasswordView) view.findViewById(R.id.pattern_password_view);
        patternPasswordView.setPatternListener(new PatternPasswordView.PatternListener() {
            @Override
            public void onPatternTouched() {
                // Runs once at the start of each gesture and puts the title back to the normal
                // prompt before the new attempt.
                enterNormalMode();
            }

            @Override
            public void OnPatternFinished(String key) {
                if (mPasswordMode == MODE_VERIFY_PASSWORD || mPasswordMode == MODE_UNLOCK) {
                    // Verify and unlock share this check; only SUCCESS passes, and every other
                    // result shows the error state.
                    PasswordManager.VerifyResult result = PasswordManager.getInstance().verifyAppPassword(key);
                    if(result == PasswordManager.VerifyResult.SUCCESS) {
                        mPasswordCorrectCallback.onPasswordCorrect();
                    } else {
                        // The view draws the finished pattern in error colours until its own
                        // delayed reset clears the flag; the view's invalidate after this callback
                        // returns shows it.
                        patternPasswordView.setErrorDraw(true);
                        enterErrorMode(getString(R.string.password_verify_error));
                        // After too many failures the forget-password dialog opens with true, in
                        // addition to the error title.
                        if(result == PasswordManager.VerifyResult.FAIL_OVER_MAX) {
                            mShowForgetPasswordDialogCallback.showForgetPasswordDialog(true);
                        }
                    }
                } else {
                    /*密码长度不限，但是至少四个点*/
                    if (key.length() < 4) {
                        // Each touched circle adds one digit from 0 to 8 to the key, so the length
                        // equals the point count. The three points 0, 4 and 8 give "048", which is
                        // rejected without advancing the setup status.
                        enterErrorMode(getString(R.string.settings_password_pattern_less_than_four_points));
                    } else {
                        // Only patterns of at least four points reach here. For example, a first
                        // entry "0125" moves the status to 1 and is stored, and a second "0125"
                        // moves it to 2 and is saved.
                        mPatternSetupStatus ++;
                        if(mPatternSetupStatus == STATUS_FIRST_COMPLETE) {
                            mTvTitle.setTextColor(getResources().getColor(R.color.password_normal_text_color));
                            mTvTitle.setText(R.string.password_setup_password_again_pattern);
                            mPatternPassword = key;
                        } else if (mPatternSetupStatus == STATUS_VERIFY_COMPLETE) {
                            if(mPatternPassword.equals(key)) {
                                // The pattern is stored as a PATTERN type password before the host
                                // is told; the host receives the activity and null.
                                PasswordManager.getInstance().setAppPassword(PasswordManager.AppPasswordType.PATTERN, key);
                                mPasswordSetCallback.onPasswordSet(getActivity(), null);
                            } else {
                                patternPasswordView.setErrorDraw(true);
                                enterErrorMode(getString(R.string.password_setup_password_error_mismatch_pattern));
                                // Back to 0, so the next accepted pattern counts as a new first
                                // entry.
                                mPatternSetupStatus = STATUS_NOT_BEGIN;
                            }
                        } else {
                            // The status exceeds 2 only if a pattern arrives after a successful
                            // save, and this branch turns that into an exception.
                            throw new UnsupportedOperationException("bad logic, mPatternSetupStatus = " + mPatternSetupStatus);
                        }
                    }
                }
            }
        });

        // Sets the first title and link visibility for the mode.
        enterNormalMode();
    }

    private void enterNormalMode() {
        mTvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.password_normal_text_color));
        // The forget link shows only in unlock mode; verify mode shares the unlock title but hides
        // the link.
        if (mPasswordMode == MODE_SETUP_PASSWORD) {
            mTvTitle.setText(R.string.settings_password_set_input_pattern);
            mTvForgetPassword.setVisibility(View.GONE);
        } else if (mPasswordMode == MODE_UNLOCK) {
            mTvForgetPassword.setVisibility(View.VISIBLE);
            mTvTitle.setText(R.string.password_verify_unlock_title_pattern);
        } else {
            mTvForgetPassword.setVisibility(View.GONE);
            mTvTitle.setText(R.string.password_verify_unlock_title_pattern);
        }
    }

    private void enterErrorMode(String errorTip) {
        // Changes only the title; the pattern view's error drawing is set separately by the
        // caller.
        mTvTitle.setText(errorTip);
        mTvTitle.setTextColor(getResources().getColor(R.color.password_error_color));

        if(mHandler == null) {
            // A Handler created here is bound to the UI thread that runs this method, so the
            // restore also runs there.
            mHandler = new Handler();
        }
        // 延时后恢复正常提示
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each error posts its own restore and earlier pending restores are not cancelled,
                // so several may run, each setting the normal prompt.
                enterNormalMode();
            }
        }, getResources().getInteger(R.integer.password_error_duration));
    }
}
