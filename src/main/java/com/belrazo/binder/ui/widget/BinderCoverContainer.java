package com.belrazo.binder.ui.widget;

import android.net.Uri;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;

/**
 * A binder's cover: the picture BinderUtil.getCoverUri gives for it (the peer's avatar, its own cover or the
 * default), or a picture file given as it is; with a thin frame when the border shows.
 */
public class BinderCoverContainer extends android.widget.FrameLayout {
    private ImageView coverView;

    public BinderCoverContainer(android.content.Context context) {
        super(context);
        init(context);
    }

    public BinderCoverContainer(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(android.content.Context context) {
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setAdjustViewBounds(true);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void showCover(UserBinder binder) {
        if (binder != null) {
            showThumbnail(BinderUtil.getCoverUri(getContext().getPackageName(), binder).first);
        }
    }

    public void showBorder(boolean show) {
        int width = show ? 1 : 0;
        coverView.setBackgroundColor(show ? 0xFFDDDDDD : 0);
        coverView.setPadding(width, width, width, width);
    }

    public void showThumbnail(Uri uri) {
        // the same uri again (a new picture in the same file) is read anew
        coverView.setImageDrawable(null);
        coverView.setImageURI(uri);
    }
}
