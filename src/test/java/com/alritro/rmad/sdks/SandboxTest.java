package com.alritro.rmad.sdks;

import android.app.Application;
import android.webkit.WebView;

import com.alritro.rmad.Session;
import com.garrorel.sandbox.appsdk.AppSdk;
import com.garrorel.sandbox.appsdk.AppSdkError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sandbox SDK at the app's start: RmadApplication initialises it with its keys, its licence gate refuses (the
 * manifest carries no cs_ver, cs_app, cs_sdk), the app shows the SDK's error and goes on; the SDK then answers its
 * policy calls as not initialised, and still decodes web views (as BridgeActivity has it do).
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxTest {

    @Test
    public void licenceGateRefusesAndTheAppGoesOn() throws Exception {
        assertEquals(AppSdkError.METADATA_ERROR, AppSdkError.getLastErrorCode());
        assertEquals(AppSdkError.getLastErrorMsg(), ShadowToast.getTextOfLatestToast());

        StubServer.reset();
        assertNotNull("the app goes on to its login", Session.toLogin());

        AppSdk sdk = AppSdk.getInstance();
        assertFalse(sdk.getEnableCamera());
        assertEquals(AppSdkError.NOT_INIT_ERROR, AppSdkError.getLastErrorCode());
        assertFalse(sdk.getScreenshot());
        assertEquals(AppSdkError.NOT_INIT_ERROR, sdk.getShareCut());
        assertEquals(AppSdkError.NOT_INIT_ERROR, sdk.removeDataAll());
        assertNull(sdk.getCreatedFiles());

        Application app = RuntimeEnvironment.getApplication();
        WebView web = new WebView(app);
        assertTrue(sdk.decodeWebView(web) == web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("Coralsec"));
    }
}
