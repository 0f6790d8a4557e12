/*
 * Runs a two-way call channel between the page's JavaScript and Java handlers over one injected
 * script and one JavaScript interface. A page call reaches NativeBridge.call, is posted to the
 * main thread and routed by dispatch to the registered handler, whose answer is loaded back as a
 * _reply for the page's callback id. A Java callHandler loads a _call into the page, and the page
 * handler's answer comes back through NativeBridge.reply, which removes and runs the stored Java
 * callback. Neither direction works until a finished page has had BRIDGE_JS injected by one of the
 * two clients.
 */
package com.jn.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritro.meap.cordova.CordovaWebView;
import com.alritro.meap.cordova.CordovaWebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView与页面JS的桥: 页面通过 WebViewJavascriptBridge.callHandler(name, data, callback) 调用 registerHandler
 * 注册的方法, 回应交给页面的 callback; callHandler 调用页面通过 WebViewJavascriptBridge.registerHandler 注册的方法.
 * 拦截器拒绝的 handler 由 PermissionHandler 回应.
 */
public class BridgeWebView extends CordovaWebView implements WebViewJavascriptBridge {

    /** 页面调用 Java 的接口名 */
    public static final String NATIVE_NAME = "jnBridgeNative";

    /** 页面加载完后注入的桥脚本 */
    static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},n=0;window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + NATIVE_NAME + ".call(name,data==null?'':String(data),id);},"
            + "send:function(data,cb){this.callHandler('',data,cb);},"
            + "registerHandler:function(name,h){hs[name]=h;},"
            + "_reply:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}},"
            + "_call:function(name,data,id){var h=hs[name];if(h){h(data,function(r){"
            + NATIVE_NAME + ".reply(id,r==null?'':String(r));});}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})()";

    /**
     * Keyed by handler name; registering a name again replaces its handler.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    /**
     * Java callbacks awaiting the page's answer, keyed by their java_cb_ id; an entry is removed
     * when its reply arrives and stays if the page never answers, for example when no page handler
     * has that name.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandlerInterceptor interceptor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // The interface object is bound under NATIVE_NAME, the same name BRIDGE_JS calls, so
        // renaming one side breaks both directions.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    /** 注入桥脚本的 WebViewClient; 需要自己的 client 时继承它 */
    public static class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Injected after every finished page, since a new page starts without the bridge; the
            // script returns early when the object already exists, so a second injection on one
            // page does nothing.
            view.loadUrl(BRIDGE_JS);
        }
    }

    public void setBridgeHandlerInterceptor(BridgeHandlerInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** 注册页面可调用的方法 */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** 调用页面注册的方法 */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        // Without a callback the id stays empty; the page still answers with it, and reply finds
        // no map entry for it.
        String callbackId = "";
        if (callBack != null) {
            callbackId = "java_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, callBack);
        }
        // JSONObject.quote turns each value into a quoted, escaped string literal, so quotes or
        // line breaks in the data can't break the loaded script.
        loadUrl("javascript:WebViewJavascriptBridge._call(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(callbackId) + ");");
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        // Only a page handler registered under the empty name receives sent data.
        callHandler("", data, responseCallback);
    }

    /** 页面调用 handlerName 的处理: 拦截器不放行时用 PermissionHandler */
    void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = messageHandlers.get(handlerName);
        // A name with no Java handler is dropped without any reply, leaving the page's callback
        // pending.
        if (handler == null) {
            return;
        }
        if (interceptor != null && !interceptor.bridgeHandlerInterctor(handler)) {
            handler = new PermissionHandler();
        }
        CallBackFunction response = null;
        // The page sends '' when it passed no callback, so the handler then gets a null response
        // function.
        if (callbackId != null && callbackId.length() > 0) {
            response = new CallBackFunction() {
                @Override
                public void onCallBack(String sceport) {
                    loadUrl("javascript:WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(sceport == null ? "" : sceport) + ");");
                }
            };
        }
        handler.handler(data, response);
    }

    /** 页面调用 Java 的入口(JS 线程, 转到主线程) */
    class NativeBridge {
        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            // JavascriptInterface methods run on a WebView background thread; posting to the main
            // looper keeps dispatch and its loadUrl calls on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }

        @JavascriptInterface
        public void reply(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removing the entry means a second reply with the same id does nothing.
                    CallBackFunction f = responseCallbacks.remove(callbackId);
                    if (f != null) {
                        f.onCallBack(data);
                    }
                }
            });
        }
    }

    /** BridgeActivity 的 client: 页面加载完后注入桥脚本, 页面的资源请求交给 BridgeActivity 按白名单过滤 */
    public CordovaWebViewClient getBridgeWebViewClient(final BridgeActivity activity, BridgeWebView view) {
        return new CordovaWebViewClient(activity, view) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // This client takes the place of BridgeWebViewClient, so it injects the script
                // itself.
                webView.loadUrl(BRIDGE_JS);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return activity.shouldInterceptRequest(webView, url);
            }
        };
    }
}
