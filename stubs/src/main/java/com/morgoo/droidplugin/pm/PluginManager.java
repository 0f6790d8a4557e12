package com.morgoo.droidplugin.pm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Plain stand-in for the plug-in host's package manager (the real host, which runs apks inside the app, can't be
 * had). Its host service counts as connected at once. It installs an apk by copying it into the app's "droidplugin"
 * folder under its package name (read from the apk's plain-text AndroidManifest.xml), lists and removes what it
 * installed, and announces each install and removal with the host's broadcasts
 * (com.morgoo.doirplugin.PACKAGE_ADDED / PACKAGE_REMOVED, data package://name). Nothing runs the plug-in's code.
 */
public class PluginManager {

    /** installPackage: installed. */
    public static final int INSTALL_SUCCEEDED = 1;
    /** installPackage: the file is no apk. */
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    private static final Pattern VERSION = Pattern.compile("versionName=\"([^\"]*)\"");
    private static PluginManager sInstance;

    public static PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    /** The host service is in the app's own process here: the connection is made at once. */
    public void addServiceConnection(final ServiceConnection sc) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sc.onServiceConnected(new ComponentName(context(), PluginManager.class), new Binder());
            }
        });
    }

    public void removeServiceConnection(ServiceConnection sc) {
    }

    public boolean isConnected() {
        return true;
    }

    public int installPackage(String filepath, int flags) throws RemoteException {
        String manifest = manifest(filepath == null ? null : new File(filepath));
        Matcher pkg = manifest == null ? null : PACKAGE.matcher(manifest);
        if (pkg == null || !pkg.find()) {
            return INSTALL_FAILED_INVALID_APK;
        }
        try {
            copy(new File(filepath), new File(dir(), pkg.group(1) + ".apk"));
        } catch (IOException e) {
            throw new RemoteException(e.toString());
        }
        announce("com.morgoo.doirplugin.PACKAGE_ADDED", pkg.group(1));
        return INSTALL_SUCCEEDED;
    }

    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        List<PackageInfo> list = new ArrayList<PackageInfo>();
        File[] files = dir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            PackageInfo info = info(files[i]);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        return info(new File(dir(), packageName + ".apk"));
    }

    public void deletePackage(String packageName, int flags) throws RemoteException {
        if (new File(dir(), packageName + ".apk").delete()) {
            announce("com.morgoo.doirplugin.PACKAGE_REMOVED", packageName);
        }
    }

    private void announce(String action, String packageName) {
        context().sendBroadcast(new Intent(action, Uri.parse("package://" + packageName)));
    }

    private static PackageInfo info(File apk) {
        String manifest = manifest(apk);
        Matcher pkg = manifest == null ? null : PACKAGE.matcher(manifest);
        if (pkg == null || !pkg.find()) {
            return null;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg.group(1);
        Matcher version = VERSION.matcher(manifest);
        info.versionName = version.find() ? version.group(1) : null;
        return info;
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

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    private static File dir() {
        return context().getDir("droidplugin", Context.MODE_PRIVATE);
    }

    /** The app this host runs in (the real host hooks into the process the same way). */
    private static Application context() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
