/*
 * Drives the push client against the stub push server under Robolectric. Each test first runs
 * bootAndRegister: a boot broadcast starts the services, the test waits for the engine to show up
 * online under its HID, and then it registers the app. The tests check the registration id across
 * the server, the broadcast and the engine. They also cover a repeat registration and
 * unregistering, and messages sent while the network is gone arriving after it returns. The last
 * test covers a quick network drop followed by a reconnect.
 */
package com.alritro.rmad.sdks;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alritro.rmad.Screens;
import com.obvivex.npns.NpnsPushManager;
import com.obvivex.npns.Service;
import com.obvivex.npns.daemon.DaemonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubnative.ShadowNpnsEngineAdapter;
import stubserver.PushServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push client: the phone's boot starts it (NpnsAutoStartReceiver), the app registers for push (appId and account
 * from the manifest), the push server stand-in hands out a registration id and later a message; both reach the app
 * as broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The stub server's regId and push calls are keyed by this id, and push also needs ACCOUNT.
     */
    private static final int APP_ID = 1001;
    private static final String ACCOUNT = "rmad";

    private final Host host = new Host();

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /** Boot starts the push service; its engine connects; NpnsPushManager.onRegister brings the app a registration. */
    private String bootAndRegister(Application app) throws Exception {
        // The boot broadcast is idled so its receiver runs, and the services that started are then
        // delivered. Without this step the engine never initialises and the online wait below
        // times out.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        host.deliverStartedServices();
        assertNotNull("boot starts the daemon", host.service(DaemonService.class));
        assertNotNull("boot starts the push service", host.service(Service.class));
        assertTrue("the engine connects", Screens.waitFor(() -> Service.isEngInitDone
                && PushServer.running().online().contains(Service.mEngineAdapter.nmsGetHID())));
        // Registration also goes through a started service, so services are delivered again before
        // waiting for the registration broadcast.
        NpnsPushManager.onRegister(app);
        host.deliverStartedServices();
        assertTrue(Screens.waitFor(() -> Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_REGISTRATION) != null));
        // The HID is the key the stub server uses for online status and registration ids.
        return Service.mEngineAdapter.nmsGetHID();
    }

    @Test
    public void registersAndHandsMessagesToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String hid = bootAndRegister(app);

        Intent registration = Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_REGISTRATION);
        String regId = registration.getStringExtra(NpnsPushManager.NPNS_KEY_REG_ID);
        // The id broadcast to the app must equal both the one the server issued for this HID and
        // APP_ID and the one the engine stores for APP_ID.
        assertEquals(PushServer.running().regId(hid, APP_ID), regId);
        assertEquals(NpnsPushManager.NPNS_CODE_SUCCESS, registration.getIntExtra(NpnsPushManager.NPNS_KEY_RESULT_CODE, -1));
        assertEquals(regId, Service.mEngineAdapter.nmsQueryRegIdViaAppId(APP_ID));

        // push returns the number of devices it reached: 1 while registered, 0 once unregistered.
        assertEquals(1, PushServer.running().push(APP_ID, ACCOUNT, "新的待办：审批报销单"));
        assertTrue(Screens.waitFor(() -> Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_RECEIVE) != null));
        assertEquals("新的待办：审批报销单",
                Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_RECEIVE).getStringExtra(NpnsPushManager.NPNS_KEY_MESSAGE));
    }

    /** A second registration is answered from the engine's registration id; unregistering drops it on the server. */
    @Test
    public void registersOnceAndUnregisters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String hid = bootAndRegister(app);
        String regId = PushServer.running().regId(hid, APP_ID);
        // Broadcasts so far are counted so the wait below can tell the repeat registration's
        // broadcast from the first one.
        int sent = Host.count(NpnsPushManager.NPNS_ACTION_REGISTRATION);

        NpnsPushManager.onRegister(app);
        host.deliverStartedServices();
        assertTrue(Screens.waitFor(() -> Host.count(NpnsPushManager.NPNS_ACTION_REGISTRATION) == sent + 1));
        assertEquals(regId, Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_REGISTRATION)
                .getStringExtra(NpnsPushManager.NPNS_KEY_REG_ID));

        NpnsPushManager.onUnregister(app);
        host.deliverStartedServices();
        assertTrue(Screens.waitFor(() -> Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_UNREGISTRATION) != null));
        // After unregistering, the server holds no id, the engine reports an empty string for the
        // app, and a push reaches no device.
        assertNull(PushServer.running().regId(hid, APP_ID));
        assertEquals("", Service.mEngineAdapter.nmsQueryRegIdViaAppId(APP_ID));
        assertEquals(0, PushServer.running().push(APP_ID, ACCOUNT, "无人接收"));
    }

    /**
     * The connection follows the network: when it goes the engine is offline (a message for the device waits on the
     * server), when it comes back the engine reconnects and the waiting message reaches the app.
     */
    @Test
    public void followsTheNetworkAndGetsWhatWaited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String hid = bootAndRegister(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so it can be put back later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // Clearing the active network and broadcasting CONNECTIVITY_ACTION simulates losing it,
        // and the engine must drop off the server's online list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Screens.waitFor(() -> !PushServer.running().online().contains(hid)));
        assertEquals(ShadowNpnsEngineAdapter.STATUS_OFFLINE, Service.mEngineAdapter.nmsGetStatus());
        // A push still reaches one device while the device is offline. The message waits on the
        // server and must arrive only after the reconnect below.
        assertEquals("the device is still registered", 1, PushServer.running().push(APP_ID, ACCOUNT, "会议改到三点"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Screens.waitFor(() -> Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_RECEIVE) != null));
        assertEquals("会议改到三点",
                Host.lastBroadcast(NpnsPushManager.NPNS_ACTION_RECEIVE).getStringExtra(NpnsPushManager.NPNS_KEY_MESSAGE));
        assertEquals(ShadowNpnsEngineAdapter.STATUS_ONLINE, Service.mEngineAdapter.nmsGetStatus());
    }

    /**
     * The network comes, drops and is back within a moment (well inside the receiver's 3 s gates): the engine goes
     * offline and reconnects.
     */
    @Test
    public void reconnectsAfterAQuickFlap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String hid = bootAndRegister(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A first broadcast with the network still up is idled through, so the drop that follows
        // comes right after another connectivity event.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Screens.waitFor(() -> !PushServer.running().online().contains(hid)));
        // The network is restored as soon as the engine is seen offline, with no clock advanced in
        // between.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("the engine reconnects", Screens.waitFor(() -> PushServer.running().online().contains(hid)));
        assertEquals(ShadowNpnsEngineAdapter.STATUS_ONLINE, Service.mEngineAdapter.nmsGetStatus());
    }
}
