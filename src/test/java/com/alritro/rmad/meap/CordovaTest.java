/*
 * Runs DroidGap under Robolectric and talks to it the way a page would. It calls the PluginManager
 * registered on the web view as the _cordovaNative JavaScript interface and reads each answer back
 * as the last javascript: URL loaded. It also checks which start addresses and navigations the web
 * view client lets through. Finally, it checks that the result of a screen started on a plug-in's
 * behalf reaches that plug-in.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.alritro.meap.cordova.CordovaActivity;
import com.alritro.meap.cordova.DroidGap;
import com.alritro.meap.cordova.PluginManager;
import com.alritro.meap.cordova.api.NSMeapCordovaPlugin;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Cordova container runs the page's plug-in calls (Echo, SplashScreen) and answers the page. */
@RunWith(RobolectricTestRunner.class)
public class CordovaTest {

    @Test
    public void pageCallsEchoAndHidesTheSplashScreen() {
        DroidGap gap = Robolectric.buildActivity(DroidGap.class).setup().get();
        // With no start address in the intent, the bundled index page is loaded and the splash
        // screen is showing.
        assertEquals("file:///android_asset/www/index.html", shadowOf(gap.getWebView()).getLastLoadedUrl());
        assertTrue(gap.isSplashShowing());
        PluginManager bridge = (PluginManager) shadowOf(gap.getWebView()).getJavascriptInterface("_cordovaNative");

        // exec takes the service, the action, a callback id and a JSON array of arguments. The
        // answer is loaded as a callbackFromNative URL that names the same id, a success flag and
        // the JSON-encoded message.
        bridge.exec("Echo", "echo", "Echo0", "[\"Hello\"]");
        Screens.idle();
        assertEquals("javascript:cordova.callbackFromNative(\"Echo0\",true,\"Hello\")",
                shadowOf(gap.getWebView()).getLastLoadedUrl());

        bridge.exec("SplashScreen", "hide", "SplashScreen1", "[]");
        Screens.idle();
        assertFalse(gap.isSplashShowing());

        // An unknown action fails: the flag is false and the message names the action.
        bridge.exec("Echo", "shout", "Echo2", "[\"x\"]");
        Screens.idle();
        assertEquals("javascript:cordova.callbackFromNative(\"Echo2\",false,\"Invalid action: shout\")",
                shadowOf(gap.getWebView()).getLastLoadedUrl());
    }

    /** Only the whitelist's addresses (config.xml) are opened or navigated to with the plug-ins attached. */
    @Test
    public void opensOnlyWhitelistedAddresses() {
        String page = "http://127.0.0.1:18080/Desktop/index.html";
        DroidGap gap = Robolectric.buildActivity(DroidGap.class, new Intent(RuntimeEnvironment.getApplication(),
                DroidGap.class).putExtra(CordovaActivity.EXTRA_URL, page)).setup().get();
        assertEquals(page, shadowOf(gap.getWebView()).getLastLoadedUrl());
        WebViewClient client = shadowOf(gap.getWebView()).getWebViewClient();
        // false from shouldOverrideUrlLoading keeps a whitelisted address inside the web view;
        // true means the web view does not load the address itself.
        assertFalse(client.shouldOverrideUrlLoading(gap.getWebView(), "http://127.0.0.1:18080/Desktop/list.html"));
        assertTrue(client.shouldOverrideUrlLoading(gap.getWebView(), "http://elsewhere.example.org/"));

        // A start address outside the whitelist is not loaded, and the bundled index page is
        // loaded in its place.
        gap = Robolectric.buildActivity(DroidGap.class, new Intent(RuntimeEnvironment.getApplication(),
                DroidGap.class).putExtra(CordovaActivity.EXTRA_URL, "http://elsewhere.example.org/")).setup().get();
        assertEquals("file:///android_asset/www/index.html", shadowOf(gap.getWebView()).getLastLoadedUrl());
    }

    /** A plug-in that starts a screen for a result gets that result. */
    @Test
    public void pluginGetsTheResultOfTheScreenItStarted() {
        DroidGap gap = Robolectric.buildActivity(DroidGap.class).setup().get();
        final Intent[] got = new Intent[1];
        NSMeapCordovaPlugin plugin = new NSMeapCordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                got[0] = intent;
            }
        };
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The request code 7 is arbitrary; the result is matched through the intent passed to
        // receiveResult.
        gap.startActivityForResult(plugin, pick, 7);
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        // receiveResult finds the started activity by its intent and delivers the result to
        // DroidGap. assertSame requires that the same Intent object reaches the plug-in.
        shadowOf(gap).receiveResult(pick, Activity.RESULT_OK, picked);
        assertSame(picked, got[0]);
    }
}
