/*
 * Checks that a command queued on the stub server as a message ends with the app subscribed on the
 * server and recorded in the local app table. The test prepares the download service before login
 * and waits for the app to start that service with a download URL. It then hands the intent to the
 * service itself, because Robolectric records started services instead of running them.
 */
package com.alritro.rmad.market;

import android.content.Intent;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.service.ServiceUIGuard;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.Bean;
import stubserver.MarketServices;
import stubserver.MessageServices;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A pushed "release and upgrade app" command (70011) makes the market's download service fetch and install the app. */
@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {

    @Test
    public void pushedReleaseCommandDownloadsAndRegistersTheApp() throws Exception {
        StubServer server = StubServer.reset();
        MarketServices market = server.service(MarketServices.class);
        // The command's paramUrl names the app by appKey. That key is the one later checked on the
        // server and in AppBeanDao.
        server.service(MessageServices.class).commands.add(new Bean().put("messageId", "C7001").put("code", 70011)
                .put("paramUrl", "cmd://app?appKey=com.alritro.meeting"));
        Market.freshClickGuard();
        // The service instance is created before login, so it already exists when the start
        // request comes in.
        NSMeapDownLoadService service = Market.downloadService();
        MainAppActivity main = Session.login();
        String device = AppUtil.getDeviceId(main);
        // A precondition: before the command is handled, this device is not subscribed to the app.
        assertFalse(market.subscribed(device, "com.alritro.meeting"));

        main.findViewById(R.id.main_meeting).performClick();
        Intent[] started = new Intent[1];
        // Drains every recorded started-service intent on each poll and keeps the last one aimed
        // at the download service. Starts of other services are skipped.
        assertTrue(Screens.waitFor(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getComponent() != null && NSMeapDownLoadService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        }));
        // The start request's URL extra has to ask for a download.
        assertTrue(started[0].getStringExtra(ServiceUIGuard.URL).contains("handler=download"));

        // the system hands the start to the running service
        service.onStartCommand(started[0], 0, 1);
        // Both the server's subscription for this device and the local AppBeanDao record are
        // needed before the wait ends.
        assertTrue(Screens.waitFor(() -> market.subscribed(device, "com.alritro.meeting")
                && AppBeanDao.isExists(main, "com.alritro.meeting")));
    }
}
