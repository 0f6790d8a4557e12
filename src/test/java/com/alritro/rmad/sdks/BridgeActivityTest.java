package com.alritro.rmad.sdks;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.alritro.meap.cordova.CordovaActivity;
import com.jn.jsbridge.BridgeActivity;
import com.jn.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BridgeActivity started as a caller would (the container's "url" extra): its bridge web view, decoded by the
 * sandbox SDK, loads the address; the page's requests pass the container's whitelist (config.xml) or are answered
 * empty; an asset address with a query is served through the resource API.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {

    @Test
    public void loadsAWhitelistedAddressAndRefusesOthers() throws Exception {
        String page = "http://127.0.0.1:18080/Desktop/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class)
                .putExtra(CordovaActivity.EXTRA_URL, page);
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();

        BridgeWebView web = (BridgeWebView) activity.getWebView();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNotNull("decoded by the sandbox SDK", shadowOf(web).getJavascriptInterface("Coralsec"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertNull("the web view fetches a whitelisted address", client.shouldInterceptRequest(web, page));
        WebResourceResponse refused = client.shouldInterceptRequest(web, "http://elsewhere.example.org/track.js");
        assertEquals("text/plain", refused.getMimeType());
        assertNull(refused.getData());

        WebResourceResponse asset = client.shouldInterceptRequest(web, "file:///android_asset/www/index.html?v=1");
        assertEquals("text/html", asset.getMimeType());
        assertTrue(new Scanner(asset.getData(), "UTF-8").useDelimiter("\\A").next().contains("cordova.js"));
        assertNull(client.shouldInterceptRequest(web, "file:///android_asset/www/missing.html?v=1").getData());

        assertEquals("hidden until the page is up", View.INVISIBLE, web.getVisibility());
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue("the bridge script is put in", shadowOf(web).getLastLoadedUrl().contains("WebViewJavascriptBridge"));
    }

    /**
     * The user goes from page to page in the container (the web view's history, as the engine keeps it); one back
     * press is one page back.
     */
    @Test
    public void backGoesOnePageBack() throws Exception {
        String home = "http://127.0.0.1:18080/Desktop/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class)
                .putExtra(CordovaActivity.EXTRA_URL, home);
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        BridgeWebView web = (BridgeWebView) activity.getWebView();
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/Desktop/list.html");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/Desktop/detail.html");

        activity.onBackPressed();
        assertEquals("the page before", "http://127.0.0.1:18080/Desktop/list.html", web.getUrl());
        assertFalse(activity.isFinishing());
    }
}
