/*
 * Implements MxBinderSdk over a core object. Requests go to the core as JSON strings with a
 * request id. The core answers either at once, in its return value, or later through a per-id
 * response listener. All answers reach handle, which routes them to a subscription listener or to
 * the request's callback. init must succeed first: it subscribes to the core's event stream, whose
 * connection and user states are stored in fields and told to listeners on the main thread.
 * cleanup resets that state so init can run again.
 */
package com.belrazo.isdk;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MxBinderSdk on the native core (MxBinderSdkCoreWrapper). Requests go to the core as JSON;
 * its answers, the later pushes of subscriptions and the core's events (a subscription of type
 * SUBSCRIBE_EVENTS sent at init: connection state, user state) come back through
 * the core's response listener and are handed to the listeners on the main thread.
 */
public class MxBinderSdkImpl implements MxBinderSdk {
    private static final String TAG = "MxBinderSdkImpl";
    /**
     * Set lazily by getInstance. The public constructors make separate instances that do not touch
     * it.
     */
    private static MxBinderSdkImpl sInstance;

    private final MxBinderSdkCore core;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by request id. An entry here makes handle treat every answer for that id as a
     * subscription answer instead of a callback answer.
     */
    private final Map<String, OnSubscribeListener> subscribeListeners = new ConcurrentHashMap<>();
    /** Subscriptions that have had their first answer (onExecute); later ones go to onResponse. */
    private final Map<String, Boolean> subscriptionsExecuted = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may add or remove itself while
     * being notified without breaking the loop.
     */
    private final List<OnConnectionStateListener> connectionStateListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserStateListener> userStateListeners = new CopyOnWriteArrayList<>();
    private final List<OnEventsListener> eventListeners = new CopyOnWriteArrayList<>();
    private OnNotificationListener notificationListener;
    private OnStorageUsageListener storageUsageListener;
    private OnUserOrgStateListener userOrgStateListener;
    private ILogger logger;
    private BinderSdkConfig config;
    private boolean initialized;
    private ConnectionState connectionState = ConnectionState.NONE;
    private UserState userState = UserState.NONE;
    /**
     * Empty rather than null until a USER_STATE event carries a user_id; cleanup resets it to
     * empty.
     */
    private String userId = "";

    /** The process's SDK, made on first use. */
    public static synchronized MxBinderSdkImpl getInstance() {
        // Synchronized, so two threads asking at the same time still share one instance.
        if (sInstance == null) {
            sInstance = new MxBinderSdkImpl();
        }
        return sInstance;
    }

    public MxBinderSdkImpl() {
        this(new MxBinderSdkCoreWrapper());
    }

    /**
     * Any MxBinderSdkCore can be passed in; nothing else is set up until init.
     */
    public MxBinderSdkImpl(MxBinderSdkCore core) {
        this.core = core;
    }

    @Override
    public void setLogLevel(LogLevel level) {
        core.setLogLevel(level.getValue());
    }

    @Override
    public void setLogger(ILogger listener) {
        logger = listener;
    }

    @Override
    public void init(BinderSdkConfig config) {
        Log.i(TAG, "init " + config);
        // A second init while initialized is ignored, including its config, though the config is
        // still logged above. A failed init leaves initialized false, so init can be tried again.
        if (initialized) {
            return;
        }
        this.config = config;
        // onInitializing runs on the calling thread before the core starts, while onInitDone is
        // posted later to the main thread.
        for (OnEventsListener l : eventListeners) {
            l.onInitializing();
        }
        boolean ok;
        // The proxy variant is used only when hasProxy is set and a proxy config exists. The
        // core's argument order is http, socks5, https, which differs from the field order. The
        // fifth proxy argument is true exactly when no host is given.
        if (config.hasProxy && config.proxyConfig != null) {
            BinderSdkProxyConfig p = config.proxyConfig;
            ok = core.init(config.nativeLibraryDir, config.appName, config.cachePath, config.domainUrl,
                    config.domainWss, config.isCrossDCEnable, config.domainResourceURL_CN,
                    config.domainResourceURL_US, config.isLongConnectionPushNotificationOff,
                    config.isSubscriptionDataOff, config.domainEmail, p.httpEnabled, p.socket5Enabled,
                    p.httpsEnabled, p.proxy == null, 0, p.proxy, p.port, p.authentication, p.name, p.pass);
        } else {
            ok = core.init(config.nativeLibraryDir, config.appName, config.cachePath, config.domainUrl,
                    config.domainWss, config.isCrossDCEnable, config.domainResourceURL_CN,
                    config.domainResourceURL_US, config.isLongConnectionPushNotificationOff,
                    config.isSubscriptionDataOff, config.domainEmail);
        }
        // On failure only the connection listeners hear anything, namely DISCONNECTED. Event
        // listeners got onInitializing but never get onInitDone.
        if (!ok) {
            Log.e(TAG, "init: the core did not start");
            setConnectionState(ConnectionState.DISCONNECTED);
            return;
        }
        // Set before subscribing, so from here on a newly added state listener is told the current
        // state as soon as it is added.
        initialized = true;
        JsonRequest events = new JsonRequest("SUBSCRIBE_EVENTS");
        events.setSubscribe(true);
        // The listener is registered before the request goes out, so no push can arrive for an id
        // with no listener. Each push is parsed on the core's calling thread and applied on the
        // main thread.
        registerCoreListener(events.getRequestId(), new MxBinderSdkCore.OnCoreResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                final JsonResponse resp = new JsonResponse(response);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleEvent(resp.getDatas());
                    }
                });
            }
        });
        // The event subscription goes straight to the core rather than through send, so its
        // answers never reach handle or subscribeListeners, and its core listener stays
        // registered.
        MxBinderSdkCore.CoreRequestResult result = core.sendRequest(events.toString(), events.getRequestId(), false);
        // An answer given at once is treated like a push. Other return codes leave the events to
        // come through the listener above.
        if (result.getCode() == MxBinderSdkCore.CoreRetCode.RET_DONE) {
            final JsonResponse resp = new JsonResponse(result.getResponse());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleEvent(resp.getDatas());
                }
            });
        }
        // The main handler runs posts in order, so onInitDone runs after any immediate event has
        // already updated the stored state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnEventsListener l : eventListeners) {
                    l.onInitDone();
                }
            }
        });
    }

    private void registerCoreListener(String requestId, MxBinderSdkCore.OnCoreResponseListener listener) {
        core.registerOnResponseListener(requestId, listener);
    }

    /**
     * An event of the core: CONNECTION_STATE and USER_STATE carry a "state" (USER_STATE also the
     * user's id and an error code).
     */
    private void handleEvent(JsonResponseData data) {
        // A response with no event key changes nothing.
        String event = data.stringValueWithKey("event");
        if (event == null) {
            return;
        }
        switch (event) {
            case "CONNECTION_STATE":
                // The state string must be the exact name of a ConnectionState constant. Enum
                // valueOf throws IllegalArgumentException for any other name and
                // NullPointerException for null.
                setConnectionState(ConnectionState.valueOf(data.stringValueWithKey("state")));
                break;
            case "USER_STATE":
                // The id is kept when the event omits it, so a state change without user_id keeps
                // the last known user.
                if (data.hasKey("user_id")) {
                    userId = data.stringValueWithKey("user_id");
                }
                userState = UserState.valueOf(data.stringValueWithKey("state"));
                // The long is narrowed to int by a cast, which keeps only its low 32 bits.
                int code = (int) data.longValueWithKey("error_code");
                for (OnUserStateListener l : userStateListeners) {
                    l.onUserStateChanged(userState, code);
                }
                break;
            default:
                break;
        }
    }

    private void setConnectionState(ConnectionState state) {
        // The field is set before the listeners run, so getConnectionState called inside a
        // callback already returns the new state. Reason and type are always NONE from here.
        connectionState = state;
        for (OnConnectionStateListener l : connectionStateListeners) {
            l.onConnectionStateChanged(state, ConnectionErrorReason.NONE, ConnectionErrorType.NONE);
        }
    }

    @Override
    public void cleanup() {
        // Subscriptions and stored state are cleared, but connection, user-state and event
        // listeners stay registered across cleanup and init.
        core.cleanup();
        subscribeListeners.clear();
        subscriptionsExecuted.clear();
        initialized = false;
        userId = "";
        userState = UserState.NONE;
        connectionState = ConnectionState.NONE;
    }

    @Override
    public void statisticUserEnterForground() {
    }

    @Override
    public void setAppBackground() {
    }

    @Override
    public boolean isSendNotificationOff(String binderId) {
        // Read straight from the core with an empty item id; no request is sent.
        return core.getPropertyBoolValue(binderId, "", "is_send_notification_off");
    }

    @Override
    public void setOnNotificationListener(OnNotificationListener listener) {
        notificationListener = listener;
    }

    @Override
    public void setSendNotificationOff(String binderId, boolean turnOff) {
        // Sent without a callback, so its answer only passes through handle, which drops the core
        // listener once the request is done.
        JsonRequest req = new JsonRequest(turnOff ? "MUTE_BOARD" : "UNMUTE_BOARD");
        req.setObjectId(binderId);
        sendRequest(req, null);
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void addConnectionStateListener(OnConnectionStateListener listener) {
        // Null and duplicate listeners are skipped, so each registered listener hears each change
        // once.
        if (listener != null && !connectionStateListeners.contains(listener)) {
            connectionStateListeners.add(listener);
            // a listener added to a running SDK is told the state it finds (the meet's session
            // manager checks it right after adding its listeners)
            if (initialized) {
                listener.onConnectionStateChanged(connectionState, ConnectionErrorReason.NONE, ConnectionErrorType.NONE);
            }
        }
    }

    @Override
    public void removeConnectionStateListener(OnConnectionStateListener listener) {
        connectionStateListeners.remove(listener);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Only CONNECTED counts as available. This reads the last stored state and does not probe
        // the network.
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public boolean isLoggedIn() {
        // True only when the stored user state is ONLINE.
        return userState == UserState.ONLINE;
    }

    @Override
    public UserState getUserState() {
        return userState;
    }

    @Override
    public void addUserStateListener(OnUserStateListener listener) {
        if (listener != null && !userStateListeners.contains(listener)) {
            userStateListeners.add(listener);
            // A listener added after init hears the current state at once, with error code 0
            // rather than the last event's code.
            if (initialized) {
                listener.onUserStateChanged(userState, 0);
            }
        }
    }

    @Override
    public void removeUserStateListener(OnUserStateListener listener) {
        userStateListeners.remove(listener);
    }

    @Override
    public void updateDeviceToken(String deviceToken) {
        JsonRequest req = new JsonRequest("UPDATE_DEVICE_TOKEN");
        // Sent without a callback, so the caller gets no result.
        req.addDataItem("device_token", deviceToken);
        sendRequest(req, null);
    }

    @Override
    public void sendRequest(JsonRequest request, OnResponseListener callback) {
        send(request, callback, false);
    }

    @Override
    public void sendBytesRequest(JsonRequest request, OnResponseListener callback) {
        send(request, callback, true);
    }

    @Override
    public void unregisterLongRequest(JsonRequest request) {
        // The subscription is found by the request's id. Removing it also drops the core listener,
        // so later pushes for that id go nowhere.
        unregisterSubscribeListener(request.getRequestId());
    }

    @Override
    public void sendLongRequest(JsonRequest request) {
        // No callback is passed, so answers reach code only through a subscribe listener for this
        // request id. That listener must be registered before this call, or an immediate first
        // answer finds none and is dropped.
        send(request, null, false);
    }

    /**
     * A subscription's answers go to its subscribe listener (the first to onExecute, the later
     * ones to onResponse); any other request's go to its callback until it is done.
     */
    private void send(final JsonRequest request, final OnResponseListener callback, boolean inBytes) {
        final String requestId = request.getRequestId();
        // Registered before sending, so a push that arrives while sendRequest is still running has
        // a listener to reach.
        registerCoreListener(requestId, new MxBinderSdkCore.OnCoreResponseListener() {
            @Override
            public void onResponse(String response, String id) {
                deliver(new JsonResponse(response), id, callback);
            }
        });
        Log.d(TAG, "send " + request);
        MxBinderSdkCore.CoreRequestResult result = core.sendRequest(request.toString(), requestId, inBytes);
        switch (result.getCode()) {
            case RET_DONE:
            case RET_ERROR:
                // The core answered at once: the answer is handed on before sendRequest returns,
                // as the callers that read a list right after asking for it expect; asked from
                // another thread (a push service's), it goes to the main thread like every answer.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    handle(new JsonResponse(result.getResponse()), requestId, callback);
                } else {
                    deliver(new JsonResponse(result.getResponse()), requestId, callback);
                }
                break;
            // Nothing is delivered yet; answers come later through the listener registered above.
            case RET_PENDING:
                break;
            default:
                // Any other return code gets an error response built here, posted to the main
                // thread like a later answer, so the callback still hears about the request.
                deliver(new JsonResponse("{\"code\":\"ERROR\",\"error_code\":-1,\"error_description\":\"invalid request\"}"),
                        requestId, callback);
                break;
        }
    }

    /**
     * A later answer (a push of the core) is handed on on the main thread.
     */
    private void deliver(final JsonResponse response, final String requestId, final OnResponseListener callback) {
        // The main handler runs posts first in, first out, so answers to the same request keep
        // their arrival order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handle(response, requestId, callback);
            }
        });
    }

    private void handle(JsonResponse response, String requestId, OnResponseListener callback) {
        OnSubscribeListener subscriber = subscribeListeners.get(requestId);
        if (subscriber != null) {
            // put returns null only on the first answer for this id, so onExecute fires once and
            // every later answer goes to onResponse. The flag is cleared by
            // unregisterSubscribeListener and by cleanup.
            if (subscriptionsExecuted.put(requestId, Boolean.TRUE) == null) {
                subscriber.onExecute(response, requestId);
            } else {
                subscriber.onResponse(response, requestId);
            }
        } else if (callback != null) {
            callback.onResponse(response, requestId);
        }
        // Subscriptions keep their core listener until they are unregistered. Other requests drop
        // it once the response reports the request done, and any further push for that id is then
        // not delivered.
        if (subscriber == null && response.isRequestDone()) {
            core.unregisterOnResponseListener(requestId);
        }
    }

    @Override
    public void registerSubscribeListener(String requestId, OnSubscribeListener listener) {
        // Replaces any listener already set for the id without resetting its executed flag, so a
        // replacement on a running subscription starts at onResponse.
        subscribeListeners.put(requestId, listener);
    }

    @Override
    public void unregisterSubscribeListener(String requestId) {
        if (requestId == null) {
            return;
        }
        // The core is told only when the id had a listener; unknown ids do nothing.
        if (subscribeListeners.remove(requestId) != null) {
            subscriptionsExecuted.remove(requestId);
            core.unregisterOnResponseListener(requestId);
        }
    }

    @Override
    public void addEventListener(OnEventsListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    @Override
    public void removeEventListener(OnEventsListener listener) {
        eventListeners.remove(listener);
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String propertyName) {
        return core.getPropertyBoolValue(objectId, itemId, propertyName);
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId, String propertyName) {
        return core.getPropertyStringValue(objectId, itemId, propertyName);
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String propertyName) {
        return core.getPropertyLongValue(objectId, itemId, propertyName);
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String propertyName) {
        return core.getPropertyIntValue(objectId, itemId, propertyName);
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String propertyName) {
        ArrayList<String> list = core.getPropertyStringArrayValue(objectId, itemId, propertyName);
        // A null list from the core becomes an empty list, so callers can iterate it without a
        // null check.
        return list != null ? list : new ArrayList<String>();
    }

    @Override
    public void reconnectWithProxy(BinderSdkProxyConfig p) {
        if (p == null) {
            // Without a config the first argument turns the proxy off. The remaining arguments
            // keep the same order, with an empty host and credentials.
            core.reconnectWithProxy(false, false, false, false, true, 0, "", 0, false, "", "");
        } else {
            // The first argument turns the proxy on, and the rest follow the order used in init.
            core.reconnectWithProxy(true, p.httpEnabled, p.socket5Enabled, p.httpsEnabled, p.proxy == null, 0,
                    p.proxy, p.port, p.authentication, p.name, p.pass);
        }
    }

    @Override
    public void uploadCrashReport(String crashLog) {
        JsonRequest req = new JsonRequest("UPLOAD_CRASH_REPORT");
        // The argument is sent under the data key "path".
        req.addDataItem("path", crashLog);
        sendRequest(req, null);
    }

    @Override
    public void setIcalParserImpl(IcalParser parser) {
        core.setIcalParserImpl(parser);
    }

    @Override
    public void setOnStorageUsageListener(OnStorageUsageListener listener) {
        storageUsageListener = listener;
    }

    @Override
    public void saveCacheToDisk() {
    }

    @Override
    public void setOnUserOrgStateListener(OnUserOrgStateListener listener) {
        userOrgStateListener = listener;
    }

    @Override
    public String getResourceTempFolder() {
        // The folder is "tmp" under the configured cache path. Before init, or when no cache path
        // is set, it is placed under the JVM's temp directory.
        File dir = new File(config != null && config.cachePath != null ? config.cachePath : System.getProperty("java.io.tmpdir"), "tmp");
        // Creates the folder and any missing parents; an existing folder is left as it is.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
