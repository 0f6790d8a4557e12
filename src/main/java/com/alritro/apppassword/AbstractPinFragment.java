/*
 * Base class for PIN screens that wires a NumericPadView to a PinCodeView and manages a timed
 * error state. Key presses flow from the pad into the code view. Once the code view reports a full
 * code, the subclass's onPinCodeComplete checks it and may call enterErrorMode. A single lazily
 * created Handler serves both the automatic exit from error mode and delays posted by subclasses,
 * so clearing it cancels both kinds. Subclasses supply the layout, which must contain both views
 * under their ids.
 */
package com.alritro.apppassword;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// 封装PIN模式下的通用操作
abstract class AbstractPinFragment extends Fragment {
    /**
     * Created on first use and set back to null whenever its callbacks are removed.
     */
    private Handler mHandler;

    /**
     * While true, the next key press first resets the code view and only then is applied.
     */
    private boolean mInErrorMode = false;
    protected PinCodeView mPinCodeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getRootViewLayout(), container, false);

        NumericPadView numericPadView =
            (NumericPadView) rootView.findViewById(R.id.pin_numeric_pad_view);
        mPinCodeView = (PinCodeView) rootView.findViewById(R.id.pin_code_view);

        // 连接NumericPadView和PinCodeView
        numericPadView.setOnButtonPressedListener(new NumericPadView.OnButtonPressedListener() {
                @Override
                public void onTextOutput(char text) {
                    // Quitting first clears the shown code, so the pressed key starts a fresh
                    // entry instead of being wiped along with the wrong one.
                    if (mInErrorMode) {
                        quitErrorMode();
                    }

                    if (text == NumericPadView.BACK_SPACE) {
                        mPinCodeView.deleteOnePinCodeFromTail();
                    } else {
                        mPinCodeView.addOnePinCodeToTail(text);
                    }
                }
            });
        // Only reached through the code view once it holds a full code; the subclass decides what
        // a complete code means.
        mPinCodeView.setOnPinCodeCompleteListener(new PinCodeView.OnPinCodeCompleteListener() {
                @Override
                public void onPinCodeComplete(String pincode) {
                    AbstractPinFragment.this.onPinCodeComplete(pincode);
                }
            });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending runnables so that none touch mPinCodeView after the view is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @LayoutRes
    protected abstract int getRootViewLayout();

    /**
     * 输满pin后回调
     * 子类应该在此方法中检查密码是否正确
     */
    protected abstract void onPinCodeComplete(String pincode);

    /**
     * 密码错误，进入错误模式时回调
     */
    protected abstract void onEnterErrorMode();

    /**
     * 由错误模式恢复至普通模式后回调
     */
    protected abstract void onQuitErrorMode();

    /**
     * Shares mHandler with error mode, so a later quitErrorMode or clearHandlerMessage cancels
     * this runnable too.
     */
    protected void postDelayed(Runnable runnable, int delayMillis) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(runnable, delayMillis);
    }

    protected void clearHandlerMessage() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 进入错误模式，等待一段时间后还原至普通模式
     */
    protected void enterErrorMode(PasswordManager.VerifyResult result) {
        mInErrorMode = true;
        mPinCodeView.enterErrorMode();
        // Only FAIL leaves error mode by itself after password_error_duration; any other result
        // stays in error mode until the next key press.
        if (result == PasswordManager.VerifyResult.FAIL) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quitErrorMode();
                    }
                }, getResources().getInteger(R.integer.password_error_duration));
        }
        onEnterErrorMode();
    }

    /**
     * Also cancels anything posted through postDelayed, since all of it shares mHandler.
     */
    private void quitErrorMode() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mInErrorMode = false;
        mPinCodeView.enterNormalMode();
        mPinCodeView.clearPinCode();
        onQuitErrorMode();
    }
}
