/*
 * Hosts a Cordova activity whose web view is a BridgeWebView. init builds that view and passes it
 * through the SDK singleton's decodeWebView. It then wires in the bridge's own web view client and
 * a Cordova chrome client before handing all three to the parent init. shouldInterceptRequest
 * filters resource loads: blocked or unreadable urls get an empty plain-text response, and
 * remapped or awkward asset urls are served through the resource API. The back key walks the web
 * view history and finishes the activity only when no earlier page remains.
 */
package com.jn.jsbridge;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.garrorel.sandbox.appsdk.AppSdk;
import com.alritro.meap.cordova.Config;
import com.alritro.meap.cordova.CordovaActivity;
import com.alritro.meap.cordova.CordovaChromeClient;
import com.alritro.meap.cordova.CordovaResourceApi;
import com.alritro.meap.cordova.CordovaWebViewClient;
import com.alritro.meap.cordova.api.LOG;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BridgeActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        BridgeWebView bridgeWebView = new BridgeWebView(this);
        // The cast requires decodeWebView to return a BridgeWebView, and the returned object, not
        // the one just built, is the view wired up below.
        bridgeWebView = (BridgeWebView) AppSdk.getInstance().decodeWebView(bridgeWebView);
        CordovaWebViewClient webViewClient = bridgeWebView.getBridgeWebViewClient(this, bridgeWebView);
        cordovaChromeClient = new CordovaChromeClient(this, bridgeWebView);
        init(bridgeWebView, webViewClient, cordovaChromeClient);
        root.setBackgroundResource(android.R.color.white);
        // The web view starts hidden over the white root background set just above.
        bridgeWebView.setVisibility(View.INVISIBLE);
    }


    /**
     * Lets the resource API serve remapped or asset requests and blocks
     * http(s) urls that are not whitelisted.
     *
     * @param view The WebView that is loading the resource.
     * @param url  The url of the resource.
     * @return the response to use, or null for default loading
     */
    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Null tells WebView to load the url itself, which is the outcome for whitelisted urls
        // that are neither remapped nor in need of the asset fix.
        WebResourceResponse ret = null;
        try {
            // A non-whitelisted http or https url gets a response with a null stream, so no
            // content is loaded for it.
            if ((url.startsWith("http:") || url.startsWith("https:")) && !Config.isUrlWhiteListed(url)) {
                ret = new WebResourceResponse("text/plain", "UTF-8", null);
            } else {
                CordovaResourceApi resourceApi = appView.getResourceApi();

                Uri origUri = Uri.parse(url);
                Uri remappedUri = resourceApi.remapUri(origUri);

                // Only urls the resource API remaps, or asset urls that WebView would mishandle,
                // are opened here.
                if (!origUri.equals(remappedUri) || needsSpecialsInAssetUrlFix(origUri)) {
                    CordovaResourceApi.OpenForReadResult result = resourceApi.openForRead(remappedUri, true);
                    ret = new WebResourceResponse(result.mimeType, "UTF-8", result.inputStream);
                }
            }
        } catch (IOException e) {
            // A missing file is not logged while other IO errors are, and both end in the same
            // empty response.
            if (!(e instanceof FileNotFoundException)) {
                LOG.e("IceCreamCordovaWebViewClient", "Error occurred while loading a file (returning a 404).", e);
            }
            // Results in a 404.
            ret = new WebResourceResponse("text/plain", "UTF-8", null);
        }
        return ret;
    }

    /**
     * Test to see if this asset request needs to be served through the resource api
     * @param url
     * @return
     */
    private static boolean needsSpecialsInAssetUrlFix(Uri url) {
        // 1: asset uri
        if (CordovaResourceApi.getUriType(url) != 1) {
            return false;
        }
        // Asset urls carrying a query or a fragment are always served through the resource API.
        if (url.getQuery() != null || url.getFragment() != null) {
            return true;
        }
        // Asset urls containing percent escapes need this only on SDK levels 14 and 15, and every
        // other level falls through to false.
        if (url.toString().contains("%")) {
            switch (Build.VERSION.SDK_INT) {
                case 14:
                case 15:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With no web view, the back press is ignored entirely.
        if (appView != null) {
            WebBackForwardList list = appView.copyBackForwardList();

            if (list != null && list.getSize() != 0) {
                int index = list.getCurrentIndex();
                WebHistoryItem item = list.getItemAtIndex(index - 1);

                if (item != null) {
                    String url = item.getUrl();

                    // A previous history entry with an empty url swallows the back press, so
                    // nothing happens.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    appView.goBack();
                    return;
                }
            }

            // If can't go back, close the app.

            if (appView.canGoBack()) {
                // Reached when the copied list gave no previous entry; canGoBack is asked again
                // before the activity is finished.
                appView.goBack();
            } else {
                finish();
            }
        }
    }

}
