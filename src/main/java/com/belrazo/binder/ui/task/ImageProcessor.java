package com.belrazo.binder.ui.task;

import android.net.Uri;

import java.util.Map;

public class ImageProcessor {

    /**
     * A picture made ready for upload: its file, its size, its thumbnail; for a location picture, its tags.
     */
    public static class BitmapInfo {
        public String path;
        public String originalPath;
        public boolean useOriginalSize;
        public Uri uri;
        public int outWidth;
        public int outHeight;
        public String thumbnailPath;
        public Map<String, String> tags;
    }

    /**
     * A video made ready for upload: its file (or content uri), its size, length and preview images.
     */
    public static class VideoInfo {
        public String path;
        public Uri uri;
        public long width;
        public long height;
        public long length;
        public String backgroupPath;
        public String thumbnailPath;
    }

    /** The size of width x height fitted into maxWidth x maxHeight, its aspect kept (never enlarged). */
    public static int[] getSizeInFrameWithAspect(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }
}
