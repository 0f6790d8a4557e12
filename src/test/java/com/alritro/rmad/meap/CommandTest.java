package com.alritro.rmad.meap;

import android.app.Application;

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

/** Job 2: the device's pending server instructions are fetched and each is run by its configured command class. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Test
    public void fetchesPendingInstructionsAndRunsTheAppsUpdateCommand() throws Exception {
        StubServer server = StubServer.reset();
        Session.login();
        Application app = RuntimeEnvironment.getApplication();
        MessageServices messages = server.service(MessageServices.class);
        MessageServices.Notice notice = messages.send(new MessageServices.Notice("N71009", "002", "app",
                MessageServices.MODULE_APP, "text", "New version", "Please update", System.currentTimeMillis()));
        server.service(MeapServices.class).instruct(AppUtil.getDeviceId(app), "71009", notice.id,
                "http://127.0.0.1:18080/meap/app?msgCode=71009&appTitle=Update");
        assertFalse(NSIMService.getInstance(app).isForceUpdateApp());

        new NSMeapHttpCommand((NSMeapApplication) app).toCommand();

        // command_71009 is the app's MessageCommandUpdateApp: it marks the forced update and sends the receipt
        assertTrue(Screens.waitFor(() -> NSIMService.getInstance(app).isForceUpdateApp()));
        assertTrue(Screens.waitFor(() -> messages.receiptsOf(notice.id, "U1001").contains("received")));
    }
}
