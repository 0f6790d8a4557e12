/*
 * Checks that with meap_push_type set to "jg" the push factory returns the JPush provider, and
 * that two JPush broadcasts reach the caller's Handler as framework messages. The setting is
 * changed in place through reflection on the config's private properties, and a finally block puts
 * the old value back. The loaded SDK gets a main-looper Handler that stores copies of what it is
 * sent. A registration-id broadcast and then a message broadcast, both limited to the app's
 * package, are each awaited by their what code.
 */
package com.alritro.rmad.meap;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.NSMeapInterfacePushLoadSDK;
import com.alritro.meap.core.net.NSMeapPushLoadSDKFactory;
import com.alritro.meap.core.net.jpush.NSMeapJGPushLoadSDK;
import com.alritro.meap.core.net.push.PNConstants;
import com.alritro.meap.core.util.config.NSMeapPropertiesConfig;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With meap_push_type "jg" the factory loads the JPush provider: its registration id and a pushed message reach the caller. */
@RunWith(RobolectricTestRunner.class)
public class JPushProviderTest {

    @Test
    public void jPushRegistersAndHandsPushedMessageOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field field = NSMeapPropertiesConfig.class.getDeclaredField("properties");
        field.setAccessible(true);
        // The Properties changed here belong to the config instance returned for this app; the old
        // value is kept for the finally block, where null means the key was absent.
        Properties meap = (Properties) field.get(NSMeapPropertiesConfig.getPropertiesConfig(app));
        String configured = meap.getProperty("meap_push_type");
        meap.setProperty("meap_push_type", "jg");
        try {
            NSMeapInterfacePushLoadSDK sdk = NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(app);
            assertTrue(sdk instanceof NSMeapJGPushLoadSDK);
            List<Message> received = new ArrayList<>();
            sdk.loadPushSDK(app, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Looper recycles a Message once handleMessage returns, so a copy is stored;
                    // keeping msg itself would leave its what and data cleared by the time the
                    // lambdas below read them.
                    received.add(Message.obtain(msg));
                }
            });
            // the registration id the SDK broadcasts once connected reaches the caller as the push id
            app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "jg-7f3a"));
            // The handler runs on the main looper after the broadcast is delivered, so the message
            // is waited for rather than checked at once.
            assertTrue(Screens.waitFor(() -> received.stream().anyMatch(m -> m.what == PNConstants.HPNS_MSG_WHAT_REGID
                    && "jg-7f3a".equals(m.getData().getString(PNConstants.HPNS_REGID_KEY)))));

            // a pushed message reaches it as the message's address with its title
            app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, "http://127.0.0.1:18080/meap/msg?id=m1")
                    .putExtra(JPushInterface.EXTRA_TITLE, "Meeting"));
            assertTrue(Screens.waitFor(() -> received.stream().anyMatch(m -> m.what == PNConstants.HPNS_MSG_WHAT_NEWMESSAGE)));
            Message pushed = received.stream().filter(m -> m.what == PNConstants.HPNS_MSG_WHAT_NEWMESSAGE).findFirst().get();
            DataBean message = (DataBean) pushed.getData().getSerializable(PNConstants.HPNS_MESSAGE_KEY);
            // The expected content is the EXTRA_MESSAGE address with the title added as a query
            // parameter: the address already holds ?id=m1, so title=Meeting joins with &.
            assertEquals("http://127.0.0.1:18080/meap/msg?id=m1&title=Meeting", message.getEndpointValue("content"));
        } finally {
            if (configured == null) {
                meap.remove("meap_push_type");
            } else {
                meap.setProperty("meap_push_type", configured);
            }
            // Called again after the setting is restored, so the factory runs once more with the
            // configured push type.
            NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(app);
        }
    }
}
