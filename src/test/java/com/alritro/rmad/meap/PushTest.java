/*
 * Follows the push client from start to finish in a single Robolectric test. The factory picks the
 * provider implementation, and loading it reports a registration id to a handler. A reconnect
 * broadcast then sends that token to the stub server and to shared preferences, replacing an id
 * left by an earlier run. Finally a receive broadcast carrying a DataBean's JSON ends as a system
 * notification. The steps depend on each other in order: the token read from the first message is
 * what the later checks compare against.
 */
package com.alritro.rmad.meap;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.NSMeapInterfacePushLoadSDK;
import com.alritro.meap.core.net.NSMeapPushLoadSDKFactory;
import com.alritro.meap.core.net.push.NSMeapPNPushLoadSDK;
import com.alritro.meap.core.net.push.PNConstants;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration through the provider meap.properties names, the changed token, a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registersSendsChangedTokenAndHandsPushedMessageOn() throws Exception {
        StubServer server = StubServer.reset();
        Session.toLogin();
        Application app = RuntimeEnvironment.getApplication();
        String deviceId = AppUtil.getDeviceId(app);
        // the registration id an earlier run of the push client left on record
        SharedUtil.putString(app, "meap_shared", "meap_shared_regid", "pn-earlier");

        // The factory chooses the implementation from the platform's configuration; the test
        // requires the PN one.
        NSMeapInterfacePushLoadSDK sdk = NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(app);
        assertTrue(sdk instanceof NSMeapPNPushLoadSDK);
        List<Message> received = new ArrayList<>();
        sdk.loadPushSDK(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles it after handleMessage
                // returns.
                received.add(Message.obtain(msg));
            }
        });
        assertTrue(Screens.waitFor(() -> !received.isEmpty()));
        // The first message the SDK sends must be the registration-id message, and its bundle
        // carries the token under HPNS_REGID_KEY.
        assertEquals(PNConstants.HPNS_MSG_WHAT_REGID, received.get(0).what);
        String token = received.get(0).getData().getString(PNConstants.HPNS_REGID_KEY);

        // the push engine reconnects; the new token replaces the earlier one on the server and on record
        app.sendBroadcast(new Intent(PNConstants.action_reconnect).setPackage(app.getPackageName()));
        // The reconnect is handled asynchronously; the stub server's device record, keyed by this
        // device's id, must end up with the new token.
        assertTrue(Screens.waitFor(() -> token.equals(server.state.devices.get(deviceId).pushToken)));
        // The local record that started as "pn-earlier" must be overwritten with the same token.
        assertTrue(Screens.waitFor(() -> token.equals(SharedUtil.getString(app, "meap_shared", "meap_shared_regid"))));

        // a pushed message reaches NSMeapSdk, which runs it as the push-message command: a notification
        DataBean message = new DataBean("b");
        // The content endpoint is a message URL whose title parameter, "Meeting", is the title the
        // notification must show.
        message.putEndpoint("content", StringEndpoint.get("http://127.0.0.1:18080/meap/msg?id=m1&title=Meeting"));
        app.sendBroadcast(new Intent(PNConstants.action_receive).setPackage(app.getPackageName())
                .putExtra(PNConstants.HPNS_MESSAGE_KEY, message.toJson()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so a duplicate delivery of the message would fail
        // here.
        assertTrue(Screens.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
        assertEquals("Meeting", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
