/*
 * Offers a choice between capturing an image and picking one, in a full-width dialog at the bottom
 * of the screen. Each tap on close, capture or pick calls the matching ActionClick method and then
 * dismisses the dialog, so setActionClick must be called before it is shown.
 */
package com.alritro.nest.view;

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

public class ImageSourceDialog extends Dialog {
    
    
    /**
     * mCaptureButton and mPickButton are bound by ButterKnife.bind in the constructor. Clicks
     * reach onClick by id, not through these fields.
     */
    @BindView(R.id.capture_image)
    Button mCaptureButton;
    
    @BindView(R.id.pick_image)
    Button mPickButton;
    
    private ActionClick mActionClick;
    
    /**
     * set click action callback
     */
    public void setActionClick(ActionClick actionClick) {
        mActionClick = actionClick;
    }
    
    
    public ImageSourceDialog(Context context) {
        this(context, R.style.dialog_style);
    }
    
    public ImageSourceDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(true);
        setContentView(R.layout.dialog_image_select);
        ButterKnife.bind(this);
        
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
    }
    
    @OnClick({R.id.capture_image, R.id.pick_image, R.id.close})
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.close:
               mActionClick.onClose();
               break;
            case R.id.capture_image:
                mActionClick.onCapture();
                break;
            case R.id.pick_image:
                mActionClick.onGallery();
                break;
    
        }
        // Runs after the callback returns, whichever button was tapped.
        dismiss();
    }
    
    
    
    public interface ActionClick {
        void onClose();
        void onCapture();
        void onGallery();
    }
}
