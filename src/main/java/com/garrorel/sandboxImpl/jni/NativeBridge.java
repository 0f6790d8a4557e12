// Stands in for the sandbox SDK's native bridge object: hands out the context the sandbox (H) was started with, and
// passes the hooks' clipboard and web view calls (HookHandler) to the sandbox library's entry points in H.
package com.garrorel.sandboxImpl.jni;

import android.content.ClipData;
import android.content.Context;
import android.sec.clipboard.data.ClipboardData;

public class NativeBridge {
    private static final NativeBridge instance = new NativeBridge();

    private NativeBridge() {
    }

    public static NativeBridge getInstance() {
        return instance;
    }

    /** The context H.runOnce stored; null before the sandbox has started. */
    public Context getContext() {
        H h = H.getInstance();
        return h == null ? null : h.getContext();
    }

    public static Object JniHookWebView(Object webView) {
        return H.JniHookWebView(webView);
    }

    public static int JniSetPrimaryClip(ClipData clip) {
        return H.JniSetPrimaryClip(clip);
    }

    public static boolean JniHasPrimaryClip() {
        return H.JniHasPrimaryClip();
    }

    public static ClipData JniGetPrimaryClip() {
        return H.JniGetPrimaryClip();
    }

    public static boolean JniSetClipboardData(ClipboardData data) {
        return H.JniSetClipboardData(data);
    }

    public static int JniGetDataSize() {
        return H.JniGetDataSize();
    }

    public static ClipboardData JniGetClipboardData(int index) {
        return H.JniGetClipboardData(index);
    }
}
