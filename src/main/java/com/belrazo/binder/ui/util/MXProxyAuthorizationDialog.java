/*
 * Builds the proxy's warning and credential dialogs on the activity chosen by host. The alert
 * reports onCancelled on any dismissal, since its button has no click handler. The customized
 * dialog shows a view built by the caller and reports which button was pressed; no field values
 * are passed back. Nothing is tracked, so these dialogs can't be closed from code.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The dialogs of the proxy: a warning, and the form that asks for the proxy's user and password.
 * Shown on the app's top activity when only the application context is at hand.
 */
public class MXProxyAuthorizationDialog {

    public interface OnAlertDialogListener {
        void onCancelled();
    }

    public interface OnCustomizedDialogListener {
        void onConfirmed();

        void onCancelled();
    }

    /**
     * Falls back to the top activity because a dialog needs an activity window; the result may be
     * null.
     */
    private static Context host(Context context) {
        return context instanceof Activity ? context : ApplicationDelegate.getTopActivity();
    }

    public static void showAlert(Context context, String message, int buttonResId, final OnAlertDialogListener listener) {
        Context host = host(context);
        // With no activity to show on, nothing is shown and the listener is never called.
        if (host == null) {
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(message)
                .setPositiveButton(buttonResId, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                })
                .show();
    }

    public static void showCustomizedDialog(Context context, String title, View view, int buttonResId,
                                            final OnCustomizedDialogListener listener) {
        Context host = host(context);
        if (host == null) {
            return;
        }
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(buttonResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called here without a null check, so a non-null listener
                        // is a precondition of this method, unlike in showAlert.
                        listener.onConfirmed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelled();
                    }
                })
                .show();
    }
}
