package com.alritro.nest.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能说明：Toast浮动提示动作
 */
public class ToastUtils {

    /***
     * short显示提示
     * @param context
     * @param resId
     */
    public static void shortShowResId(Context context, int resId) {
        // resId must be a string resource. makeText needs a thread with a Looper, normally the
        // main thread.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * long显示提示
     * @param context
     * @param resId
     */
    public static void longShowResId(Context context, int resId) {
        // Same as the short variant but with Toast.LENGTH_LONG duration.
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * short显示提示
     * @param context
     * @param str
     */
    public static void shortShowStr(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * long显示提示
     * @param context
     * @param str
     */
    public static void longShowStr(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
