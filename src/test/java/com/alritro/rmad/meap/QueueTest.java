/*
 * Robolectric tests of the offline request queue service and of the network-state watch that
 * restarts it. A request is put into an intent and started, but under Robolectric startService
 * only records the intent, so runStartedService finds that intent and builds and starts the
 * service by hand. The queue reports back through broadcasts on RESULT_ACTION, which a receiver
 * registered by results() collects. For that reason results() has to be called before the service
 * runs, or broadcasts sent earlier are lost. The third test registers a connectivity observer and
 * checks that a state check both notifies it and starts the queue's restart action.
 */
package com.alritro.rmad.meap;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.sync.service.NSMeapSyncQueueService;
import com.alritro.meap.core.util.netstate.NSMeapNetChangeObserver;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.meap.core.util.netstate.NSMeapNetworkStateReceiver;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline request queue sends a queued request and broadcasts its result; the network watch restarts it. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    /**
     * The action under which the queue service broadcasts each request's result.
     */
    private static final String RESULT_ACTION = "com.nsc.meap.core.queue.service.QueueResciver";

    /** Runs the queue service the way the system does for the latest startService with that action. */
    private static void runStartedService(Application app, String action) {
        // getNextStartedService removes one recorded intent per call, oldest first, so other
        // started services are skipped and dropped until one with the wanted action appears; null
        // ends the loop when none matches.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !action.equals(started.getAction()));
        // The intent is handed to the built service, and onStartCommand is called with flags 0 and
        // start id 1, as the system would do for a first start.
        Robolectric.buildService(NSMeapSyncQueueService.class, started).create().startCommand(0, 1);
    }

    /** The queue's result broadcasts from now on. */
    private static List<Intent> results(Application app) {
        List<Intent> results = new ArrayList<>();
        // The receiver is registered on the application, so broadcasts sent from the service land
        // in the returned list as they arrive.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(RESULT_ACTION));
        return results;
    }

    @Test
    public void sendsQueuedRequestAndBroadcastsTheResult() throws Exception {
        StubServer server = StubServer.reset();
        Session.toLogin();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> results = results(app);

        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        // The request is addressed to the registration interface's modifyPushId method, carrying
        // the pushToken parameter that later shows up on the stub server.
        request.getHead().setInteface(StringEndpoint.get("c.n.m.reg.IReg")).setMethod(StringEndpoint.get("modifyPushId"));
        request.getBody().putParameter("pushToken", StringEndpoint.get("queued-token"));
        // The extras give the service the request, a task name, a weight of 3 and a count of 2.
        app.startService(new Intent(NSMeapSyncQueueService.action).setPackage(app.getPackageName())
                .putExtra("request", request).putExtra("taskName", "pushToken").putExtra("weight", 3).putExtra("count", 2));
        runStartedService(app, NSMeapSyncQueueService.action);

        assertTrue(Screens.waitFor(() -> !results.isEmpty()));
        // The first broadcast must have kind 1, and its JSON answer must echo the queued token.
        assertEquals(1, results.get(0).getIntExtra("kind", 0));
        assertTrue(results.get(0).getStringExtra("json").contains("queued-token"));
        // The server-side device record confirms that the request really reached the stub server.
        assertEquals("queued-token", server.state.devices.get(AppUtil.getDeviceId(app)).pushToken);
    }

    @Test
    public void retriesARequestTheServerNeverGetsThenGivesItUp() throws Exception {
        StubServer.reset();
        Session.toLogin();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> results = results(app);

        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        request.setUrl("http://127.0.0.1:1/meap/"); // no server answers there
        request.getHead().setInteface(StringEndpoint.get("c.n.m.reg.IReg")).setMethod(StringEndpoint.get("modifyPushId"));
        request.getBody().putParameter("pushToken", StringEndpoint.get("lost-token"));
        // Unlike the first test, no weight extra is given here; the count is 2.
        app.startService(new Intent(NSMeapSyncQueueService.action).setPackage(app.getPackageName())
                .putExtra("request", request).putExtra("taskName", "lostToken").putExtra("count", 2));
        runStartedService(app, NSMeapSyncQueueService.action);

        // tried until its tries are used up, then given up (kind 3); no result of a failed try is broadcast
        assertTrue(Screens.waitFor(() -> results.stream().anyMatch(i -> i.getIntExtra("kind", 0) == 3)));
        // The give-up broadcast names the task, so a listener can tell which queued request was
        // dropped.
        assertTrue(results.stream().anyMatch(i -> "lostToken".equals(i.getStringExtra("taskName"))));
        assertTrue(results.stream().noneMatch(i -> i.getIntExtra("kind", 0) == 2));
    }

    @Test
    public void networkWatchRestartsTheQueueAndTellsObservers() throws Exception {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        List<NSMeapNetWorkUtil.netType> connected = new ArrayList<>();
        // The observer is registered with the static receiver, so any later state check also
        // reaches it.
        NSMeapNetworkStateReceiver.registerObserver(new NSMeapNetChangeObserver() {
            @Override
            public void onConnect(NSMeapNetWorkUtil.netType type) {
                connected.add(type);
            }
        });
        // checkNetworkState reads the current connectivity, notifies observers on a connection and
        // starts the queue's restart action.
        NSMeapNetworkStateReceiver.checkNetworkState(app);
        assertTrue(Screens.waitFor(() -> !connected.isEmpty()));
        Intent restart;
        // The started intents are searched oldest first for the queue's restart action, and other
        // intents are dropped along the way.
        do {
            restart = shadowOf(app).getNextStartedService();
        } while (restart != null && !NSMeapSyncQueueService.SERVICESTARTACTION.equals(restart.getAction()));
        assertTrue(restart != null);
        // The receiver's cached state must now say that the network is up.
        assertTrue(NSMeapNetworkStateReceiver.isNetworkAvailable());
    }
}
