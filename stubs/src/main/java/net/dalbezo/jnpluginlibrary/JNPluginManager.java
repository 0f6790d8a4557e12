package net.dalbezo.jnpluginlibrary;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the plugin library's loader (the library can't be had): it would load a plugin's
 * APK into the web view. A plugin's Dalvik code can't run on this machine, so every load fails as
 * a missing class, which the caller reports as a plugin not installed.
 */
public class JNPluginManager {

    public static JNPluginMode initLoadApkWebView(Activity activity, File apk, View webView)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException {
        throw new ClassNotFoundException("No Dalvik class loader for the plugin " + (apk != null ? apk.getName() : null));
    }
}
