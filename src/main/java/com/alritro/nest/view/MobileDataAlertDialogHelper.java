/*
 * Decides whether an action may go ahead on the current network and tells the caller through one
 * OperationListener method. On Wi-Fi it continues at once. On mobile data it reads two preference
 * flags and may first ask the user in a dialog. With neither connection it reports onNoNetwork.
 * Both dialogs are non-cancelable, so only a button closes them, and each button ends in onNext or
 * onCancel. A null listener is allowed, since every callback is guarded.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.rmad.R;

public class MobileDataAlertDialogHelper {
    
    /**
     * check returns as soon as a dialog is shown. The answer arrives later on the listener, from
     * the button's click.
     */
    public static void check(final Context context, final OperationListener listener) {
        if (NSMeapNetWorkUtil.isWifiConnected(context)) {
            if (listener != null) {
                listener.onNext();
            }
        } else if (NSMeapNetWorkUtil.isMobileConnected(context)) {
            // Mobile data with isDownloadUnWifiOpen true: the confirmation appears only while
            // getIsDownloadToast is false. If it is false, a Continue tap calls setIsDownloadToast
            // and then onNext. If it is true, the code goes straight to onNext.
            if (SharePreferenceUtil.getInstance(context).isDownloadUnWifiOpen()) {
                if (!SharePreferenceUtil.getInstance(context).getIsDownloadToast()) {
                    showMobileDataOnDialog(context,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharePreferenceUtil.getInstance(context).setIsDownloadToast();
                                    if (listener != null) {
                                        listener.onNext();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (listener != null) {
                                        listener.onCancel();
                                    }
                                }
                            });
                } else {
                    if (listener != null) {
                        listener.onNext();
                    }
                }
            } else {
                // Mobile data with isDownloadUnWifiOpen false: Open stores
                // setAutoDownloadUnWifi(true) and setIsDownloadToast, then continues. Only once
                // continues without storing anything. Cancel calls onCancel.
                showMobileDataOffDialog(context,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharePreferenceUtil.getInstance(context).setAutoDownloadUnWifi(true);
                                SharePreferenceUtil.getInstance(context).setIsDownloadToast();
                                if (listener != null) {
                                    listener.onNext();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onNext();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                        });
            }
        } else {
            if (listener != null) {
                listener.onNoNetwork();
            }
        }
    }
    
    /**
     * Two-button prompt where Cancel maps to the negative listener and Continue to the positive
     * one. Returns the dialog already shown.
     */
    private static AlertDialog showMobileDataOnDialog(Context context,
            DialogInterface.OnClickListener positiveClickListener,
            DialogInterface.OnClickListener negativeClickListener) {
        return new AlertDialog.Builder(context, R.style.MessageDialogStyle)
                .setCancelable(false)
                .setMessage(R.string.mobile_data_enable_msg)
                .setNegativeButton(R.string.cancel, negativeClickListener)
                .setPositiveButton(R.string.dialog_button_continue, positiveClickListener)
                .show();
    }
    
    /**
     * Three-button prompt: positive is the lasting Open, neutral the one-time continue, negative
     * Cancel.
     */
    private static AlertDialog showMobileDataOffDialog(Context context,
            DialogInterface.OnClickListener positiveClickListener,
            DialogInterface.OnClickListener neutralClickListener,
            DialogInterface.OnClickListener negativeClickListener) {
        return new AlertDialog.Builder(context, R.style.MessageDialogStyle)
                .setCancelable(false)
                .setMessage(R.string.mobile_data_disable_msg)
                .setNegativeButton(R.string.cancel, negativeClickListener)
                .setPositiveButton(R.string.button_open, positiveClickListener)
                .setNeutralButton(R.string.button_only_once, neutralClickListener)
                .show();
    }
    
    /**
     * Each check call runs at most one of these: onNext or onCancel from a dialog button, onNext
     * directly, or onNoNetwork.
     */
    public interface OperationListener {
        void onCancel();
        void onNext();
        void onNoNetwork();
    }
    
    /**
     * Gives onCancel an empty body, so a subclass need only supply onNext and onNoNetwork.
     */
    public static abstract class AbstractOperationListener implements OperationListener {
        @Override
        public void onCancel() {
        
        }
        
    }
}
