package com.belrazo.binder.ui.widget;

import android.net.Uri;

import com.belrazo.binder.model.entity.UserBinder;

public class BinderCoverContainer extends android.widget.FrameLayout {
    public BinderCoverContainer(android.content.Context context) {
        super(context);
    }

    public BinderCoverContainer(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }


    public void showCover(UserBinder arg0) {
        
    }

    public void showBorder(boolean arg0) {
        
    }

    public void showThumbnail(Uri arg0) {
        
    }
}
