/*
 * Bridges Java callers to a native core through one handle, mNativePointer, which nativeInit
 * returns and which every other native call takes as its first argument. Each public method first
 * checks that the handle is non-zero; with no handle it logs an error and returns a fixed default
 * instead of calling native code. So init must succeed before any request, property read,
 * reachability update or proxy reconnect has effect, and cleanup returns the object to that state.
 * Responses handed to onResponse are routed by request id to listeners kept in a map. Recurrence
 * expansion requests go to the IcalParser set by the caller.
 */
package com.belrazo.isdk.core;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This MxBinderSdkCoreWrapper will invoke the real native method.
 *
 */
public class MxBinderSdkCoreWrapper implements MxBinderSdkCore {
    private static final String TAG = MxBinderSdkCoreWrapper.class
            .getSimpleName();
    
    /**
     * When true, sendRequest logs the full request text and id. It is false here, so request
     * bodies are not logged.
     */
    private static boolean DEBUG = false;
    
    /**
     * Maps request id to response listener. Only non-empty ids are added. onResponse reads this
     * map, and cleanup empties it.
     */
    private HashMap<Object, OnCoreResponseListener> mOnRespListeners;
    /**
     * Stays null until setIcalParserImpl is called. While null, onGetRecurrenceEvents returns
     * null.
     */
    private IcalParser mIcalParser;
    /**
     * Passed to nativeInit and used for log level and listener settings. It is set to null in
     * cleanup only when a handle existed, so the log setters check for null before using it.
     */
    private MXNativeLogTracer mClientLogTracer;

    /**
     * Zero means not initialised, init failed, or cleaned up. Every native call is guarded by a
     * check on this value.
     */
    private long mNativePointer;

    public MxBinderSdkCoreWrapper() {
        mOnRespListeners = new HashMap<Object, MxBinderSdkCore.OnCoreResponseListener>();
        mClientLogTracer = new MXNativeLogTracer();
        mNativePointer = 0;
    }

    @Override
    public boolean init(String nativeLibraryDir, String appName,
            String cacheDir, String url, String wssurl,
            boolean isCrossDCEnable, String domainCN, String domainUS,
            boolean enablePushNotificationOff, boolean disableSubscriptionData,
            String domainEmail) {
        
        Log.d(TAG, "nativeLibraryDir=" + nativeLibraryDir);

        // nativeInit takes wssurl before url, the reverse of this method's parameter order. The
        // proxy flag is false and the remaining proxy arguments are zero, false or empty.
        mNativePointer = nativeInit(nativeLibraryDir, appName, cacheDir, wssurl, url,
                isCrossDCEnable, domainCN, domainUS, enablePushNotificationOff,
                disableSubscriptionData, domainEmail, mClientLogTracer, false,
                false, false, false, false, 0, "", 0, false, "", "");

        // Success is judged only by the handle being non-zero.
        return mNativePointer != 0;
    }

    @Override
    public boolean init(String nativeLibraryDir, String appName,
            String cacheDir, String url, String wssurl,
            boolean isCrossDCEnable, String domainCN, String domainUS,
            boolean enablePushNotificationOff, boolean disableSubscriptionData,
            String domainEmail, boolean isHttpEnabled,
            boolean isSocket5Enabled, boolean isHttpsEnabled,
            boolean isNullProxyServ, int mProxyType, String mProxyServ,
            int mProxyPort, boolean isNeedAuthentication,
            String mAuthenKey, String mAuthenValue) {
        Log.d(TAG, "nativeLibraryDir=" + nativeLibraryDir);
        // The same native entry as the plain init, but with the proxy flag true and the caller's
        // proxy settings passed through.
        mNativePointer = nativeInit(nativeLibraryDir, appName, cacheDir, wssurl, url,
                isCrossDCEnable, domainCN, domainUS, enablePushNotificationOff,
                disableSubscriptionData, domainEmail, mClientLogTracer,
                true, isHttpEnabled,
                isSocket5Enabled, isHttpsEnabled, isNullProxyServ, mProxyType,
                mProxyServ, mProxyPort, isNeedAuthentication, mAuthenKey, mAuthenValue);
        return mNativePointer != 0;
    }

    @Override
    public long reconnectWithProxy(boolean isNeedOpenProxy,
            boolean isHttpEnabled, boolean isSocket5Enabled,
            boolean isHttpsEnabled, boolean isNullProxyServ, int mProxyType,
            String mProxyServ, int mProxyPort, boolean isNeedAuthentication,
            String mAuthenKey, String mAuthenValue) {
        // RET_INVALID's value, -1, is returned when there is no handle. Otherwise the native
        // result is returned unchanged.
        long ret = CoreRetCode.RET_INVALID.getValue();
        if (mNativePointer==0) {
            Log.e(TAG, "sendRequest invalid native pointer");
        } else {
            ret = nativeReconnectWithProxy(mNativePointer, isNeedOpenProxy, isHttpEnabled,
                    isSocket5Enabled, isHttpsEnabled, isNullProxyServ, mProxyType, mProxyServ, mProxyPort,
                    isNeedAuthentication, mAuthenKey, mAuthenValue);
        }
        return ret;
    }

    @Override
    public void setIcalParserImpl(IcalParser parser) {
        // Only stored here. It is read later by onGetRecurrenceEvents.
        mIcalParser = parser;
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup mNativePointer="+mNativePointer);

        // Guarded so nativeUninit runs once per handle. A second cleanup only clears the listener
        // map.
        if (mNativePointer != 0) {
            nativeUninit(mNativePointer);
            mNativePointer = 0;
            mClientLogTracer = null;
        }
        mOnRespListeners.clear();
    }

    @Override
    public void registerOnResponseListener(String requestId,
            OnCoreResponseListener listener) {
        // Null and empty ids are rejected with a warning. put replaces any listener already
        // registered under the same id.
        if (TextUtils.isEmpty(requestId)) {
            Log.w(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        } else {
            Log.w(TAG, "registerOnResponseListener add requestId=" + requestId);
            mOnRespListeners.put(requestId, listener);
        }
    }

    @Override
    public void unregisterOnResponseListener(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            Log.w(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        } else {
            Log.w(TAG, "unregisterOnResponseListener remove requestId=" + requestId);
            // Removing an id that has no listener leaves the map unchanged.
            mOnRespListeners.remove(requestId);
        }
    }

    @Override
    public CoreRequestResult sendRequest(String request, String requestId, boolean transferInBytes) {
        if (DEBUG) {
            Log.d(TAG, "sendRequest request=" + request + "  requestId=" + requestId);
        }
        
        CoreRequestResult result = null;
        // Null input never reaches native code. The result is RET_INVALID with an empty response.
        if (request == null || requestId == null) {
            Log.e(TAG, "sendRequest invalid Request or requestId");
            result = new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        } else if (mNativePointer==0) {
            Log.e(TAG, "sendRequest invalid native pointer");
            result = new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        } else {
            String ret = null;
            if (transferInBytes) {
                // String.getBytes() encodes with the platform default charset.
                byte[] byteArray = request.getBytes();
                ret = nativeSendBinaryRequest(mNativePointer, byteArray, requestId);
            } else {
                ret = nativeSendRequest(mNativePointer, request, requestId);
            }
            // native result format: "[<retCode>]<response>"
            int pos = ret.indexOf("]");
            // Example: "[10000]{...}" gives pos 6, str "10000" and realRet "{...}". The result is
            // then RET_DONE. A code that no CoreRetCode matches becomes RET_INVALID through
            // fromLong.
            String str = ret.substring(1, pos);
            String realRet = ret.substring(pos + 1);
            long retCode = Long.parseLong(str);
            result = new CoreRequestResult((int)retCode, realRet);
        }
        return result;
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId,
            String propertyName) {
        // On a failed check, the false default cannot be told apart from a real false value.
        boolean ret = false;
        if (propertyName == null || objectId == null) {
            Log.e(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
        } else if (mNativePointer==0) {
            Log.e(TAG, "getPropertyBoolValue invalid native pointer");
        } else {
            // A null itemId is sent as an empty string, so the native side always receives a
            // string. The other property getters follow the same rule.
            itemId = (itemId == null) ? "" : itemId;
            ret = nativeGetPropertyBoolValue(mNativePointer, objectId, itemId, propertyName);
        }
        return ret;
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId,
            String propertyName) {
        String ret = null;
        if (propertyName == null || objectId == null) {
            Log.e(TAG, "getPropertyStringValue invalid objectId or propertyName!");
        } else if (mNativePointer==0) {
            Log.e(TAG, "getPropertyStringValue invalid native pointer");
        } else {
            itemId = (itemId == null) ? "" : itemId;
            ret = nativeGetPropertyStringValue(mNativePointer, objectId, itemId, propertyName);
        }
        return ret;
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId,
            String propertyName) {
        // A stored value of -1 looks the same as this error result.
        long ret = -1; // when error, return -1
        if (propertyName == null || objectId == null) {
            Log.e(TAG, "getPropertyLongValue invalid objectId or propertyName!");
        } else if (mNativePointer==0) {
            Log.e(TAG, "getPropertyLongValue invalid native pointer");
        } else {
            itemId = (itemId == null) ? "" : itemId;
            ret = nativeGetPropertyUInt64Value(mNativePointer, objectId, itemId, propertyName);
        }
        return ret;
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId,
            String propertyName) {
        // A stored value of -1 looks the same as this error result.
        int ret = -1; // when error, return -1

        if (propertyName == null || objectId == null) {
            Log.e(TAG, "getPropertyIntValue invalid objectId or propertyName!");
        } else if (mNativePointer==0) {
            Log.e(TAG, "getPropertyIntValue invalid native pointer");
        } else {
            itemId = (itemId == null) ? "" : itemId;
            ret = nativeGetPropertyIntValue(mNativePointer, objectId, itemId, propertyName);
        }
        return ret;
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId,
            String itemId, String propertyName) {
        // Returns null on a failed check, not an empty list.
        ArrayList<String> ret = null;

        if (propertyName == null || objectId == null) {
            Log.e(TAG, "getPropertyStringArrayValue invalid objectId or propertyName!");
        } else if (mNativePointer==0) {
            Log.e(TAG, "getPropertyStringArrayValue invalid native pointer");
        } else {
            itemId = (itemId == null) ? "" : itemId;
            // The list is built by copying each native element in order.
            ret = new ArrayList<String>();
            String[] str = nativeGetPropertyStringArrayValue(mNativePointer, objectId, itemId,
                    propertyName);
            for (String iter : str) {
                ret.add(iter);
            }
        }
        return ret;
    }

    @Override
    public boolean setReachabilityNetworkStatus(int state) {
        boolean ret = false; // when error, return false
        if (mNativePointer==0) {
            Log.e(TAG, "setReachabilityNetworkStatus invalid native pointer");
        } else {
            // The native call reports failure as -1. Any other return value counts as success.
            ret = nativeSetReachabilityNetworkStatus(mNativePointer, state) != -1;
        }
        return ret;
    }

    @Override
    public void setLogLevel(int level) {
        Log.d(TAG, "setLogLevel to level=" + level);
        // The tracer's level is applied even before init. The native level can only be set once a
        // handle exists.
        if (mClientLogTracer != null)
            mClientLogTracer.setLogLevel(MXLogLevel.valueOf(level));
        if (mNativePointer==0) {
            Log.e(TAG, "setLogLevel invalid native pointer, please initialize SDK firstly!");
        } else {
            nativeSetLogLevel(mNativePointer, level);
        }
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
        Log.d(TAG, "setOnNativeLogListener listener=" + listener);
        // This tracer is the one handed to nativeInit. After cleanup has nulled it, this call has
        // no effect.
        if (mClientLogTracer != null)
            mClientLogTracer.setOnLogListener(listener);
    }
    
    /**
     * Looks up the listener by request id. Responses with no registered listener are dropped. The
     * listener is not removed after delivery, so it keeps receiving responses for that id until it
     * is unregistered.
     */
    public void onResponse(String cmd, String requestId) {
        Log.d(TAG, "onResponse response=" + cmd + " requestId=" + requestId);
        OnCoreResponseListener targetListener = mOnRespListeners.get(requestId);
        if (targetListener != null) {
            targetListener.onResponse(cmd, requestId);
        }
    }
    
    public long[] onGetRecurrenceEvents(String timezone, long start, String rrule, long periodStart, long periodEnd) {
        Log.d(TAG, "onGetRecurrenceEvents timezone=" + timezone + " start=" + start
                + " rrule=" + rrule + " periodStart=" + periodStart + " periodEnd=" + periodEnd);
        // The parser takes rrule before start, unlike this method's order. Returns null when no
        // parser is set.
        return mIcalParser != null ? mIcalParser.parse(timezone, rrule, start, periodStart, periodEnd) : null;
    }
    
    // Native method definitions
    private native long nativeInit(String nativeLibraryDir, String appName, String cacheDir, 
            String wssurl, String url, boolean isCrossDCEnable, String domainCN, 
            String domainUS, boolean enablePushNotificationOff, boolean disableSubscriptionData, 
            String domainEmail, MXNativeLogTracer logTracer, boolean isNeedOpenProxy, 
            boolean isHttpEnabled, boolean isSocket5Enabled, boolean isHttpsEnabled, 
            boolean isNullProxyServ, int mProxyType, String mProxyServ, int mProxyPort,
            boolean isNeedAuthentication, String mAuthenKey, String mAuthenValue);

    /**
     * Releases the native state behind the handle. cleanup zeroes the field right after this call.
     */
    private native void nativeUninit(long nativePointer);

    /**
     * Returns text in the "[code]response" form that sendRequest parses.
     */
    private native String nativeSendRequest(long nativePointer, String cmd, String requestId);

    /**
     * Same result format as nativeSendRequest, but the request arrives as bytes.
     */
    private native String nativeSendBinaryRequest(long nativePointer, byte[] byteString, String requestId);

    private native boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String itemId,
    		String propertyName);

    private native String nativeGetPropertyStringValue(long nativePointer, String objectId, String itemId,
    		String propertyName);

    /**
     * Its result is returned as a signed Java long by getPropertyLongValue.
     */
    private native long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String itemId,
    		String propertyName);

    private native int nativeGetPropertyIntValue(long nativePointer, String objectId, String itemId,
    		String propertyName);

    /**
     * getPropertyStringArrayValue iterates the returned array directly.
     */
    private native String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId,
            String itemId, String propertyName);

    /**
     * setReachabilityNetworkStatus treats -1 as failure.
     */
    private native long nativeSetReachabilityNetworkStatus(long nativePointer, int state);

    private native long nativeReconnectWithProxy(long nativePointer, boolean isNeedOpenProxy, boolean isHttpEnabled,
			 boolean isSocket5Enabled, boolean isHttpsEnabled, boolean isNullProxyServ, int mProxyType,
			 String mProxyServ, int mProxyPort, boolean isNeedAuthentication, String mAuthenKey, String mAuthenValue);

    private native void nativeSetLogLevel(long nativePointer, int level);
}
