package com.alritro.nest.colleaguecircle.mwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.jn.jsbridge.BridgeHandler;
import com.jn.jsbridge.BridgeHandlerInterceptor;
import com.jn.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A light app's web view with the JS bridge: the page calls a native handler by name through the
 * interface "WebViewJavascriptBridgeNative" (callHandler(name, data, callbackId)), and the
 * handler's answer goes back to the page's WebViewJavascriptBridge._handleMessageFromNative with
 * that callback id; native code calls the page's handlers the same way. A handler runs only when
 * the interceptor (the light app's permissions) lets it.
 */
public class MBridgeWebView extends MCordovaWebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandlerInterceptor interceptor;
    private long nextCallbackId;

    public MBridgeWebView(Context context) {
        super(context);
        init();
    }

    public MBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addJavascriptInterface(new NativeSide(), "WebViewJavascriptBridgeNative");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    public void setBridgeHandlerInterceptor(BridgeHandlerInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Pages are cached by the web view only when the page's meta data asks for it.
     */
    public void setCache(boolean cache) {
        getSettings().setCacheMode(cache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
    }

    /** Calls a handler of the page; its answer goes to the callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String id = "native_" + (++nextCallbackId);
                responseCallbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dispatchToPage(message);
    }

    private void dispatchToPage(JSONObject message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");");
    }

    /**
     * A call of the page: runs the named native handler (if registered and allowed) and sends its
     * answer back under the page's callback id; or the page's answer to a native call.
     */
    public void handleMessageFromPage(String handlerName, String data, final String callbackId, String responseId) {
        if (responseId != null) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(data);
            }
            return;
        }
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null || (interceptor != null && !interceptor.bridgeHandlerInterctor(handler))) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (callbackId == null) {
                    return;
                }
                JSONObject message = new JSONObject();
                try {
                    message.put("responseId", callbackId);
                    message.put("responseData", answer);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                dispatchToPage(message);
            }
        });
    }

    private class NativeSide {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(handlerName, data, callbackId, null);
                }
            });
        }

        @JavascriptInterface
        public void respond(final String responseId, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(null, data, null, responseId);
                }
            });
        }
    }
}
