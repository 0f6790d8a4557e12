package com.alritro.rmad.meap;

import com.alritro.meap.cordova.DroidGap;
import com.alritro.meap.cordova.PluginManager;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Cordova container runs the page's plug-in calls (Echo, SplashScreen) and answers the page. */
@RunWith(RobolectricTestRunner.class)
public class CordovaTest {

    @Test
    public void pageCallsEchoAndHidesTheSplashScreen() {
        DroidGap gap = Robolectric.buildActivity(DroidGap.class).setup().get();
        assertEquals("file:///android_asset/www/index.html", shadowOf(gap.getWebView()).getLastLoadedUrl());
        assertTrue(gap.isSplashShowing());
        PluginManager bridge = (PluginManager) shadowOf(gap.getWebView()).getJavascriptInterface("_cordovaNative");

        bridge.exec("Echo", "echo", "Echo0", "[\"Hello\"]");
        Screens.idle();
        assertEquals("javascript:cordova.callbackFromNative(\"Echo0\",true,\"Hello\")",
                shadowOf(gap.getWebView()).getLastLoadedUrl());

        bridge.exec("SplashScreen", "hide", "SplashScreen1", "[]");
        Screens.idle();
        assertFalse(gap.isSplashShowing());

        bridge.exec("Echo", "shout", "Echo2", "[\"x\"]");
        Screens.idle();
        assertEquals("javascript:cordova.callbackFromNative(\"Echo2\",false,\"Invalid action: shout\")",
                shadowOf(gap.getWebView()).getLastLoadedUrl());
    }
}
