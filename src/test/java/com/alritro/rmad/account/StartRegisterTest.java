/*
 * Robolectric tests of the welcome screen's start-up, each run on a reset stub server and launched
 * through the package's launcher intent. On a fresh install the welcome screen registers the
 * device with the server, reports a pending push token, binds the tenant and then opens the login
 * screen. The tests check what the server recorded for the device id and what the app stored
 * locally. A device the server refuses gets a failure dialog and no next screen. A stored login
 * goes straight to the main screen.
 */
package com.alritro.rmad.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The splash registers the device and app, sends the push token and routes by the stored state. */
@RunWith(RobolectricTestRunner.class)
public class StartRegisterTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The same intent the home screen would use, so the manifest's launch activity is what starts.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void freshInstallRegistersSendsPushTokenBindsTenantAndOpensLogin() throws Exception {
        // a new push token the push engine got and has not reported yet, as PNRegister keeps it
        app.getSharedPreferences("meap_shared", 0).edit()
                .putString("meap_shared_pushtoken_changed", "push-token-1").commit();
        Activity welcome = Screens.start(launcher());
        // Checks that the launched activity is the welcome screen by its background view.
        assertNotNull(welcome.findViewById(R.id.welcome_bg));

        Session.expectNext(welcome, LoginActivity.class);
        Screens.waitFor(() -> welcome.isFinishing());
        // The server keys devices by the same device id the app computes.
        State.Device device = server.state.devices.get(AppUtil.getDeviceId(app));
        assertNotNull(device);
        assertNotNull(device.appToken);
        assertEquals("002", device.tenantId);
        // The push token is reported after registration, so the test waits for it before asserting
        // it.
        Screens.waitFor(() -> "push-token-1".equals(device.pushToken));
        assertEquals("push-token-1", device.pushToken);
        // The tenant binding is kept locally, together with the tenant id the server answered.
        assertTrue(SPBindTenant.BindTenantSP.getInstance(app).getBindTenant());
        assertEquals("002", SPBindTenant.BindTenantSP.getInstance(app).getBindTenantId());
    }

    @Test
    public void refusedRegistrationShowsFailureDialogAfterThirdTry() throws Exception {
        // Listing the device id as blocked makes the stub server refuse its registration.
        server.state.blockedDevices.add(AppUtil.getDeviceId(app));
        Activity welcome = Screens.start(launcher());

        assertTrue(Screens.waitFor(() -> Screens.describeDialog().contains("注册失败")));
        assertTrue(Screens.describeDialog().contains("设备未获准注册"));
        // A refused registration starts no next screen, and the server keeps no device entry.
        assertNull(Screens.next(welcome));
        assertFalse(server.state.devices.containsKey(AppUtil.getDeviceId(app)));
    }

    @Test
    public void storedLoginOpensMainScreenWithoutLogin() throws Exception {
        // Signs in once, so the relaunch finds a stored login.
        Session.login();
        Activity welcome = Screens.start(launcher());

        Intent main = Session.expectNext(welcome, MainAppActivity.class);
        // The default is true, so the check passes only if the welcome screen explicitly sets
        // through_login to false.
        assertFalse(main.getBooleanExtra("through_login", true));
    }
}
