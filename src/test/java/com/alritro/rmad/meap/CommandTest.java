/*
 * Puts two pending instructions for this device on the server, runs NSMeapHttpCommand's fetch
 * once, then polls for the effect of each instruction. Instruction 71009 must set the
 * forced-update flag and leave a "received" receipt for its notice. Instruction 71010 must raise a
 * system notification titled from its address. The assertions poll with Screens.waitFor instead of
 * checking once.
 */
package com.alritro.rmad.meap;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.command.NSMeapHttpCommand;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.NSIMService;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MeapServices;
import stubserver.MessageServices;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's pending server instructions are fetched and each is run by its configured command class. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Test
    public void fetchesPendingInstructionsAndRunsTheirCommands() throws Exception {
        // Resetting the server means only the instructions added here are pending.
        StubServer server = StubServer.reset();
        Session.login();
        Application app = RuntimeEnvironment.getApplication();
        MessageServices messages = server.service(MessageServices.class);
        // The notice is sent first so that its id can be tied to the 71009 instruction and its
        // receipt looked up later.
        MessageServices.Notice notice = messages.send(new MessageServices.Notice("N71009", "002", "app",
                MessageServices.MODULE_APP, "text", "New version", "Please update", System.currentTimeMillis()));
        server.service(MeapServices.class).instruct(AppUtil.getDeviceId(app), "71009", notice.id,
                "http://127.0.0.1:18080/meap/app?msgCode=71009&appTitle=Update");
        // a CMS notice (71010): the user is notified under its title
        server.service(MeapServices.class).instruct(AppUtil.getDeviceId(app), "71010", "C1",
                "http://127.0.0.1:18080/meap/cms?msgCode=71010&cmsTitle=Q3-Report");
        // The flag starts false, so a true value later can only come from this run.
        assertFalse(NSIMService.getInstance(app).isForceUpdateApp());

        new NSMeapHttpCommand((NSMeapApplication) app).toCommand();

        // command_71009 is the app's MessageCommandUpdateApp: it marks the forced update and sends the receipt
        assertTrue(Screens.waitFor(() -> NSIMService.getInstance(app).isForceUpdateApp()));
        // The receipt is looked up for this notice under user U1001.
        assertTrue(Screens.waitFor(() -> messages.receiptsOf(notice.id, "U1001").contains("received")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's title must equal the cmsTitle value carried in the instruction's
        // address.
        assertTrue(Screens.waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(
                n -> "Q3-Report".equals(n.extras.getString(Notification.EXTRA_TITLE)))));
    }
}
