package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures written to files: a bitmap as PNG, and a small JPEG thumbnail of it.
 */
public class ImageUtil {
    private static final String TAG = ImageUtil.class.getSimpleName();

    private static final int THUMBNAIL_SIZE = 160;

    /** Writes the bitmap as a PNG; false when it can't be written. */
    public static boolean saveAsPNG(Bitmap bitmap, File file, int quality) {
        return save(bitmap, file, Bitmap.CompressFormat.PNG, quality);
    }

    /** A thumbnail of the bitmap (its longer side THUMBNAIL_SIZE pixels) as a JPEG in the folder; its path, or null. */
    public static String createThumbnailImage(String dir, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(dir, "thumb_" + System.currentTimeMillis() + ".jpg");
        return save(thumb, file, Bitmap.CompressFormat.JPEG, 80) ? file.getPath() : null;
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "save {}: {}", file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close {}", file);
                }
            }
        }
    }
}
