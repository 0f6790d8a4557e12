package com.belrazo.binder.ui.util;

import java.io.File;
import java.util.List;

/**
 * Whether files are large enough for the upload to warn that it takes a while (over 20 MB in all).
 */
public class MXFileUtil {

    private static final long LARGE_FILES = 20L * 1024 * 1024;

    public static boolean isFilesSizeLarger(List<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    total += new File(path).length();
                }
            }
        }
        return total > LARGE_FILES;
    }
}
