/*
 * Shows long toasts on the main thread from any thread, using the Application obtained by
 * reflection as context. One shared Toast is reused and its text replaced, so a new message
 * updates the toast rather than queuing another.
 */
package com.obvivex.npns.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * 统一的 Toast 封装
 */
public class ToastUtil {

    private static Toast sToast;
    private static Context mContext;
    private static Handler sHandler;

    public static Application getApp() {
        try {
            // Calls the hidden ActivityThread.currentApplication through reflection; any failure
            // is swallowed and null is returned.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            Application app = (Application) method.invoke(activityThread);
            return app;
        } catch (Exception e) {
        }

        return null;
    }

    public static void toast(final String msg) {
        // The handler and context are set up lazily on the first call; an exception during setup
        // is swallowed and leaves sHandler null.
        if (sHandler == null) {
            synchronized (ToastUtil.class) {
                try {
                    mContext = getApp();
                    sHandler = new Handler(mContext.getMainLooper());
                } catch (Exception e) {
                }
            }
        }
        final String text = msg;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // The Toast is built once with the first message and context, then reused with
                // setText for later messages.
                if (sToast == null) {
                    synchronized (ToastUtil.class) {
                        sToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
                    }
                }
                sToast.setText(text);
                sToast.show();
            }
        });
    }

}
