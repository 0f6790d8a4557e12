/*
 * Entry points that take an Activity, ContentProvider or Service as a plain Object, check its
 * type, and call H.runOnce with it or its context; null and other types are ignored. Activities
 * also get H's clipboard and location hook calls and have their screenshot window flags set from
 * policy.
 */
package com.garrorel.sandbox.service;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.util.Log;

import com.garrorel.sandbox.jni.Screenshot;
import com.garrorel.sandboxImpl.jni.H;

public class SandboxRegistrar {

    private static final String TAG = "MamClient";

    public static void registerActivity(Object arg) {
        Log.i(TAG, "registerToSandboxService(), thread id: " + Thread.currentThread().getId());

        if (arg != null && arg instanceof Activity) {
            H.runOnce((Activity) arg);
            H.hookClipboard((Activity) arg);
            H.JniHookLocationManager((Activity) arg);

            // Window flags follow Screenshot.isEnable(): they are cleared when it returns true and
            // added when it returns false.
            if (Screenshot.isEnable()) {
                Screenshot.clearWindowFlags(arg);
            } else {
                Screenshot.addWindowFlags(arg);
            }
        }
    }

    public static void registerProvider(Object arg) {
        Log.i(TAG, "registerProviderToSandbox(), thread id: " + Thread.currentThread().getId());

        if (arg != null && arg instanceof ContentProvider) {
            try {
                Context context = ((ContentProvider) arg).getContext();
                // A provider's getContext() can return null, for example before the provider is
                // attached; runOnce is skipped then.
                if (context != null) {
                    H.runOnce(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerService(Object arg) {
        Log.i(TAG, "registerServiceToSandbox(), thread id: " + Thread.currentThread().getId());

        if (arg != null && arg instanceof Service) {
            try {
                // Any exception from runOnce is printed and swallowed, so registration never
                // throws to the caller.
                H.runOnce((Context) arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
