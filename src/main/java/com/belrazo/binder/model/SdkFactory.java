package com.belrazo.binder.model;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.MxBinderSdkImpl;

/**
 * Hands out the process's binder SDK (made on first use, initialized by ApplicationDelegate), or a
 * new one already initialized with a config.
 */
public class SdkFactory {

    public static MxBinderSdk getBinderSdk() {
        return MxBinderSdkImpl.getInstance();
    }

    public static MxBinderSdk createBinderSdk(BinderSdkConfig config) {
        MxBinderSdk sdk = new MxBinderSdkImpl();
        sdk.init(config);
        return sdk;
    }
}
