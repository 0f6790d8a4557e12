/*
 * Plain stand-in for the native TIFF decoder library (a native engine that cannot be had): it opens the
 * file with Android's own image decoder, so it shows one page of the formats that decoder reads; the
 * page calls keep the native API's names.
 */
package com.alritro.meap.widget.tiff;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TiffDecoder {

    private static Bitmap page;
    private static int nowPage;

    /** Opens the file; returns 0 on success, -1 when it cannot be read. */
    public static int getTif(String fileName) {
        page = BitmapFactory.decodeFile(fileName);
        nowPage = 0;
        return page == null ? -1 : 0;
    }

    public static int nativeTiffTotal() {
        return page == null ? 0 : 1;
    }

    public static int nativeTiffNowPage() {
        return nowPage;
    }

    public static void nativeTiffSetPage(int index) {
        if (index >= 0 && index < nativeTiffTotal()) {
            nowPage = index;
        }
    }

    public static int nativeTiffGetWidth() {
        return page == null ? 1 : page.getWidth();
    }

    public static int nativeTiffGetHeight() {
        return page == null ? 1 : page.getHeight();
    }

    /** The current page's ARGB pixels, row by row. */
    public static int[] nativeTiffGetBytes() {
        int w = nativeTiffGetWidth();
        int h = nativeTiffGetHeight();
        int[] pixels = new int[w * h];
        if (page != null) {
            page.getPixels(pixels, 0, w, 0, 0, w, h);
        }
        return pixels;
    }

    public static void nativeTiffClose() {
        page = null;
        nowPage = 0;
    }
}
