package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import com.belrazo.binder.ui.page.PageContainer;

/**
 * Shows a shared screen: the monitor's pixels are kept in a bitmap shown in an image view, and
 * updated areas are copied in as they arrive. It is also the page container of a screen-share page
 * (type 80).
 */
public class ScreenShareContainerView extends PageContainer implements MxScreenShareProvider.OnDataEventListener {
    private final ImageView imageView;
    private Bitmap bitmap;

    public ScreenShareContainerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows again the last frame, if any, in a newly made view.
     */
    public void restoreScreenShareView() {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onMonitorShared(MxScreenShareProvider.Monitor monitor, int[] pixels) {
        Rect rc = monitor.rcMonitor;
        if (rc == null || rc.width() <= 0 || rc.height() <= 0) {
            return;
        }
        bitmap = Bitmap.createBitmap(rc.width(), rc.height(), Bitmap.Config.ARGB_8888);
        if (pixels != null && pixels.length >= rc.width() * rc.height()) {
            bitmap.setPixels(pixels, 0, rc.width(), 0, 0, rc.width(), rc.height());
        }
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onMonitorUnShared(MxScreenShareProvider.Monitor monitor) {
        bitmap = null;
        imageView.setImageBitmap(null);
    }

    @Override
    public void onMonitorUpdated(MxScreenShareProvider.Monitor monitor, Rect updated, int[] pixels) {
        if (bitmap == null || updated == null || pixels == null
                || pixels.length < updated.width() * updated.height()) {
            return;
        }
        bitmap.setPixels(pixels, 0, updated.width(), updated.left, updated.top, updated.width(), updated.height());
        imageView.invalidate();
    }

    @Override
    public void onMouseUpdate(MxScreenShareProvider.MouseInfo mouseInfo) {
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
