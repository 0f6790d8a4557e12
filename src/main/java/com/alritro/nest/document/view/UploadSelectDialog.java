/*
 * Bottom-anchored dialog offering local file, gallery image and close choices; each tap is
 * forwarded to ActionClick before the dialog dismisses itself. Only the one-argument constructor
 * is public, so the theme is always dialog_style.
 */
package com.alritro.nest.document.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alritro.rmad.R;

public class UploadSelectDialog extends Dialog {

    public void setActionClick(ActionClick actionClick) {
        mActionClick = actionClick;
    }

    private ActionClick mActionClick;

    public UploadSelectDialog(Context context) {
        this(context, R.style.dialog_style);
    }

    private UploadSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        // With no window, the constructor stops here, leaving the dialog without content, without
        // the cancelable setting and without a layout.
        if (getWindow() == null) return;
        setCancelable(true);
        setContentView(R.layout.dialog_upload_select);
        // Binds only the click handlers, since this class has no bound fields.
        ButterKnife.bind(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
    }

    /**
     * Every listed button runs its matching callback and then dismiss, so the close button
     * triggers onClose as well as dismissal.
     */
    @OnClick({R.id.local_file, R.id.pick_image, R.id.close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_file:
                mActionClick.onLocalFile();
                break;
            case R.id.pick_image:
                mActionClick.onGallery();
                break;
            case R.id.close:
                mActionClick.onClose();
                break;
        }
        dismiss();
    }

    public interface ActionClick {
        void onLocalFile();
        void onGallery();
        void onClose();
    }
}
