package com.belrazo.isdk;

import android.os.Bundle;

import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;

import java.util.ArrayList;

/**
 * The basic interface meant for MxBinderSdk, will be implemented by concrete class
 */
public interface MxBinderSdk {

    /**
     * Set log level for native log module
     * @param level
     */
    public void setLogLevel(LogLevel level);

    /**
     * Set the log listener, native log messages will be delivered through it
     * @param listener  The listener callback which implements ILogger
     */
    public void setLogger(ILogger listener);

    /**********************************  Applicaton Lifecycle  **********************************/
    /**
     * Should be called firstly when application is initializing
     * @param config MxBinderSdkConfig instance
     */
    public void init(BinderSdkConfig config);

    /**
     * Called when application is destroying to cleanup resource and data
     */
    public void cleanup();

    /**
     * Called when application is entering foreground
     */
    public void statisticUserEnterForground();

    /**
     * Called when application is entering background
     * Either statisticUserEnterForground or setAppBackground must be called every time when application
     * is entering foreground or background, they must be called alternately
     */
    public void setAppBackground();

    /**********************************  Notification  **********************************/
    /**
     * Get if user turn on/off the notification function for particular binder id
     * @param binderId
     * @return ture if notification is turned off, otherwise false
     */
    public boolean isSendNotificationOff(String binderId);

    /**
     * Set the listener instance to receive notifications when cache updated or new data comes in
     * @param listener
     */
    public void setOnNotificationListener(OnNotificationListener listener);

    /**
     * Set turn on/off notification status for particular biner
     * @param binderId
     * @param turnOff  true for turn off, false for turn on
     */
    public void setSendNotificationOff(String binderId, boolean turnOff);

    /**********************************  Connection State  **********************************/
    /**
     * Get the connection state of current MxBinderSdk instance
     * @return MxBinderSdk.ConnectionState
     */
    public ConnectionState getConnectionState();

    /**
     * Register a connection state listener
     * @param listener  The concreate implementation of OnConnectionStateListener
     */
    public void addConnectionStateListener(OnConnectionStateListener listener);

    /**
     * Unregister the connection state listener
     * @param listener  The concreate implementation of OnConnectionStateListener
     */
    public void removeConnectionStateListener(OnConnectionStateListener listener);

    /**
     * Check if current DBC network is available
     * @return true if DBC network is available, otherwise false
     */
    public boolean isNetworkAvailable();

    /**********************************  User Management  **********************************/
    /**
     * Get the logined user id of current MxBinderSdk instance
     * @return  The logined user's id
     */
    public String getUserId();

    /**
     * To check whether a user is logged in
     * @return true only if we have received a LOGIN_DONE event
     */
    public boolean isLoggedIn();

    /**
     * Get the user state of current MxBinderSdk instance
     * @return MxBinderSdk.UserState
     */
    public UserState getUserState();

    /**
     * Register a user state listener
     * @param listener  The implementation of OnUserStateListener
     */
    public void addUserStateListener(OnUserStateListener listener);

    /**
     * Unregister the user state listener
     * @param listener  The implementation of OnUserStateListener
     */
    public void removeUserStateListener(OnUserStateListener listener);

    /**
     * Update devcie token
     * @param deviceToken
     */
    public void updateDeviceToken(String deviceToken);
    
    /**********************************  Data Management  **********************************/
    /**
     * Send a protocol request to SDK
     * @param request  The {@link JsonRequest} to send
     * @param callback A callback to receive response from SDK for this request, can be NULL to ignore the operation result
     */
    public void sendRequest(JsonRequest request,
            OnResponseListener callback);

    /**
     * Send a large binary protocol request to SDK or receive a large binary protocol resposne from SDK
     * @param request  The {@link JsonRequest} to send
     * @param callback A callback to receive response from SDK for this request, can be NULL to ignore the operation result
     */
    public void sendBytesRequest(JsonRequest request,
            OnResponseListener callback);

    /**
     * Unregister a long request from SDK
     * @param request  long request of type {@link JsonRequest}
     */
    public void unregisterLongRequest(JsonRequest request);

    /**
     * Send a long protocol request. Same to sendRequest(), but the connection for the long request will be longer. SDK will
     * choose an appropriate timeout value. If client does not know the right timeout value, use this API
     * @param request  The {@link JsonRequest} to send
     */
    public void sendLongRequest(JsonRequest request);

    /**
     * Register a subscribe listener for the specified request
     * @param requestId  request string id of {@link JsonRequest#getId()}
     * @param listener
     */
    public void registerSubscribeListener(String requestId,
            OnSubscribeListener listener);

    /**
     * Unregister the subscribe listener of the specified request
     * @param requestId  request string id of {@link JsonRequest#getId()}
     */
    public void unregisterSubscribeListener(String requestId);

    /**********************************  Events Management  **********************************/
    /**
     * Register an event listener
     * @param listener a listener for notifications of events happening in MxBinderSdk
     * @see OnEventsListener
     */
    public void addEventListener(OnEventsListener listener);

    /**
     * Unregister the event listener registered through {@link #addEventListener(OnEventsListener)}
     * @param listener
     */
    public void removeEventListener(OnEventsListener listener);

    /**********************************  Generic Property Read   **********************************/
    /**
     * Get the bool value of a specified property
     * IMPORTANT!: Users are responsible to keep consistency between property name
     * and property type, i.e. the property name must refer to a bool type property
     * @param objectId  The object unique id
     * @param itemId  If item id is not null, then the property is for the sub object belongs to the
     *                object specified by objectId
     * @param propertyName  The property name to retrieve
     * @return The property bool value
     */
    public boolean getPropertyBoolValue(String objectId, String itemId, String propertyName);

    /**
     * Get the string value of a specified property
     * IMPORTANT!: Users are responsible to keep consistency between property name
     * and property type, i.e. the property name must refer to a string type property
     * @param objectId  The object unique id
     * @param itemId  If item id is not null, then the property is for the sub object belongs to the
     *                object specified by objectId
     * @param propertyName  The property name to retrieve
     * @return The property string value
     */
    public String getPropertyStringValue(String objectId, String itemId, String propertyName);

    /**
     * Get the long value of a specified property
     * IMPORTANT!: Users are responsible to keep consistency between property name
     * and property type, i.e. the property name must refer to a long type property
     * @param objectId  The object unique id
     * @param itemId  If item id is not null, then the property is for the sub object belongs to the
     *                object specified by objectId
     * @param propertyName  The property name to retrieve
     * @return The property long value
     */
    public long getPropertyLongValue(String objectId, String itemId, String propertyName);

    /**
     * Get the int value of a specified property
     * IMPORTANT!: Users are responsible to keep consistency between property name
     * and property type, i.e. the property name must refer to an int type property
     * @param objectId  The object unique id
     * @param itemId  If item id is not null, then the property is for the sub object belongs to the
     *                object specified by objectId
     * @param propertyName  The property name to retrieve
     * @return The property int value
     */
    public int getPropertyIntValue(String objectId, String itemId, String propertyName);

    /**
     * Get the string array of a specified property
     * @param objectId  The object unique id
     * @param itemId  If item id is not null, then the property is for the sub object belongs to the
     *                object specified by objectId
     * @param propertyName  The property name to retrieve
     * @return The property array of string
     */
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId,
            String propertyName);

    /**********************************  Response Listeners  **********************************/
    public static interface OnResponseListener {
        /**
         * Receives the response to a request sent through sendRequest or sendBytesRequest.
         * requestId is the id of that request, so one listener object can serve several requests.
         */
        public void onResponse(JsonResponse response, String requestId);
    }

    /**
     * Extends OnResponseListener, so a listener passed to registerSubscribeListener has to
     * implement both onResponse and onExecute.
     */
    public static interface OnSubscribeListener extends OnResponseListener {
        /**
         * A separate callback from onResponse with the same argument types. Implementers must
         * handle both.
         */
        public void onExecute(JsonResponse response, String requestId);
    }

    /**********************************  Miscellaneous  **********************************/
    /**
     * Set login mode
     * @param proxyConfig = null: auto login, else proxy login
     */
    public void reconnectWithProxy(BinderSdkProxyConfig proxyConfig);
    
    /**
     * Upload crash log to iSDK server
     * @param crashLog  the crash log
     */
    public void uploadCrashReport(String crashLog);
    
    /**
     * Set the IcalParser instance (implemented by caller) to be used in SDK
     */
    public void setIcalParserImpl(IcalParser parser);

    /**
     * Set the listener instance to get notifications callback when storage usage is specified conditions
     * @param listener
     */
	public void setOnStorageUsageListener(OnStorageUsageListener listener);
	
	/**
	 * Takes no path. Where the cache is written is not chosen through this call.
	 */
	public void saveCacheToDisk();

    /**
     * Set the listener instance to get notifications callback when iSDK backend detects an exception
     * for org user according to caller's request, like org user binder chat
     * @param listener
     */
    public void setOnUserOrgStateListener(OnUserOrgStateListener listener);

    public String getResourceTempFolder();
    
    /**
     * Values rise from NONE(0) to DEBUG(3). getValue() gives the int form, which is what an int
     * log level such as MxBinderSdkCore.setLogLevel(int) expects.
     */
    enum LogLevel {
        /**
         * Here the declared values equal the ordinals, but getValue() is the value to pass on,
         * because reordering the constants would change ordinal().
         */
        NONE(0), ERROR(1), WARN(2), DEBUG(3);
        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Package-private and not final, so it is set only by the constructor as long as no code
         * in this package assigns it.
         */
        int value;
    }

    /**
     * Codes are spaced by ten, from 10 to 50, with NONE at 0. ordinal() does not match:
     * ERROR_TYPE_APPLICATION has ordinal 1 but code 10.
     */
    enum ConnectionErrorType {
        NONE(0),
        ERROR_TYPE_APPLICATION(10),
        ERROR_TYPE_NETWORK(20),
        ERROR_TYPE_PROXY(30),
        ERROR_TYPE_SYSTEM(40),
        ERROR_TYPE_PROTOBUF(50);

        /**
         * Set once in the constructor. getCode() is the only way the numeric code is exposed.
         */
        private int mCode;

        ConnectionErrorType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * Codes are not in declaration order (13, 9, 4, then 100), so never derive the code from
     * ordinal(). For example, PROXY_PASSWD has ordinal 1 but code 13. Use getCode().
     */
    enum ConnectionErrorReason {
        NONE(0),
        PROXY_PASSWD(13),
        PROXY_FAILED(9),
        PROXY_DENIED(4),
        /**
         * OTHER carries 100, well apart from the other codes.
         */
        OTHER(100);

        private int mCode;

        ConnectionErrorReason(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * The enumeration of server connection state for MxBinderSdk
     */
    enum ConnectionState {
        /**
         * Connection is in initial state
         */
        NONE,

        /**
         * Connection with Belrazo server is being set up
         */
        CONNECTING,

        /**
         * There is no valid connection with Belrazo server
         */
        DISCONNECTED,

        /**
         * Connection with Belrazo server is established successfully
         */
        CONNECTED,

        /**
         * Connection with Belrazo server is broken, auto reconnecting is being performed
         */
        RECONNECTING,
    }

    /**
     * The enumeration of user state for MxBinderSdk
     */
    enum UserState {
        /**
         * User login state is in initial state
         */
        NONE,

        /**
         * User is not logged in now, but user has logged in before
         */
        OFFLINE,

        /**
         * User has logged in successfully, we have already received login done event
         */
        ONLINE,

        /**
         * User has logged in successfully before, we have received login done event.
         * The logout is because there is no network and we are using user info weakly from disk.
         */
        WEAK_FROM_DISK,

        /**
         * User has logged in successfully before, we have received login done event.
         * The logout is because there are some issues to sync with server, e.g. when syncing
         * with local database.
         */
        SYNC_WITH_SERVER,
    }

    /**
     * The enumeration of different network types for MxBinderSdk
     */
    enum NetworkType {
        /**
         * No networks are available to MxBinderSdk
         */
        NONE(0),

        /**
         * The network type is Wi-Fi
         */
        WIFI(1),

        /**
         * The network type is Wide Area Network (WAN)
         */
        WAN(2),
        /**
         * Mobile network including 2G/3G/4G
         */
        MOBILE(3);

        /**
         * Codes 0 to 3 equal the ordinals at present. getCode() keeps the value stable if
         * constants are reordered or inserted.
         */
        private int mCode;

        NetworkType(int code) {
            this.mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * No explicit codes. Only name() and ordinal() identify a state, so reordering these constants
     * changes ordinal().
     */
    static enum EmailVerifiedState {
        NOT_VERIFIED, //this email has not been verified
        VERIFIED,// this email has been verified
    }

    /**
     * Listener for SDK initialization events
     */
    static interface OnEventsListener {
        /**
         * This method will be called when the SDK is beginning preparing data.
         */
        public void onInitializing();

        /**
         * When receive this event, it means the SDK is ready for requests after
         * {@link MxBinderSdk#init(BinderSdkConfig)} is called.
         */
        public void onInitDone();

    }

    /**
     * Listener for connection state changes of MxBinderSdk
     */
    static interface OnConnectionStateListener {

        /**
         * The callback method for connection state change events
         * @param state  MxBinderSdk.ConnectionState
         * @param errReason  error reason
         * @param errType  error type
         */
        public void onConnectionStateChanged(ConnectionState state,
                ConnectionErrorReason errReason, ConnectionErrorType errType);
    }
    
    /**
     * Delivers the new EmailVerifiedState each time the verification state changes.
     */
    public static interface OnEmailVerifyStateListener {
        /**
         * Called when email verify state is changed. 
         * @param state
         */
        public void onEmailVerifyStateChange(EmailVerifiedState state);
    }
    
    /**
     * Pairs the new UserState with an int error code. The code is a plain int, not one of the
     * error enums above.
     */
    public static interface OnUserStateListener {
        /**
         * The callback method for user state change events
         * @param state  MxBinderSdk.UserState
         * @param errCode  The error code
         */
        public void onUserStateChanged(UserState state, int errCode);
    }

    /**
     * The payload is an android.os.Bundle. Its keys are not defined by this interface.
     */
    public static interface OnNotificationListener {
        public void onNotification(Bundle data);
    }
    
    /**
     * Two separate limit callbacks. The per-upload size limit passes the limit and an id as
     * arguments, while the monthly limit passes a Bundle.
     */
    public static interface OnStorageUsageListener {
    	public void onResourceUploadExceedSizeLimitation(int limit, String id);
    	public void onResourceUploadExceedMonthlyLimitation(Bundle data);
    }

    /**
     * Installed through setOnUserOrgStateListener. Reports the binder id and the org user id
     * concerned.
     */
    static interface OnUserOrgStateListener {
        public void onUserOrgStateChanged(String binderId, String orgUserId);
    }
}
