/*
 * Bottom-anchored dialog offering contact share, email share and close. Each tap is forwarded to
 * the matching ActionClick method, after which the dialog dismisses itself. The callback is
 * supplied through setActionClick.
 */
package com.alritro.nest.document.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alritro.rmad.R;

public class ShareSelectDialog extends Dialog {

    @BindView(R.id.contact_share)
    Button mCaptureButton;

    @BindView(R.id.email_share)
    Button mPickButton;

    public void setActionClick(ActionClick actionClick) {
        mActionClick = actionClick;
    }

    private ActionClick mActionClick;

    public ShareSelectDialog(Context context) {
        this(context, R.style.dialog_style);
    }

    public ShareSelectDialog(Context context, int themeResId) {
        super(context,themeResId);
        setCancelable(true);
        setContentView(R.layout.dialog_file_share);
        ButterKnife.bind(this);
        // Applied after setContentView: full width, height of its content, anchored to the bottom,
        // with the dialog_bottom_enterandout animation style.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
    }


    /**
     * One handler serves all three ids; the switch picks the callback, and dismiss runs after it
     * whichever button was tapped.
     */
    @OnClick({R.id.contact_share, R.id.email_share, R.id.close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_share:
                mActionClick.onContactShare();
                break;
            case R.id.email_share:
                mActionClick.onEmailShare();
                break;
            case R.id.close:
                mActionClick.onClose();
                break;
        }
        dismiss();
    }

    /**
     * Receives one call per tap, made before the dialog is dismissed.
     */
    public interface ActionClick {
        void onContactShare();
        void onEmailShare();
        void onClose();
    }
}
