/*
 * Adds or clears the secure flag on an activity's window, which keeps its contents out of
 * screenshots. Both helpers ignore arguments that are not an Activity and log any exception.
 */
package com.garrorel.sandboxImpl.jni;

import android.app.Activity;

public class WindowFlags {
    // 8192 is WindowManager.LayoutParams.FLAG_SECURE.
    public static void addSecureFlag(Object activity) {
        if (activity instanceof Activity) {
            try {
                ((Activity)activity).getWindow().addFlags(8192);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void clearSecureFlag(Object activity) {
        if (activity instanceof Activity) {
            try {
                ((Activity)activity).getWindow().clearFlags(8192);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
