package com.belrazo.binder.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress indicator for the whole app, with a message: show replaces the one shown, dismiss
 * takes it away.
 */
public class MXProgressHUD {

    private static ProgressDialog dialog;

    private MXProgressHUD() {
    }

    public static void show(Context context, String message) {
        dismiss();
        if (context == null) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // a context that is no activity cannot show a dialog
            dialog = null;
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // its window is gone already
            }
            dialog = null;
        }
    }
}
