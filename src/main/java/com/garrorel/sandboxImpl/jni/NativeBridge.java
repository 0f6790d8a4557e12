// Stands in for the sandbox SDK's native bridge object: hands out the context the sandbox (H) was started with.
package com.garrorel.sandboxImpl.jni;

import android.content.Context;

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
}
