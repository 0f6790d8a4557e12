package com.garrorel.sandbox.appsdk;

/**
 * Supplied by the caller to AppSdk.init.
 */
public interface AppSdkCallback {
    int callback(final int p0, final String p1, final Object p2);
}
