/*
 * Static helpers that read the display's pixel size from a context's resources, and that force a
 * view to a given size, creating layout params when the view has none. No state is kept between
 * calls.
 */
package com.belrazo.binder.ui.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen sizes for the video recorder's preview.
 */
public class CommonUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet added to a parent may have no params; new ones carry the size until it is
        // attached.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
