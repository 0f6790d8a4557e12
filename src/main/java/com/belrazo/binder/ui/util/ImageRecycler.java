/*
 * Keeps, for each adapter, the row views it made. recycleAdapterView walks each row's view tree,
 * detaching every ImageView's drawable and recycling the bitmap behind each BitmapDrawable. The
 * map is static and shared, and the synchronized methods guard it. An adapter's entry lasts until
 * recycleAdapterView removes it, so its views are held until then.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frees pictures that are no longer shown: a bitmap at once, or the images of the rows an adapter
 * made once the adapter goes.
 */
public class ImageRecycler {

    /**
     * Keyed by the adapter as its equals and hashCode see it; each list holds a given view at most
     * once.
     */
    private static final Map<Object, List<View>> ADAPTER_VIEWS = new HashMap<>();

    /**
     * Null and already recycled bitmaps are skipped, so recycling the same bitmap twice does
     * nothing the second time.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static synchronized void addAdapterView(Object adapter, View view) {
        List<View> views = ADAPTER_VIEWS.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            ADAPTER_VIEWS.put(adapter, views);
        }
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public static synchronized void recycleAdapterView(Object adapter) {
        List<View> views = ADAPTER_VIEWS.remove(adapter);
        if (views != null) {
            for (View view : views) {
                clearImages(view);
            }
        }
    }

    private static void clearImages(View view) {
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            Drawable d = image.getDrawable();
            // The drawable is detached before its bitmap is recycled, so the view no longer draws
            // a recycled bitmap.
            image.setImageDrawable(null);
            if (d instanceof BitmapDrawable) {
                recycle(((BitmapDrawable) d).getBitmap());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, so images nested at any depth are cleared.
            for (int i = 0; i < group.getChildCount(); i++) {
                clearImages(group.getChildAt(i));
            }
        }
    }
}
