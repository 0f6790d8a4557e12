package com.belrazo.binder.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * Shown while a voice message is being recorded (hold to talk).
 */
public class AudioRecordProgressDialog extends Dialog {

    private final TextView label;

    private AudioRecordProgressDialog(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        setContentView(label);
        resetDialog();
    }

    public static AudioRecordProgressDialog build(Context context) {
        return new AudioRecordProgressDialog(context);
    }

    /**
     * Back to the recording state, as when the dialog is first shown.
     */
    public void resetDialog() {
        label.setText(R.string.Recording);
    }
}
