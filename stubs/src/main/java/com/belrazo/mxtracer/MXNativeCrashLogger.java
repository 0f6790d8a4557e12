package com.belrazo.mxtracer;

import android.content.Context;

/**
 * Stand-in for the native crash logger (a native library that can't be had): there is no native
 * code here to crash, so it only remembers the folder the crash logs would go to.
 */
public class MXNativeCrashLogger {
    private static String sFolder;

    public static void initializeLogger(Context context, String folder) {
        sFolder = folder;
    }
}
