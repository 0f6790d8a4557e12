/*
 * Finds the progress label and seek bar in the dialog's window, assigns them to the dialog's
 * fields, and sends every touch on the seek bar to the dialog's onTouchProgress. The seek bar is
 * also kept here so unbind can detach that touch listener.
 */
package com.alritro.nest.view;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public final class AppUpdateProgressDialog_ViewBinding implements Unbinder {
    private AppUpdateProgressDialog target;
    private View seekBarView;

    @UiThread
    public AppUpdateProgressDialog_ViewBinding(AppUpdateProgressDialog target) {
        // Searches the whole window content of the dialog, so the dialog's content must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public AppUpdateProgressDialog_ViewBinding(final AppUpdateProgressDialog target, View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, R.id.app_update_textview, "field 'mTextView'", TextView.class);
        // The raw view is fetched first and cast separately so the same reference can carry the
        // touch listener.
        View view = Utils.findRequiredView(source, R.id.app_update_progress, "field 'mSeekBar' and method 'onTouchProgress'");
        target.mSeekBar = Utils.castView(view, R.id.app_update_progress, "field 'mSeekBar'", SeekBar.class);
        seekBarView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The dialog's return value decides whether the touch is consumed.
                return target.onTouchProgress();
            }
        });
    }

    @Override
    public void unbind() {
        // Single use: target is nulled, so a second unbind throws.
        AppUpdateProgressDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mSeekBar = null;

        // Detaching the listener drops the view's reference to the dialog.
        seekBarView.setOnTouchListener(null);
        seekBarView = null;
    }
}
