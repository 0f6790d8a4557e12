/*
 * A VideoView whose height follows the width the layout allows and the aspect ratio given by
 * setSizeW and setSizeH. Until both values are positive it measures like a plain VideoView.
 */
package com.belrazo.binder.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the recorded-video preview, measured to the video's own size once it is known.
 */
public class PlayView extends VideoView {

    private int sizeW;
    private int sizeH;

    public PlayView(Context context) {
        super(context);
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeW(int width) {
        this.sizeW = width;
    }

    public void setSizeH(int height) {
        this.sizeH = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizeW > 0 && sizeH > 0) {
            int width = getDefaultSize(sizeW, widthMeasureSpec);
            // Keeps the aspect ratio: with 1280 by 720 set and a width of 1080, the height is
            // 1080*720/1280 = 607, since integer division drops the half.
            int height = width * sizeH / sizeW;
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
