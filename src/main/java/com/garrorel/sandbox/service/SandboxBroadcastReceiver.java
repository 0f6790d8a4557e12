/*
 * Applies policy-change broadcasts to this app. Each expected action is a fixed prefix, a dot, and
 * the receiving app's own package name, so an action built for another package matches no branch
 * here. A matching intent goes to a SandboxConfig setter, or to CoralShare or Screenshot for the
 * two share actions and the screenshot action.
 */
package com.garrorel.sandbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrorel.sandbox.jni.CoralShare;
import com.garrorel.sandbox.jni.Screenshot;
import com.garrorel.sandbox.config.SandboxConfig;

public class SandboxBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SBBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The suffix comes from the context, so for package "a.b" the camera action must be
        // exactly "com.garrorel.sandbox.action.ENABLE_CAMERA.a.b".
        String packageName = context.getPackageName();
        Log.i(TAG, "packageName: " + packageName);

        if (intent.getAction().equals("com.garrorel.sandbox.action.SHARE_CUT." + packageName)) {
            Log.i(TAG, "com.garrorel.sandbox.action.SHARE_CUT");
            SandboxConfig.setShareCutFromIntent(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_NETWORK." + packageName)) {
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_NETWORK");
            SandboxConfig.setNetworkEnabledFromIntent(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_CAMERA." + packageName)) {
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_CAMERA");
            SandboxConfig.setCameraEnabledFromIntent(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_SHARE_DATA." + packageName)) {
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_SHARE_DATA");
            CoralShare.broadcastReceiverCallback(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_MIC." + packageName)) {
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_MIC");
            SandboxConfig.setMicEnabledFromIntent(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_SHARE." + packageName)) {
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_SHARE");
            CoralShare.broadcastReceiverCallback(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_BLUETOOTH." + packageName)) {
            SandboxConfig.setBluetoothEnabledFromIntent(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_SCREENSHOT." + packageName)) {
            Screenshot.broadcastReceiverCallback(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_LOCATION." + packageName)) {
            SandboxConfig.setLocationEnabledFromIntent(intent);
        }
    }
}
