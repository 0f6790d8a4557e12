package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the bold font of the chat screens on a text.
 */
public class MXTypefaceUtils {

    public static void applyBoldFont(Context context, TextView view) {
        try {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Bold.otf"));
        } catch (RuntimeException e) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
