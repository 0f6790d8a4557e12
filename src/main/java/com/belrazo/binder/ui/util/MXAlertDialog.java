/*
 * Shows one-button alerts and confirm dialogs on an activity. An alert shown with a listener goes
 * into a static map from listener to dialog, so dismissAlertByListener can close it later. Its
 * dismiss listener removes the entry and calls onCancelled however the alert closed: the button,
 * back, or code. Confirm dialogs are not tracked.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * A message with one button. Shown on the given activity, or on the app's top activity when only the
 * application context is at hand; the listener hears when it is closed, and can close it again.
 */
public class MXAlertDialog {

    public interface OnAlertDialogListener {
        void onCancelled();
    }

    /**
     * One dialog per listener: showing a second alert with the same listener replaces the entry,
     * and from then on only the newer dialog can be dismissed by that listener.
     */
    private static final Map<OnAlertDialogListener, AlertDialog> SHOWN = new HashMap<>();

    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        showAlert(context, message, android.R.string.ok, listener);
    }

    public static void showAlert(Context context, String message, int buttonResId, final OnAlertDialogListener listener) {
        // A dialog needs an activity's window. With no top activity the alert is dropped and the
        // listener never hears anything.
        Context host = context instanceof Activity ? context : ApplicationDelegate.getTopActivity();
        if (host == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(host)
                .setMessage(message)
                .setPositiveButton(buttonResId, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    // The entry is removed before the callback, so a listener that calls
                    // dismissAlertByListener from onCancelled finds nothing and does not dismiss
                    // twice.
                    SHOWN.remove(listener);
                    listener.onCancelled();
                }
            }
        });
        // Without a listener the dialog is not tracked, and only the user can close it.
        if (listener != null) {
            SHOWN.put(listener, dialog);
        }
        dialog.show();
    }

    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        // Dismissing here triggers onDismiss, which calls onCancelled. An unknown or already
        // closed listener does nothing.
        AlertDialog dialog = SHOWN.remove(listener);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnConfirmDialogListener {
        void onConfirmed();

        void onCancelled();
    }

    /**
     * A question with a confirm and a cancel button; the listener hears which closed it.
     */
    public static void showConfirmDialog(Context context, String title, String message, int positiveResId,
                                         int negativeResId, final OnConfirmDialogListener listener) {
        Context host = context instanceof Activity ? context : ApplicationDelegate.getTopActivity();
        if (host == null) {
            return;
        }
        // Closing by back or by a touch outside calls neither callback; only the two buttons
        // report.
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmed();
                        }
                    }
                })
                .setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                })
                .show();
    }
}
