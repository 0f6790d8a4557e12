/*
 * Implements the AppSdk facade on top of H. init checks its arguments and the manifest meta-data,
 * stores the app key as the static customKey, and starts the sandbox through H.runOnce. Most query
 * and removal methods first clear the last error. Until init succeeds, they record NOT_INIT_ERROR
 * and return a neutral value; afterwards they delegate to SandboxPolicy or a native method of H.
 * decodeWebView turns on JavaScript for a WebView and exposes a bridge whose decrypt method
 * derives its AES key from a caller-given string through computeKey.
 */
package com.garrorel.sandboxImpl.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garrorel.sandbox.appsdk.AppSdk;
import com.garrorel.sandbox.appsdk.AppSdkCallback;
import com.garrorel.sandbox.appsdk.AppSdkError;
import com.garrorel.sandbox.policy.SandboxPolicy;
import com.garrorel.sandboxImpl.jni.H;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppSdkImpl extends AppSdk {
    /**
     * Static, so H reads it through getCustomKey without an instance; null until init stores it.
     */
    private static String customKey;
    /**
     * Shared by every instance, while initialized belongs to one instance, so each AppSdkImpl must
     * pass its own init before its methods work.
     */
    private static Context context = null;
    private boolean initialized = false;

    public static String getCustomKey() {
        return customKey;
    }

    // Derives a 16-character hex key from the MD5 of the salted input.
    private String computeKey(String input) {
        String result = null;

        try {
            // For example, the input abc is hashed as abccoralsec.
            input = input + "coralsec";
            MessageDigest md = MessageDigest.getInstance("MD5");
            // For ASCII input, the length in chars equals the number of encoded bytes, so the
            // whole array is hashed.
            md.update(input.getBytes(Charset.forName("US-ASCII")), 0, input.length());
            byte[] mdbytes = md.digest();
            BigInteger bi = new BigInteger(1, mdbytes);
            // MD5 yields 16 bytes, so the format becomes %032x, a zero-padded 32-digit hex string;
            // the first 16 characters are kept.
            String format = "%0" + (mdbytes.length << 1) + "x";
            result = String.format(format, new Object[]{bi}).substring(0, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // The cs_ver, cs_app and cs_sdk meta-data entries must all be present and non-empty.
    private boolean hasValidMetaData(Context context) {
        boolean result = false;

        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled
                // in.
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 128);
                if (appInfo != null) {
                    String ver = appInfo.metaData.getString("cs_ver");
                    if (ver == null || ver.equals("")) {
                        return false;
                    }

                    String app = appInfo.metaData.getString("cs_app");
                    if (app == null || app.equals("")) {
                        return false;
                    }

                    String sdk = appInfo.metaData.getString("cs_sdk");
                    if (sdk == null || sdk.equals("")) {
                        return false;
                    }
                }
            }

            result = true;
        } catch (Exception e) {
            // Any exception, such as a missing meta-data bundle, leaves result false.
            e.printStackTrace();
        }

        return result;
    }

    // JavaScript bridge that decrypts AES-encrypted Base64 content for the page.
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private Object createJsBridge() {
        return new Object() {
            @JavascriptInterface
            public String decrypt(String base64, String key) {
                String result = null;

                try {
                    // The AES key is the 16 ASCII hex characters from computeKey, which is 128
                    // bits, not the string the page passed in.
                    key = AppSdkImpl.this.computeKey(key);
                    if (key != null) {
                        byte[] raw = key.getBytes("ASCII");
                        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                        // With NoPadding, the decoded data must be a multiple of 16 bytes.
                        // Otherwise doFinal throws, and the inner catch leaves the result null.
                        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                        // Mode 2 is Cipher.DECRYPT_MODE; the IV is built from the key string.
                        cipher.init(2, skeySpec, new IvParameterSpec(key.getBytes()));
                        byte[] encrypted = Base64.decode(base64, 0);

                        try {
                            byte[] original = cipher.doFinal(encrypted);
                            result = new String(original);
                            // trim drops leading and trailing characters up to space, such as zero
                            // fill in the last block, and every literal 'use strict' directive is
                            // then removed.
                            result = result.trim().replace("'use strict'", "");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }

                return result;
            }
        };
    }

    // Name under which the bridge is exposed to JavaScript.
    @JavascriptInterface
    private String getCoralsec() {
        return "Coralsec";
    }

    /**
     * Returns 0 when not initialised, unlike getShareCut, removeData and removeDataAll, which
     * return NOT_INIT_ERROR itself.
     */
    public int applyShareData(boolean all) {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return 0;
        } else {
            return SandboxPolicy.getShareData(all);
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public WebView decodeWebView(WebView webView) {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // Any exception is swallowed, and the same WebView is returned in every case.
            webView.addJavascriptInterface(this.createJsBridge(), this.getCoralsec());
        } catch (Exception e) {
        }

        return webView;
    }

    @Override
    public String getCoralPath(String file) {
        String coralFile = H.JniGetCoralFileName(file);
        // When the native lookup returns null, the given path comes back unchanged.
        return coralFile != null ? coralFile : file;
    }

    @Override
    public List<String> getCreatedFiles() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return null;
        } else {
            // Uses the static context saved by init and filters by this app's package name.
            return H.JniGetCreatedFiles(context.getPackageName());
        }
    }

    @Override
    public List<String> getCreatedFiles(int fsIndex) {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return null;
        }
        return H.JniGetCreatedFiles(context.getPackageName());
    }

    @Override
    public boolean getEnableBluetooth() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return false;
        } else {
            return SandboxPolicy.isBluetoothEnabled();
        }
    }

    @Override
    public boolean getEnableCamera() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return false;
        } else {
            return SandboxPolicy.isCameraEnabled();
        }
    }

    @Override
    public boolean getEnableLocation() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return false;
        } else {
            return SandboxPolicy.isLocationEnabled();
        }
    }

    @Override
    public boolean getEnableMic() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return false;
        } else {
            return SandboxPolicy.isMicEnabled();
        }
    }

    @Override
    public boolean getEnableNetwork() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return false;
        } else {
            return SandboxPolicy.isNetworkEnabled();
        }
    }

    @Override
    public boolean getScreenshot() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return false;
        } else {
            return SandboxPolicy.isScreenshotEnabled();
        }
    }

    @Override
    public int getShareCut() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            // The error code itself is the return value here.
            return AppSdkError.NOT_INIT_ERROR;
        } else {
            return SandboxPolicy.getShareCut();
        }
    }

    @Override
    public int getShareData() {
        return this.applyShareData(false);
    }

    @Override
    public int getShareData(boolean all) {
        return this.applyShareData(all);
    }

    @Override
    public List<String> getShareDataWhitelist() {
        // There is no initialised check: the whitelist is read from SandboxPolicy even before
        // init, and the last error is not cleared.
        return SandboxPolicy.getShareDataWhitelist();
    }

    @Override
    public int init(Context context, String appKey, String rc, AppSdkCallback callback) {
        AppSdkError.clearLastError();
        // context, appKey and rc must all be non-null, or PARAM_ERROR is returned and nothing is
        // stored.
        if (context != null && appKey != null && rc != null) {
            // Stored before the meta-data check, so both stay set even when that check fails.
            customKey = appKey;
            AppSdkImpl.context = context;

            try {
                if (!this.hasValidMetaData(AppSdkImpl.context)) {
                    AppSdkError.setLastErrorCode(AppSdkError.METADATA_ERROR);
                    return AppSdkError.METADATA_ERROR;
                }
            } catch (Exception e) {
                AppSdkError.setLastErrorCode(AppSdkError.EXCEPTION);
                return AppSdkError.EXCEPTION;
            }

            // runOnce initialises only once per process, so a repeated init reuses the running
            // sandbox but still marks this instance as initialised.
            H.runOnce(context);
            this.initialized = true;
            return 0;
        } else {
            AppSdkError.setLastErrorCode(AppSdkError.PARAM_ERROR);
            return AppSdkError.PARAM_ERROR;
        }
    }

    @Override
    public int removeData(String path) {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return AppSdkError.NOT_INIT_ERROR;
        } else if (path != null && !path.equals("")) {
            return H.JniRemoveFile(path, context.getPackageName());
        } else {
            AppSdkError.setLastErrorCode(AppSdkError.PARAM_ERROR);
            return AppSdkError.PARAM_ERROR;
        }
    }

    @Override
    public int removeDataAll() {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return AppSdkError.NOT_INIT_ERROR;
        } else {
            // The native result is returned without any further check.
            return H.JniDeleteAllFiles();
        }
    }

    @Override
    public int stop(Context context) {
        AppSdkError.clearLastError();
        if (!this.initialized) {
            AppSdkError.setLastErrorCode(AppSdkError.NOT_INIT_ERROR);
            return AppSdkError.NOT_INIT_ERROR;
        } else if (context == null) {
            AppSdkError.setLastErrorCode(AppSdkError.PARAM_ERROR);
            return AppSdkError.PARAM_ERROR;
        } else {
            // The context argument is only checked for null. stopApp uses the context stored by
            // runOnce and then ends the process.
            return H.getInstance().stopApp();
        }
    }
}
