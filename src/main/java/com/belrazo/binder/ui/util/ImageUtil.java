package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Pictures saved in a folder: a bitmap as a JPEG or a PNG, a thumbnail of a saved picture or of a
 * bitmap, and a picture's size without loading it.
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
        return save(bitmap, out, Bitmap.CompressFormat.JPEG, quality) ? out.getAbsolutePath() : null;
    }

    /** Writes the bitmap as a PNG; false when it can't be written. */
    public static boolean saveAsPNG(Bitmap bitmap, File file, int quality) {
        return bitmap != null && save(bitmap, file, Bitmap.CompressFormat.PNG, quality);
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try (FileOutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, os);
        } catch (IOException e) {
            return false;
        }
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
        String thumb = createThumbnailImage(folder, bmp);
        bmp.recycle();
        return thumb;
    }

    /** A thumbnail (at most 256 px a side) of the bitmap, saved in the folder; its path, or null. */
    public static String createThumbnailImage(String folder, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return saveAsJPEG(Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true), folder, 80);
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

    /** The bitmap scaled to width x height, written as a JPEG of the quality to the file; its path, or null. */
    public static String createScaledBitmap(Bitmap bitmap, File file, int width, int height, int quality) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return save(scaled, file, Bitmap.CompressFormat.JPEG, quality) ? file.getAbsolutePath() : null;
    }

    /**
     * A thumbnail of width x height cut from the middle of the bitmap (scaled to cover it), written as
     * a JPEG of the quality to the file; its path, or null.
     */
    public static String createThumbnail(Bitmap bitmap, File file, int width, int height, int quality) {
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = android.media.ThumbnailUtils.extractThumbnail(bitmap, width, height);
        return save(thumb, file, Bitmap.CompressFormat.JPEG, quality) ? file.getAbsolutePath() : null;
    }

    /**
     * A copy of the picture with the watermark in its bottom right corner (at most a quarter of its
     * width); the picture itself when there is no watermark.
     */
    public static Bitmap createWatermark(Bitmap src, Bitmap watermark) {
        if (src == null || watermark == null) {
            return src;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        float scale = Math.min(1f, out.getWidth() / 4f / watermark.getWidth());
        int w = Math.round(watermark.getWidth() * scale);
        int h = Math.round(watermark.getHeight() * scale);
        int margin = out.getWidth() / 40;
        canvas.drawBitmap(watermark, null, new android.graphics.Rect(out.getWidth() - w - margin,
                out.getHeight() - h - margin, out.getWidth() - margin, out.getHeight() - margin), null);
        return out;
    }
}
