/*
 * Base preference that gives subclasses two dialog helpers: a timed close for a hint dialog
 * already on screen, and an AlertDialog builder that is not cancelable and uses
 * MessageDialogStyle, to which callers add buttons and then call show.
 */
package com.alritro.nest.setting.view;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;

import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;

/**
 * 设置项基类
 */
public class BasicPreference extends Preference {

    private Handler mHandler = new Handler();

    public BasicPreference(Context context) {
        super(context);
    }

    public BasicPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Closes the given dialog 1000 ms after this call by posting to mHandler; the dialog must be
     * non-null, because dismiss runs on it later without a check.
     */
    protected void displayAutoDismissDialog(final SimpleHintDialog dialog) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    protected AlertDialog.Builder createAlertDialog(Context context, @StringRes int message) {
        // Resolves the string with this preference's own context, not the one passed in, which is
        // used only to build the dialog.
        return createAlertDialog(context, getContext().getText(message));
    }

    protected AlertDialog.Builder createAlertDialog(Context context, CharSequence message) {
        return new AlertDialog.Builder(context, R.style.MessageDialogStyle)
                .setCancelable(false)
                .setMessage(message);
    }
}
