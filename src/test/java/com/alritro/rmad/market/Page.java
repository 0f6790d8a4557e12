package com.alritro.rmad.market;

import android.webkit.WebView;

import com.alritro.rmad.Screens;
import com.jn.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

/**
 * Test helper: plays a light app's page on the JS bridge. The page's script calls the bridge's native interface
 * (WebViewJavascriptBridge.callHandler does that); the answer comes back to the page as the web view's next
 * javascript: load, which is read from there.
 */
final class Page {

    private static int callbacks;

    private Page() {
    }

    /** Calls the native handler as the page does and gives the answer handed back to the page (null if none). */
    static String call(WebView web, String handler, String data) throws Exception {
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        Method call = bridge.getClass().getDeclaredMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        String id = "cb_" + (++callbacks);
        call.invoke(bridge, handler, data, id);
        String prefix = "javascript:WebViewJavascriptBridge._reply(" + JSONObject.quote(id) + ",";
        String[] reply = new String[1];
        Screens.waitFor(() -> {
            String last = Shadows.shadowOf(web).getLastLoadedUrl();
            if (last != null && last.startsWith(prefix)) {
                reply[0] = last.substring(prefix.length(), last.length() - 2);
            }
            return reply[0] != null;
        });
        return reply[0] == null ? null : (String) new JSONObject("{\"v\":" + reply[0] + "}").get("v");
    }

    /** The page handler the native side last called (its name), from the web view's last javascript: load. */
    static String lastPageCall(WebView web) throws Exception {
        String last = Shadows.shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._call(";
        if (last == null || !last.startsWith(prefix)) {
            return null;
        }
        return (String) new JSONObject("{\"v\":" + last.substring(prefix.length()).split(",")[0] + "}").get("v");
    }
}
