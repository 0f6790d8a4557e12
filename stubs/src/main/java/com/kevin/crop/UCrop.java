// Plain stand-in for the crop library's result reader (no crop screen here): the output is the image the result intent carries.
package com.kevin.crop;

import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final String EXTRA_OUTPUT_URI = "com.kevin.crop.OutputUri";
    public static final String EXTRA_ERROR = "com.kevin.crop.Error";

    private UCrop() {
    }

    /** The cropped image's Uri, or the picked image itself when no crop output was set; null if neither. */
    public static Uri getOutput(Intent result) {
        if (result == null) {
            return null;
        }
        Uri output = result.getParcelableExtra(EXTRA_OUTPUT_URI);
        return output != null ? output : result.getData();
    }

    /** The error a failed crop reported, or null. */
    public static Throwable getError(Intent result) {
        return result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
