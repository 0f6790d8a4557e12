/*
 * Starts an in-process sandbox. Loading the class loads a native library. runOnce creates the
 * single H instance, installs native hooks on the location, package and clipboard services, and
 * calls start. start works out the device id and current user name and passes them to JniMain2.
 * When flags is 1 it then reads per-user policy files under getCoralFS(), pushes each value into
 * SandboxConfig, CoralShare, Screenshot or the native network switch, and registers a receiver for
 * policy broadcasts. mInstance and mContext are set only inside runOnce, so getInstance,
 * getApkPath and stopApp depend on runOnce having run first.
 */
package com.garrorel.sandboxImpl.jni;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.sec.clipboard.data.ClipboardData;
import android.util.Log;

import com.garrorel.sandbox.config.SandboxConfig;
import com.garrorel.sandbox.jni.CoralShare;
import com.garrorel.sandbox.jni.Screenshot;
import com.garrorel.sandbox.service.SandboxBroadcastReceiver;
import com.garrorel.sandbox.service.SandboxRegistrar;
import com.garrorel.sandboxImpl.sdk.AppSdkImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

public class H {
    private static final String TAG = "H";
    public static final String CLIPBOARDEX_SERVICE = "clipboardEx";
    /**
     * Null until the first runOnce call. getInstance returns it as is, so a caller before that
     * gets null.
     */
    private static H mInstance = null;
    /**
     * Cached by getCoralFS on its first call, so a custom key set after that call does not change
     * the path.
     */
    private static String mCoralFS = null;
    /**
     * Holds the application context when one exists, otherwise the context given to runOnce; start
     * and stopApp read it.
     */
    private Context mContext = null;

    static {
        // Runs at class initialisation, so the native methods below are bound before any static
        // method of H executes.
        System.loadLibrary("as");
    }

    public static native int JniAddVPNMap(String key, int value);

    public static native int JniClearVPNMap();

    public static native int JniCreateFile(String path);

    public static native int JniDecrypt(String source, String target);

    public static native String JniDecryptLXB64(String text);

    public static native void JniDeleteGlobalRef();

    public static native int JniDelVPNMap(String key);

    public static native int JniDeleteAllFiles();

    public static native int JniDeleteGarbageFiles();

    public static native int JniEnableCamera(int enable);

    public static native int JniEnableMic(int enable);

    public static native int JniEnableNetwork(int enable);

    public static native String JniEncryptLXB64(String text);

    public static native ClipboardData JniGetClipboardData(int index);

    public static native boolean JniGetClipboardExService(Context context, ServiceConnection connection);

    public static native boolean JniGetClipboardService(Context context, ServiceConnection connection);

    public static native String JniGetCoralFileName(String path);

    public static native List<String> JniGetCreatedFiles(String packageName);

    public static native int JniGetDataSize();

    public static native String JniGetDeviceId(Context context);

    public static native ClipData JniGetPrimaryClip();

    public static native boolean JniHasPrimaryClip();

    public static native void JniHookBluetoothService();

    public static native int JniHookClipboard(Context context);

    public static native void JniHookJava();

    public static native void JniHookLocationManager(Context context);

    public static native void JniHookPackageManager(Context context);

    public static native void JniHookServiceManager(String serviceName);

    public static native Object JniHookWebView(Object webView);

    public static native int JniMain(String deviceId, String packageName, String appKey, String sdcardDir, String userName, String customKey, int mode);

    /**
     * Called by start with mode 1; a negative result makes start exit the process with that value
     * as its status.
     */
    public static native int JniMain2(String deviceId, String packageName, String appKey, String sdcardDir, String userName, String customKey, int mode, Context context);

    public static native int JniRemoveFile(String path, String packageName);

    public static native boolean JniSetClipboardData(ClipboardData data);

    public static native void JniSetClipboardShare(int share);

    public static native int JniSetPrimaryClip(ClipData clip);

    public static native int JniTest();

    public static native int JniUpdateSDK(Context context);

    public static native int JniUpdateUser(String userName, String customKey);

    public static String getApkPath() {
        // Needs runOnce to have set the instance and its context; sourceDir is the path of the
        // application's APK.
        return getInstance().getContext().getApplicationInfo().sourceDir;
    }

    public static String getCoralFS() {
        // Built on the first call only. For custom key K the path is the external storage
        // directory plus /.coralSandboxFS/K. If getCustomKey is still null at that moment, the
        // last segment becomes the text null and stays cached.
        if (mCoralFS == null) {
            mCoralFS = Environment.getExternalStorageDirectory() + "/.coralSandboxFS/" + AppSdkImpl.getCustomKey();
        }

        return mCoralFS;
    }

    public static synchronized H getInstance() {
        return mInstance;
    }

    public static void hookClipboard(Context context) {
        // A failure in the native hook, or in either service hook, is logged and swallowed so that
        // runOnce goes on with start-up.
        try {
            JniHookClipboard(context);
            // The native clipboard hook runs first, then the standard clipboard service hook, then
            // the extended one.
            hookClipboardManager();
            hookClipboardExManager();
        } catch (Exception e) {
            Log.e("Clipboard", "JniHookClipboard exception");
            e.printStackTrace();
        }

    }

    // The extended clipboard service is hooked only where the vendor stub class exists.
    public static void hookClipboardExManager() {
        try {
            // The class is loaded only to test that it exists; the returned Class object is
            // discarded.
            Class.forName("android.sec.clipboard.IClipboardService$Stub");
        } catch (ClassNotFoundException e) {
            Log.d("H", "Not found android.sec.clipboard.IClipboardService$Stub");
            return;
        }

        // The same service name as CLIPBOARDEX_SERVICE.
        JniHookServiceManager("clipboardEx");
    }

    public static void hookClipboardManager() {
        // Each of these small wrappers hands one service name to the same native
        // JniHookServiceManager call.
        JniHookServiceManager("clipboard");
    }

    public static void hookNotificationManager() {
        JniHookServiceManager("notification");
    }

    public static void hookTelephonyManager() {
        JniHookServiceManager("phone");
    }

    // Returns the file's content without surrounding white space (a line end), or null if it cannot be read.
    private synchronized String readCoralFile(String fullFile) {
        try {
            File file = new File(fullFile);
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized by available() and filled by one read call. A missing file
            // throws, and the catch turns that into null.
            byte[] buf = new byte[in.available()];
            in.read(buf);
            in.close();
            return new String(buf, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static void registerActivityLifecycle(Application app) {
        // Only registered when runOnce receives the Application object itself; any other context
        // skips lifecycle tracking.
        if (app != null) {
            Log.i("H", "registerActivityLifecycle(), " + app.getClass().getName());
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Every activity created after registration goes to SandboxRegistrar;
                    // activities created before it are not seen here.
                    SandboxRegistrar.registerActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // This check runs on every resume, so a change to the screenshot setting takes
                    // effect the next time an activity comes to the front. When enabled, the flags
                    // are cleared; when disabled, they are added.
                    if (Screenshot.isEnable()) {
                        Screenshot.clearWindowFlags(activity);
                    } else {
                        Screenshot.addWindowFlags(activity);
                    }

                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }

    }

    public static synchronized H runOnce(Context context) {
        // The default flags value of 1 makes start apply the per-user policy files.
        return runOnce(context, 1);
    }

    public static synchronized H runOnce(Context context, int flags) {
        // Both overloads are static synchronized, so only the first call initialises. Later calls
        // return the existing instance and ignore their context and flags.
        if (mInstance == null) {
            Log.i("H", "runOnce(), package: com.garrorel.sandboxImpl.jni.H");
            // This check comes before the context is replaced by the application context, because
            // lifecycle registration needs the Application object.
            if (context instanceof Application) {
                registerActivityLifecycle((Application)context);
            }

            // The given context is kept when getApplicationContext returns null.
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }

            // The location and package hooks go in before start runs JniMain2; the clipboard hooks
            // and JniHookJava follow it.
            JniHookLocationManager(context);
            JniHookPackageManager(context);
            // Assigned before start runs, so any code reached from start that calls getInstance
            // already sees this instance.
            mInstance = new H();
            mInstance.setContext(context);
            // This literal is the app key passed to JniMain2; the key given to AppSdkImpl.init
            // reaches native code separately as the custom key.
            mInstance.start("1234", flags);
            hookClipboard(context);
            JniHookJava();
        }

        return mInstance;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    public void start(String appKey, int flags) {
        // Without a context nothing is started and no policy is applied.
        if (this.mContext != null) {
            String deviceId = JniGetDeviceId(this.mContext);
            String sd = Environment.getExternalStorageDirectory().toString();
            String packageName = this.mContext.getPackageName();
            String customKey = AppSdkImpl.getCustomKey();
            // Each path segment passes through JniEncryptLXB64, and the first gets a leading dot.
            // The file's content is turned back with JniDecryptLXB64 below.
            String currentUserFile = sd + "/." + JniEncryptLXB64(".coralSandboxFS") + "/" + JniEncryptLXB64(customKey) + "/" + JniEncryptLXB64("current_user");
            Log.d("H", "currentUserFile:" + currentUserFile);
            String content = this.readCoralFile(currentUserFile);
            String userName;
            // A missing or unreadable user file falls back to the literal shared user name.
            if (content != null) {
                userName = JniDecryptLXB64(content);
            } else {
                userName = "public_user";
            }

            // Mode is always 1 here, whatever flags holds.
            int ret = JniMain2(deviceId, packageName, appKey, sd, userName, AppSdkImpl.getCustomKey(), 1, this.mContext);
            if (ret < 0) {
                Log.e("H", "JniMain error, " + ret);
                // This ends the whole process, so no hooks, SDK update or policy steps run after a
                // failed native start.
                System.exit(ret);
            }

            (new Thread() {
                @Override
                public void run() {
                    // The SDK update runs on its own thread, so start, and therefore runOnce,
                    // returns without waiting for it.
                    H.JniUpdateSDK(H.this.mContext);
                }
            }).start();
            Log.i("H", "deviceId:" + deviceId);
            Log.i("H", "packageName: " + packageName);
            Log.i("H", "sdcardDir: " + sd);
            Log.i("H", "current user: " + userName);
            Log.i("H", "current customKey: " + customKey);
            // Any other flags value stops after native start-up: no policy file is read and no
            // broadcast receiver is registered.
            if (flags == 1) {
                // Apply the per-user policy files stored for this package.
                currentUserFile = getCoralFS() + "/" + userName + "/" + packageName;
                content = this.readCoralFile(currentUserFile + "/appStart");
                // Only an explicit value other than true disables the app, and the test ignores
                // case. A missing file keeps the app running; false or no stops it; TRUE lets it
                // continue.
                if (content != null && !Boolean.parseBoolean(content)) {
                    Log.e("H", "App is disabled by policy.");
                    // stopApp ends with System.exit, so the remaining policy files are never read.
                    this.stopApp();
                } else {
                    content = this.readCoralFile(currentUserFile + "/shareCut");
                    if (content != null) {
                        try {
                            // A non-numeric value is logged and leaves the share-cut setting
                            // unchanged.
                            SandboxConfig.setShareCut(Integer.parseInt(content.trim()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    content = this.readCoralFile(currentUserFile + "/enableNetwork");
                    if (content != null) {
                        // Network is switched directly in native code, while camera, mic,
                        // Bluetooth and location go to SandboxConfig, and screenshots to
                        // Screenshot.
                        JniEnableNetwork(Boolean.parseBoolean(content) ? 1 : 0);
                    }

                    content = this.readCoralFile(currentUserFile + "/enableCamera");
                    if (content != null) {
                        SandboxConfig.setCameraEnabled(Boolean.parseBoolean(content));
                    }

                    content = this.readCoralFile(currentUserFile + "/shareFile");
                    if (content != null) {
                        // Either a single mode digit or "mode|item,item,...".
                        try {
                            // For example, 1 sets mode 1 with no list, and 2|a,b sets mode 2 with
                            // the list [a, b].
                            if (content.length() == 1) {
                                CoralShare.setEnableShare(Integer.parseInt(content));
                            } else {
                                String[] vals = content.split("\\|");
                                // A multi-character value without a bar, such as 12, makes vals[1]
                                // throw. A non-numeric mode throws NumberFormatException. In both
                                // cases the catch falls back to mode 2.
                                CoralShare.setEnableShare(Integer.parseInt(vals[0]), Arrays.asList(vals[1].split(",")));
                            }
                        } catch (Exception e) {
                            CoralShare.setEnableShare(2);
                            e.printStackTrace();
                        }
                    }

                    content = this.readCoralFile(currentUserFile + "/enableMic");
                    if (content != null) {
                        SandboxConfig.setMicEnabled(Boolean.parseBoolean(content));
                    }

                    content = this.readCoralFile(currentUserFile + "/enableBluetooth");
                    if (content != null) {
                        SandboxConfig.setBluetoothEnabled(Boolean.parseBoolean(content));
                    }

                    content = this.readCoralFile(currentUserFile + "/enableScreenshot");
                    if (content != null) {
                        Screenshot.setEnable(Boolean.parseBoolean(content));
                    }

                    content = this.readCoralFile(currentUserFile + "/enableLocation");
                    if (content != null) {
                        SandboxConfig.setLocationEnabled(Boolean.parseBoolean(content));
                    }

                    // Every action ends with the package name, so this receiver only matches
                    // broadcasts addressed to this app's package.
                    SandboxBroadcastReceiver receiver = new SandboxBroadcastReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.garrorel.sandbox.action.SHARE_CUT." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_NETWORK." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_CAMERA." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_SHARE." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_SHARE_DATA." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_MIC." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_BLUETOOTH." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_OPENIN." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_SCREENSHOT." + packageName);
                    intentFilter.addAction("com.garrorel.sandbox.action.ENABLE_LOCATION." + packageName);
                    // Registered after the file values are applied, and only reached when flags is
                    // 1 and the app was not disabled.
                    this.mContext.registerReceiver(receiver, intentFilter);
                }
            }
        }

    }

    // Stops every running service of this package's processes, then exits.
    public int stopApp() {
        Log.d("H", "stopApp()");
        int ret = 0;
        String packageName = this.mContext.getPackageName();
        // Integer.MAX_VALUE as the limit asks for every running service the system reports.
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager)this.mContext.getSystemService("activity")).getRunningServices(2147483647);

        for (ActivityManager.RunningServiceInfo service : services) {
            // Matches the package's main process and any named sub-process. For package p, both p
            // and p:remote match, but p2 does not.
            if (service.process.equals(packageName) || service.process.startsWith(packageName + ":")) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(service.service);
                    this.mContext.stopService(intent);
                } catch (Exception e) {
                    Log.d("H", "Stop service exception: " + e.getMessage());
                    e.printStackTrace();
                    // A failed stop records -1, but the loop goes on with the remaining services.
                    ret = -1;
                }
            }
        }

        ((ActivityManager)this.mContext.getSystemService("activity")).killBackgroundProcesses(this.mContext.getPackageName());
        // killBackgroundProcesses asks the system to end the package's background processes, and
        // exit then ends the current one.
        System.exit(0);
        return ret;
    }
}
