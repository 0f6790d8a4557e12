/*
 * Detects external ACTION_VIEW intents whose data does not use the app's own scheme. It stores the
 * URI as the pending open-in list in ApplicationDelegate, then opens OpenInFragment for a result
 * so the user can choose a target binder.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;

public class OpenInHelper {
    private static final String TAG = OpenInHelper.class.getSimpleName();
    public static String APP_SCHEME = "belrazo";

    private OpenInHelper() {
    }


    public static void selectBinder(Activity activity, int requestCode, Intent intent) {
        if (isOpenInIntent(intent)) {
            Uri uri = intent.getData();
            // isOpenInIntent accepts an intent with no data URI, but then nothing happens here.
            if (uri != null) {
                ApplicationDelegate.getInstance().setOpenInUris(Arrays.asList(uri));
                UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(Navigator.STACK_ACTIVITY), OpenInFragment.class.getName(), null);
            }
        }

    }

    private static boolean isOpenInIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        String scheme = null;
        if (uri != null) {
            scheme = uri.getScheme();
            // Links in the app's own scheme are excluded; the scheme comparison is case-sensitive.
            // For example, a content URI with ACTION_VIEW yields true, while a belrazo URI yields
            // false.
            if (scheme != null && APP_SCHEME.equals(scheme)) {
                return false;
            }
        }
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
    }

}
