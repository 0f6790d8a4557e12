/*
 * Callback handed to AppSdk.init, taking a code, a message and a payload object.
 */
package com.garrorel.sandbox.appsdk;

public interface AppSdkCallback {
    int callback(final int code, final String message, final Object object);
}
