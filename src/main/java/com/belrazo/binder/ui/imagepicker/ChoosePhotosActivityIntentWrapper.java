/*
 * Builds the system picker intent for several openable images and starts it from either an
 * activity or a support fragment.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Asks the system's picker for several photos.
 */
public class ChoosePhotosActivityIntentWrapper extends Intent {

    /**
     * The context is not used; the picked images return through onActivityResult of whichever
     * activity or fragment started the intent.
     */
    public ChoosePhotosActivityIntentWrapper(Context context) {
        super(Intent.ACTION_GET_CONTENT);
        setType("image/*");
        addCategory(Intent.CATEGORY_OPENABLE);
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(this, requestCode);
    }

    public void startActivityForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(this, requestCode);
    }
}
