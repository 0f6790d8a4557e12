package com.belrazo.isdk.core;

import com.belrazo.mxtracer.OnNativeLogListener;

import java.util.ArrayList;

/**
 * The layer beneath MxBinderSdk. It takes raw JSON strings and plain ints where MxBinderSdk uses
 * JsonRequest objects and enums.
 */
public interface MxBinderSdkCore {
    /**
     * DONE, PENDING and ERROR are 10000 to 10002. RET_INVALID(-1) covers both a code from native
     * that matches none of them and a call rejected before reaching native.
     */
    static enum CoreRetCode {
        RET_DONE(10000), RET_PENDING(10001), RET_ERROR(10002), RET_INVALID(-1);

        private int mCode;

        CoreRetCode(int code) {
            mCode = code;
        }

        public int getValue() {
            return mCode;
        }

        /**
         * Takes an int. It does a linear scan, and any unmatched value maps to RET_INVALID rather
         * than throwing, so the result is never null.
         */
        static CoreRetCode fromLong(int value) {
            for (CoreRetCode e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return RET_INVALID;
        }
    }
    
    /**
     * Holds the parsed code and the response text that followed it. Both are set only in the
     * constructor.
     */
    static class CoreRequestResult {
        private CoreRetCode retCode;
        private String response;
        
        /**
         * The raw int goes through fromLong, so getCode() never returns null even for unknown
         * codes.
         */
        public CoreRequestResult(int code, String response) {
            retCode = CoreRetCode.fromLong(code);
            this.response = response;
        }
        
        public CoreRetCode getCode() {
            return retCode;
        }
        
        public String getResponse() {
            return response;
        }
    }

    /**
     * Looked up by requestId when core delivers a JSON response string. Only one listener per id
     * is kept.
     */
    public static interface OnCoreResponseListener {
        /**
         * 
         * @param response  the json response string from core
         * @param requestId  unique request id which is same with {@link JsonRequest#getId()} method
         */
        public void onResponse(String response, String requestId);
    }

    /**
     * @return CoreRequestResult
     * @param requestId  unique request id which is same with {@link JsonRequest#getId()} method
     */
    public CoreRequestResult sendRequest(String request, String requestId, boolean inBytes);

    /**
     * Get bool property value
     * @param objectId  object unique id
     * @param itemId    if this property belongs to an item and is not binder's property, we need to get the itemId
     * @param propertyName  property name
     * @return the value of the corresponding property
     * 
     */
    public boolean getPropertyBoolValue(String objectId, String itemId,
            String propertyName);

    /**
     * Get string property value
     * @param objectId  object unique id
     * @param itemId    if this property belongs to an item and is not binder's property, we need to get the itemId
     * @param propertyName  property name
     * @return the value of the corresponding property
     * 
     */
    public String getPropertyStringValue(String objectId, String itemId,
            String propertyName);

    /**
     * Get long property value
     * @param objectId  object unique id
     * @param itemId    if this property belongs to an item and is not binder's property, we need to get the itemId
     * @param propertyName  property name
     * @return the value of the corresponding property
     * 
     */
    public long getPropertyLongValue(String objectId, String itemId,
            String propertyName);

    /**
     * Get int property value
     * @param objectId  object unique id
     * @param itemId    if this property belongs to an item and is not binder's property, we need to get the itemId
     * @param propertyName  property name
     * @return the value of the corresponding property
     * 
     */
    public int getPropertyIntValue(String objectId, String itemId,
            String propertyName);

    /**
     * Get string array property value
     * @param objectId  object unique id
     * @param itemId    if this property belongs to an item and is not binder's property, we need to get the itemId
     * @param propertyName  property name
     * @return the value of the corresponding property
     * 
     */
    public ArrayList<String> getPropertyStringArrayValue(String objectId,
            String itemId, String propertyName);

    /**
     * Register the response listener for specified requestId
     * @param requestId
     * @param listener the implementation of OnCoreResponseListener
     */
    public void registerOnResponseListener(String requestId,
            OnCoreResponseListener listener);

    /**
     * Unregister the response listener of specified requestId
     * @param requestId
     */
    public void unregisterOnResponseListener(String requestId);

    /**
     * De-initialize core connection with mediator server, close WebSocket session
     */
    public void cleanup();

    /**
     * Set the log level for mxcore log tracer, logs generated by mxcore (both C++ module and App layer) 
     * will be delivered to the listener set through setOnNativeLogListener
     * @param logLevel  The log level
     */
    public void setLogLevel(int logLevel);
    
    /**
     * Set callback listener to catch the log generated from mxcore
     * @param listener  callback instance that implements @link {@link OnNativeLogListener}
     */
    public void setOnNativeLogListener(OnNativeLogListener listener);
    
    /**
     * Set the reachability status of the current DBC network
     * @param state the reachability status
     * @return boolean whether call is successful or not
     */
    public boolean setReachabilityNetworkStatus(int state);

    /**
     * Returns a long status. The parameters mirror the proxy half of the second init overload, but
     * here the caller chooses isNeedOpenProxy instead of having it fixed to true.
     */
    public long reconnectWithProxy(boolean isNeedOpenProxy, boolean isHttpEnabled, boolean isSocket5Enabled,
								   boolean isHttpsEnabled, boolean isNullProxyServ, int mProxyType, String mProxyServ,
								   int mProxyPort, boolean isNeedAuthentication, String mAuthenKey, String mAuthenValue);
    /**
     * Initialize core connection with mediator server
     * @param  nativeLibraryDir  the native library directory
     * @return boolean whether call is successful or not
     */
    public boolean init(String nativeLibraryDir, String appName, String cacheDir, String url,
                        String wssurl, boolean isCrossDCEnable, String domainCN, String domainUS,
                        boolean enablePushNotificationOff, boolean disableSubscriptionData,
                        String domainEmail);
	/**
     * Initialize core connection with mediator server using proxy settings
     * @param  nativeLibraryDir  the native library directory
     * @return boolean whether call is successful or not
     */
    public boolean init(String nativeLibraryDir, String appName, String cacheDir, String url,
                        String wssurl, boolean isCrossDCEnable, String domainCN, String domainUS,
                        boolean enablePushNotificationOff, boolean disableSubscriptionData,
                        String domainEmail, boolean isHttpEnabled,
                        boolean isSocket5Enabled, boolean isHttpsEnabled,
                        boolean isNullProxyServ, int mProxyType, String mProxyServ, int mProxyPort,
                        boolean isNeedAuthentication, String mAuthenKey, String mAuthenValue);
    /**
     * Set the IcalParser instance (implemented by caller) to be used in SDK
     */
    public void setIcalParserImpl(IcalParser parser);
}
