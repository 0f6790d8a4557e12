/*
 * Answers each native method of MxBinderSdkCoreWrapper from a ChatCore held in the JVM, keyed by
 * the long handle that nativeInit returns. nativeInit builds the core from the cache directory and
 * URL, and its Sink calls the real wrapper's onResponse, so replies and server pushes reach the
 * SDK as native callbacks would. Each later call finds its core with ChatCore.of. When none
 * exists, before init or after uninit, the getters return false, an empty string, 0 or an empty
 * array, and requests return a fixed error string. The reachability and proxy calls return 0, and
 * the log-level call does nothing.
 */
package com.alritro.rmad.chat;

import chatcore.ChatCore;

import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.mxtracer.MXNativeLogTracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The chat engine's native library under Robolectric (the phone): the wrapper's native methods are
 * answered by the core stand-in (stubs: chatcore.ChatCore), and the core's answers and pushes come
 * back through the wrapper's own onResponse. Registered for every test in robolectric.properties.
 */
@Implements(MxBinderSdkCoreWrapper.class)
public class ShadowMxBinderSdkCoreWrapper {

    /**
     * The wrapper instance this shadow belongs to; nativeInit captures it as the target of the
     * core's callbacks.
     */
    @RealObject
    private MxBinderSdkCoreWrapper wrapper;

    @Implementation
    protected long nativeInit(String nativeLibraryDir, String appName, String cacheDir, String wssurl, String url,
                              boolean isCrossDCEnable, String domainCN, String domainUS,
                              boolean enablePushNotificationOff, boolean disableSubscriptionData, String domainEmail,
                              MXNativeLogTracer logTracer, boolean isNeedOpenProxy, boolean isHttpEnabled,
                              boolean isSocket5Enabled, boolean isHttpsEnabled, boolean isNullProxyServ,
                              int mProxyType, String mProxyServ, int mProxyPort, boolean isNeedAuthentication,
                              String mAuthenKey, String mAuthenValue) {
        // A final local copy of the field for the anonymous Sink to capture.
        final MxBinderSdkCoreWrapper target = wrapper;
        // Only cacheDir and url reach the core, and every other init argument is ignored; the
        // returned handle is the nativePointer that later calls pass back.
        return ChatCore.init(cacheDir, url, new ChatCore.Sink() {
            @Override
            public void onResponse(String json, String requestId) {
                target.onResponse(json, requestId);
            }
        });
    }

    @Implementation
    protected void nativeUninit(long nativePointer) {
        ChatCore core = ChatCore.of(nativePointer);
        // With no core for the handle, uninit does nothing, so an unknown handle or a second
        // uninit does not fail.
        if (core != null) {
            core.uninit();
        }
    }

    @Implementation
    protected String nativeSendRequest(long nativePointer, String cmd, String requestId) {
        ChatCore core = ChatCore.of(nativePointer);
        // With no core the SDK receives this fixed error reply instead of an exception.
        return core == null ? "[10002]{\"code\":\"ERROR\",\"error_code\":-1}" : core.sendRequest(cmd, requestId);
    }

    @Implementation
    protected String nativeSendBinaryRequest(long nativePointer, byte[] byteString, String requestId) {
        // The bytes are decoded as UTF-8 and sent through the text path, so lookup and the no-core
        // reply are the same.
        return nativeSendRequest(nativePointer, new String(byteString, java.nio.charset.StandardCharsets.UTF_8), requestId);
    }

    @Implementation
    protected boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String itemId, String propertyName) {
        ChatCore core = ChatCore.of(nativePointer);
        // Short-circuits to false when no core exists.
        return core != null && core.getBool(objectId, itemId, propertyName);
    }

    @Implementation
    protected String nativeGetPropertyStringValue(long nativePointer, String objectId, String itemId, String propertyName) {
        ChatCore core = ChatCore.of(nativePointer);
        return core == null ? "" : core.getString(objectId, itemId, propertyName);
    }

    @Implementation
    protected long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String itemId, String propertyName) {
        ChatCore core = ChatCore.of(nativePointer);
        return core == null ? 0 : core.getLong(objectId, itemId, propertyName);
    }

    @Implementation
    protected int nativeGetPropertyIntValue(long nativePointer, String objectId, String itemId, String propertyName) {
        ChatCore core = ChatCore.of(nativePointer);
        return core == null ? 0 : core.getInt(objectId, itemId, propertyName);
    }

    @Implementation
    protected String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId, String itemId,
                                                         String propertyName) {
        ChatCore core = ChatCore.of(nativePointer);
        return core == null ? new String[0] : core.getStringArray(objectId, itemId, propertyName);
    }

    @Implementation
    protected long nativeSetReachabilityNetworkStatus(long nativePointer, int state) {
        // Network status changes have no effect on the core.
        return 0;
    }

    @Implementation
    protected long nativeReconnectWithProxy(long nativePointer, boolean isNeedOpenProxy, boolean isHttpEnabled,
                                            boolean isSocket5Enabled, boolean isHttpsEnabled, boolean isNullProxyServ,
                                            int mProxyType, String mProxyServ, int mProxyPort,
                                            boolean isNeedAuthentication, String mAuthenKey, String mAuthenValue) {
        // Proxy settings are ignored; reconnecting changes nothing.
        return 0;
    }

    @Implementation
    protected void nativeSetLogLevel(long nativePointer, int level) {
    }
}
