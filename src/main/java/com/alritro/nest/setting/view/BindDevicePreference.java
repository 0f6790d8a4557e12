/*
 * Switch-style preference that binds or unbinds the account's device through BindDeviceRequest. A
 * click reads the current switch: when it is off, a confirm dialog opens whose positive button
 * turns it on and sends a bind request; when it is on, it turns off at once and sends an unbind
 * request. The switch is thus changed before any reply, and mHandler flips it back with a toast if
 * the request reports failure; mChecked keeps the state last asked for, so both the toast and the
 * rollback use it.
 */
package com.alritro.nest.setting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.setting.net.BindDeviceRequest;
import com.alritro.rmad.R;

/**
 * 账号绑定设备
 */
public class BindDevicePreference extends CheckBoxPreference implements
        DialogInterface.OnClickListener {

    /**
     * Widget found in onCreateView; onClick reads it, so a click needs the view to have been
     * created already.
     */
    private SwitchCompat mSwitch;

    /**
     * Mirror of the checked state set through setChecked, reapplied to the switch on each bind.
     */
    private boolean mChecked;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 绑定/解绑设备失败，恢复开关状态
                case 112:
                    if (mChecked) {
                        NSMeapToast.showToast(getContext(), R.string.bind_error);
                    } else {
                        NSMeapToast.showToast(getContext(), R.string.unbind_error);
                    }
                    // Reverses the early change: a failed bind (mChecked true) ends unchecked, and
                    // a failed unbind ends checked.
                    setChecked(!mChecked);
                    break;
                default:
                    break;
            }
        }
    };

    public BindDevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        mSwitch = (SwitchCompat) view.findViewById(android.R.id.checkbox);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mSwitch.setChecked(mChecked);
    }

    @Override
    protected void onClick() {
        // super.onClick is not called, so the base toggle never runs; the state changes only
        // through setChecked here or in the dialog's positive button.
        if (!mSwitch.isChecked()) {
            showBindDialog();
        } else {
            setChecked(false);
            BindDeviceRequest.getBindDevice(getContext(), mHandler, false);
        }
    }

    private void showBindDialog() {
        new AlertDialog.Builder(getContext(), R.style.MessageDialogStyle)
                .setMessage(R.string.safe_defend_bind_phone_describe)
                .setPositiveButton(R.string.bind, this)
                .setNegativeButton(R.string.cancel, this)
                .show();
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        super.setChecked(checked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                setChecked(true);
                BindDeviceRequest.getBindDevice(getContext(), mHandler, true);
                break;
            default:
                break;
        }
    }
}
