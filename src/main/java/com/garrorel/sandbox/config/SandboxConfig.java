/*
 * Holds process-wide sandbox policy as static fields: seventeen boolean feature flags and one
 * integer share-cut setting. Each has a setter, a getter and a FromIntent variant that reads a
 * named extra. The FromIntent methods delegate to the plain setters, so both paths share the same
 * side effects. Camera, mic, network and share-cut setters also forward the value to H, Bluetooth
 * forwards only when turned off, and the remaining setters just store the flag for code that
 * queries the getters.
 */
package com.garrorel.sandbox.config;

import android.content.Intent;

import com.garrorel.sandboxImpl.jni.H;

public class SandboxConfig {
    /**
     * All flags start true in the static block, so each feature counts as allowed until a setter
     * clears it; each setter simply overwrites the previous value.
     */
    private static boolean mCameraEnabled;
    private static boolean mMicEnabled;
    private static boolean mLocationEnabled;
    private static boolean mBluetoothEnabled;
    private static boolean mNetworkEnabled;
    /**
     * Passed unchanged to H.JniSetClipboardShare; it starts at 2 in the static block, while
     * setShareCutFromIntent falls back to 0 when the extra is missing, so the two defaults differ.
     */
    private static int mShareCut;
    private static boolean mPrintEnabled;
    private static boolean mSendEmailEnabled;
    private static boolean mCallEnabled;
    private static boolean mSendSmsEnabled;
    private static boolean mReadSmsEnabled;
    private static boolean mUpdateSmsEnabled;
    private static boolean mReadCallLogsEnabled;
    private static boolean mUpdateCallLogsEnabled;
    private static boolean mReadContactsEnabled;
    private static boolean mUpdateContactsEnabled;
    private static boolean mLineNumberEnabled;
    private static boolean mNotificationEnabled;
    /**
     * Set once during class initialization and never written again here; it stays null when the
     * chained lookup throws, including a NullPointerException from a null context, because the
     * exception is swallowed.
     */
    private static String packageName;

    static {
        SandboxConfig.mCameraEnabled = true;
        SandboxConfig.mMicEnabled = true;
        SandboxConfig.mLocationEnabled = true;
        SandboxConfig.mBluetoothEnabled = true;
        SandboxConfig.mNetworkEnabled = true;
        SandboxConfig.mShareCut = 2;
        SandboxConfig.mPrintEnabled = true;
        SandboxConfig.mSendEmailEnabled = true;
        SandboxConfig.mCallEnabled = true;
        SandboxConfig.mSendSmsEnabled = true;
        SandboxConfig.mReadSmsEnabled = true;
        SandboxConfig.mUpdateSmsEnabled = true;
        SandboxConfig.mReadCallLogsEnabled = true;
        SandboxConfig.mUpdateCallLogsEnabled = true;
        SandboxConfig.mReadContactsEnabled = true;
        SandboxConfig.mUpdateContactsEnabled = true;
        SandboxConfig.mLineNumberEnabled = true;
        SandboxConfig.mNotificationEnabled = true;
        SandboxConfig.packageName = null;
        // The native bridge may not have a context yet; the package name then stays null.
        try {
            SandboxConfig.packageName = H.getInstance().getContext().getPackageName();
        }
        catch(Exception ex) {
        }
    }

    /**
     * The field is written before the native call, so getShareCut already returns the new value
     * even if H.JniSetClipboardShare throws; any int is accepted without a range check.
     */
    public static void setShareCut(final int mShareCut) {
        SandboxConfig.mShareCut = mShareCut;
        H.JniSetClipboardShare(mShareCut);
    }

    public static void setCameraEnabledFromIntent(final Intent intent) {
        // The fallback true means an intent without enableCamera re-enables the camera instead of
        // keeping the current setting; every boolean FromIntent method below follows this pattern,
        // and a null intent throws NullPointerException.
        setCameraEnabled(intent.getBooleanExtra("enableCamera", true));
    }

    public static void setCameraEnabled(final boolean mCameraEnabled) {
        SandboxConfig.mCameraEnabled = mCameraEnabled;
        // The native side receives the flag as 1 for enabled and 0 for disabled; mic and network
        // use the same mapping.
        H.JniEnableCamera(mCameraEnabled ? 1 : 0);
    }

    public static boolean getCameraEnabled() {
        return SandboxConfig.mCameraEnabled;
    }

    public static void setMicEnabledFromIntent(final Intent intent) {
        setMicEnabled(intent.getBooleanExtra("enableMic", true));
    }

    public static void setMicEnabled(final boolean mMicEnabled) {
        SandboxConfig.mMicEnabled = mMicEnabled;
        H.JniEnableMic(mMicEnabled ? 1 : 0);
    }

    public static boolean getMicEnabled() {
        return SandboxConfig.mMicEnabled;
    }

    public static void setBluetoothEnabledFromIntent(final Intent intent) {
        setBluetoothEnabled(intent.getBooleanExtra("enableBluetooth", true));
    }

    /**
     * Unlike camera or mic, Bluetooth reaches H only on disable: passing false calls
     * H.JniHookBluetoothService each time, and passing true afterwards changes only the field,
     * with no matching native call.
     */
    public static void setBluetoothEnabled(final boolean mBluetoothEnabled) {
        SandboxConfig.mBluetoothEnabled = mBluetoothEnabled;
        if(!mBluetoothEnabled) {
            H.JniHookBluetoothService();
        }
    }

    public static boolean getBluetoothEnabled() {
        return SandboxConfig.mBluetoothEnabled;
    }

    public static void setLocationEnabledFromIntent(final Intent intent) {
        setLocationEnabled(intent.getBooleanExtra("enableLocation", true));
    }

    /**
     * Location has no native call, so setting it only changes what getLocationEnabled returns; the
     * same holds for the print, email, call, SMS, call-log, contacts, line-number and notification
     * flags.
     */
    public static void setLocationEnabled(final boolean mLocationEnabled) {
        SandboxConfig.mLocationEnabled = mLocationEnabled;
    }

    public static boolean getLocationEnabled() {
        return SandboxConfig.mLocationEnabled;
    }

    public static void setNetworkEnabledFromIntent(final Intent intent) {
        setNetworkEnabled(intent.getBooleanExtra("enableNetwork", true));
    }

    public static void setNetworkEnabled(final boolean mNetworkEnabled) {
        SandboxConfig.mNetworkEnabled = mNetworkEnabled;
        H.JniEnableNetwork(mNetworkEnabled ? 1 : 0);
    }

    public static boolean getNetworkEnabled() {
        return SandboxConfig.mNetworkEnabled;
    }

    public static void setPrintEnabledFromIntent(final Intent intent) {
        setPrintEnabled(intent.getBooleanExtra("enablePrint", true));
    }

    public static void setPrintEnabled(final boolean mPrintEnabled) {
        SandboxConfig.mPrintEnabled = mPrintEnabled;
    }

    public static boolean getPrintEnabled() {
        return SandboxConfig.mPrintEnabled;
    }

    public static void setSendEmailEnabledFromIntent(final Intent intent) {
        setSendEmailEnabled(intent.getBooleanExtra("enableSendEmail", true));
    }

    public static void setSendEmailEnabled(final boolean mSendEmailEnabled) {
        SandboxConfig.mSendEmailEnabled = mSendEmailEnabled;
    }

    public static boolean getSendEmailEnabled() {
        return SandboxConfig.mSendEmailEnabled;
    }

    public static void setCallEnabledFromIntent(final Intent intent) {
        setCallEnabled(intent.getBooleanExtra("enableCall", true));
    }

    public static void setCallEnabled(final boolean mCallEnabled) {
        SandboxConfig.mCallEnabled = mCallEnabled;
    }

    public static boolean getCallEnabled() {
        return SandboxConfig.mCallEnabled;
    }

    public static void setSendSmsEnabledFromIntent(final Intent intent) {
        setSendSmsEnabled(intent.getBooleanExtra("enableSendSms", true));
    }

    public static void setSendSmsEnabled(final boolean mSendSmsEnabled) {
        SandboxConfig.mSendSmsEnabled = mSendSmsEnabled;
    }

    public static boolean getSendSmsEnabled() {
        return SandboxConfig.mSendSmsEnabled;
    }

    public static void setReadSmsEnabledFromIntent(final Intent intent) {
        setReadSmsEnabled(intent.getBooleanExtra("enableReadSms", true));
    }

    public static void setReadSmsEnabled(final boolean mReadSmsEnabled) {
        SandboxConfig.mReadSmsEnabled = mReadSmsEnabled;
    }

    public static boolean getReadSmsEnabled() {
        return SandboxConfig.mReadSmsEnabled;
    }

    public static void setUpdateSmsEnabledFromIntent(final Intent intent) {
        setUpdateSmsEnabled(intent.getBooleanExtra("enableUpdateSms", true));
    }

    public static void setUpdateSmsEnabled(final boolean mUpdateSmsEnabled) {
        SandboxConfig.mUpdateSmsEnabled = mUpdateSmsEnabled;
    }

    public static boolean getUpdateSmsEnabled() {
        return SandboxConfig.mUpdateSmsEnabled;
    }

    public static void setReadCallLogsEnabledFromIntent(final Intent intent) {
        // The extra key spells call logs as Calllogs, unlike the method name; an intent that uses
        // another spelling gets the default true.
        setReadCallLogsEnabled(intent.getBooleanExtra("enableReadCalllogs", true));
    }

    public static void setReadCallLogsEnabled(final boolean mReadCallLogsEnabled) {
        SandboxConfig.mReadCallLogsEnabled = mReadCallLogsEnabled;
    }

    public static boolean getReadCallLogsEnabled() {
        return SandboxConfig.mReadCallLogsEnabled;
    }

    public static void setUpdateCallLogsEnabledFromIntent(final Intent intent) {
        // Same Calllogs spelling as the read key; extra keys are case-sensitive, so an extra named
        // enableUpdateCallLogs would be ignored and the flag set to true.
        setUpdateCallLogsEnabled(intent.getBooleanExtra("enableUpdateCalllogs", true));
    }

    public static void setUpdateCallLogsEnabled(final boolean mUpdateCallLogsEnabled) {
        SandboxConfig.mUpdateCallLogsEnabled = mUpdateCallLogsEnabled;
    }

    public static boolean getUpdateCallLogsEnabled() {
        return SandboxConfig.mUpdateCallLogsEnabled;
    }

    public static void setReadContactsEnabledFromIntent(final Intent intent) {
        setReadContactsEnabled(intent.getBooleanExtra("enableReadContacts", true));
    }

    public static void setReadContactsEnabled(final boolean mReadContactsEnabled) {
        SandboxConfig.mReadContactsEnabled = mReadContactsEnabled;
    }

    public static boolean getReadContactsEnabled() {
        return SandboxConfig.mReadContactsEnabled;
    }

    public static void setUpdateContactsEnabledFromIntent(final Intent intent) {
        setUpdateContactsEnabled(intent.getBooleanExtra("enableUpdateContacts", true));
    }

    public static void setUpdateContactsEnabled(final boolean mUpdateContactsEnabled) {
        SandboxConfig.mUpdateContactsEnabled = mUpdateContactsEnabled;
    }

    public static boolean getUpdateContactsEnabled() {
        return SandboxConfig.mUpdateContactsEnabled;
    }

    public static void setLineNumberEnabledFromIntent(final Intent intent) {
        setLineNumberEnabled(intent.getBooleanExtra("enableLineNumber", true));
    }

    public static void setLineNumberEnabled(final boolean mLineNumberEnabled) {
        SandboxConfig.mLineNumberEnabled = mLineNumberEnabled;
    }

    public static boolean getLineNumberEnabled() {
        return SandboxConfig.mLineNumberEnabled;
    }

    /**
     * Returns 2 until a setter runs, then the last value passed, including 0 from an intent
     * without shareCut.
     */
    public static int getShareCut() {
        return SandboxConfig.mShareCut;
    }

    public static void setShareCutFromIntent(final Intent intent) {
        // Uses 0 when shareCut is absent, not the static default 2, and the value still goes
        // through setShareCut, so H.JniSetClipboardShare is called even for the fallback. Example:
        // an empty intent leaves getShareCut at 0.
        setShareCut(intent.getIntExtra("shareCut", 0));
    }

    /**
     * Stores only the flag, with no call to H; getNotificationEnabled is the only way this class
     * reads the value back.
     */
    public static void setNotificationEnabled(final boolean mNotificationEnabled) {
        SandboxConfig.mNotificationEnabled = mNotificationEnabled;
    }

    public static void setNotificationEnabledFromIntent(final Intent intent) {
        setNotificationEnabled(intent.getBooleanExtra("enableNotification", true));
    }

    public static boolean getNotificationEnabled() {
        return SandboxConfig.mNotificationEnabled;
    }
}
