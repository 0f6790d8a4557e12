package com.alritro.nest.view.imageselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the picture picker for at most maxCount pictures; the chosen paths come back to the
 * activity's onActivityResult under "select_result".
 */
public class ImageSelector {
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_RESULT = "select_result";

    public static void open(Activity activity, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
