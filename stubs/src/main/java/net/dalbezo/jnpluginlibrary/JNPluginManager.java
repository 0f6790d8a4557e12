package net.dalbezo.jnpluginlibrary;

import android.app.Activity;
import android.view.View;

import com.alritro.plugin.bridge.ILoaderBridgeWebView;
import com.alritro.plugin.proxy.ProxyActivity;
import com.jn.jsbridge.BridgeWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the JS-bridge plug-in loader (loads a plug-in apk's dex and binds its ILoaderBridgeWebView to a
 * web view; the real library can't be had). No dex runs here: the stand-in reads the apk's plain-text
 * AndroidManifest.xml, takes its package as the plug-in's key and the class its application names as the plug-in's
 * entry, loads that class from the host's own class path, and binds it to the web view and the host activity.
 */
public final class JNPluginManager {

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    private static final Pattern ENTRY = Pattern.compile("<application[^>]*name=\"([^\"]+)\"");

    private JNPluginManager() {
    }

    /** Loads the plug-in apk onto the web view; null when the file is no plug-in package. */
    public static JNPluginMode initLoadApkWebView(Activity activity, File apk, View webView)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
            InvocationTargetException {
        String manifest = manifest(apk);
        if (manifest == null) {
            return null;
        }
        Matcher pkg = PACKAGE.matcher(manifest);
        Matcher entry = ENTRY.matcher(manifest);
        if (!pkg.find() || !entry.find()) {
            return null;
        }
        Class<?> type = Class.forName(entry.group(1), true, activity.getClassLoader());
        ILoaderBridgeWebView plugin = (ILoaderBridgeWebView) type.getConstructor().newInstance();
        plugin.setResources(activity.getResources());
        plugin.init((BridgeWebView) webView, activity instanceof ProxyActivity ? (ProxyActivity) activity : null);
        return new JNPluginMode(pkg.group(1));
    }

    private static String manifest(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry e = zip.getEntry("AndroidManifest.xml");
            if (e == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(e)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
