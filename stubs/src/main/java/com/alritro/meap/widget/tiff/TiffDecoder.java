/*
 * Plain stand-in for the native TIFF decoder library (a native engine that cannot be had): it reads the
 * file's pages with the pure-Java TIFF reader of mil.nga:tiff (uncompressed, LZW, Deflate or PackBits;
 * RGB, grey or palette pixels); the page calls keep the native API's names.
 */
package com.alritro.meap.widget.tiff;

import java.io.File;
import java.util.List;

import mil.nga.tiff.FileDirectory;
import mil.nga.tiff.Rasters;
import mil.nga.tiff.TiffReader;
import mil.nga.tiff.util.TiffConstants;

public class TiffDecoder {

    private static List<FileDirectory> pages;
    private static int nowPage;
    /** The current page's samples, or null when it can't be read. */
    private static Rasters page;

    /** Opens the file; returns 0 on success, -1 when it cannot be read. */
    public static int getTif(String fileName) {
        nativeTiffClose();
        try {
            pages = TiffReader.readTiff(new File(fileName)).getFileDirectories();
        } catch (Exception e) {
            return -1;
        }
        nativeTiffSetPage(0);
        return page == null ? -1 : 0;
    }

    public static int nativeTiffTotal() {
        return pages == null ? 0 : pages.size();
    }

    public static int nativeTiffNowPage() {
        return nowPage;
    }

    public static void nativeTiffSetPage(int index) {
        if (index >= 0 && index < nativeTiffTotal()) {
            nowPage = index;
            try {
                page = pages.get(index).readRasters();
            } catch (RuntimeException e) {
                page = null;
            }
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
            FileDirectory dir = pages.get(nowPage);
            Integer photometric = dir.getPhotometricInterpretation();
            long max = (1L << dir.getBitsPerSample().get(0)) - 1;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = argb(page.getPixel(x, y), photometric == null ? 1 : photometric,
                            dir.getColorMap(), max);
                }
            }
        }
        return pixels;
    }

    private static int argb(Number[] s, int photometric, List<Integer> colorMap, long max) {
        if (photometric == TiffConstants.PHOTOMETRIC_INTERPRETATION_PALETTE) {
            int i = s[0].intValue();
            int n = colorMap.size() / 3;
            return 0xFF000000 | (colorMap.get(i) >> 8) << 16 | (colorMap.get(n + i) >> 8) << 8 | colorMap.get(2 * n + i) >> 8;
        }
        if (photometric == TiffConstants.PHOTOMETRIC_INTERPRETATION_RGB) {
            int alpha = s.length > 3 ? scale(s[3], max) : 255;
            return alpha << 24 | scale(s[0], max) << 16 | scale(s[1], max) << 8 | scale(s[2], max);
        }
        int grey = scale(s[0], max);
        if (photometric == TiffConstants.PHOTOMETRIC_INTERPRETATION_WHITE_IS_ZERO) {
            grey = 255 - grey;
        }
        return 0xFF000000 | grey << 16 | grey << 8 | grey;
    }

    private static int scale(Number sample, long max) {
        return (int) (sample.longValue() * 255 / max);
    }

    public static void nativeTiffClose() {
        pages = null;
        page = null;
        nowPage = 0;
    }
}
