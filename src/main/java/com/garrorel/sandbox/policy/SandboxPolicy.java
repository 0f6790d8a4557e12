// Stands in for the sandbox SDK's policy reader: answers AppSdk's queries from the switches SandboxConfig, Screenshot and CoralShare hold.
package com.garrorel.sandbox.policy;

import com.garrorel.sandbox.config.SandboxConfig;
import com.garrorel.sandbox.jni.CoralShare;
import com.garrorel.sandbox.jni.Screenshot;

import java.util.ArrayList;
import java.util.List;

public class SandboxPolicy {

    private SandboxPolicy() {
    }

    /** The share mode (CoralShare.DISABLE, ENABLE_SANDBOX or ENABLE_GLOBAL); all=true also shows the policy toast. */
    public static int getShareData(boolean all) {
        return CoralShare.getEnableShare(all);
    }

    public static boolean isBluetoothEnabled() {
        return SandboxConfig.getBluetoothEnabled();
    }

    public static boolean isCameraEnabled() {
        return SandboxConfig.getCameraEnabled();
    }

    public static boolean isLocationEnabled() {
        return SandboxConfig.getLocationEnabled();
    }

    public static boolean isMicEnabled() {
        return SandboxConfig.getMicEnabled();
    }

    public static boolean isNetworkEnabled() {
        return SandboxConfig.getNetworkEnabled();
    }

    public static boolean isScreenshotEnabled() {
        return Screenshot.isEnable();
    }

    public static int getShareCut() {
        return SandboxConfig.getShareCut();
    }

    /** A copy of the packages sharing is limited to, or null when no whitelist is set. */
    public static List<String> getShareDataWhitelist() {
        List<String> whiteList = CoralShare.getShareWhiteList();
        return whiteList == null ? null : new ArrayList<String>(whiteList);
    }
}
