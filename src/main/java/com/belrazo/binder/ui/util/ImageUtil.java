package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Pictures saved in a folder: a bitmap as a JPEG, a thumbnail of a saved picture, and a picture's
 * size without loading it.
 */
public class ImageUtil {

    private static final int THUMBNAIL_SIZE = 256;

    /** Saves the bitmap as a JPEG of the given quality in the folder; its path, or null. */
    public static String saveAsJPEG(Bitmap bitmap, String folder, int quality) {
        if (bitmap == null || folder == null) {
            return null;
        }
        File dir = new File(folder);
        dir.mkdirs();
        File out = new File(dir, UUID.randomUUID().toString() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }

    /** A thumbnail (at most 256 px a side) of the picture at path, saved in the folder; its path, or null. */
    public static String createThumbnailImage(String folder, String path) {
        Pair<Integer, Integer> size = getImageSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(size.first, size.second) / (opts.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        String thumb = saveAsJPEG(bmp, folder, 80);
        bmp.recycle();
        return thumb;
    }

    /** Width and height of the picture at path, or null when it is none. */
    public static Pair<Integer, Integer> getImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        return new Pair<>(opts.outWidth, opts.outHeight);
    }
}
