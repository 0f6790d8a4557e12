/*
 * Drives a logged-in client through downloading the 报销 app from its detail screen, then hands it
 * the system's package-added and package-removed broadcasts by hand. Results are checked against
 * the stub market server and the local app record. The steps must run in order: the APK has to
 * exist before the added broadcast, and removal is checked only after registration has been seen.
 */
package com.alritro.rmad.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The system's package broadcasts: an app downloaded from the market is recorded and registered once installed, unregistered once removed. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {

    /**
     * Taken from a freshly reset server before each test, and the subscriptions asserted below are
     * read from it.
     */
    private MarketServices market;

    @Before
    public void setUp() {
        market = StubServer.reset().service(MarketServices.class);
    }

    @Test
    public void installedPackageIsRecordedAndRegisteredAndRemovedPackageUnregistered() throws Exception {
        MainAppActivity main = Market.login();
        String device = AppUtil.getDeviceId(main);
        RecyclerView grid = Market.homeGrid(main);
        // The grid fills asynchronously, so the test waits for the cell before tapping it.
        assertTrue(Screens.waitFor(() -> Market.cell(grid, "报销") != null));
        MarketAppDetailActivity detail = Screens.start(Market.tap(main, grid, "报销", MarketAppDetailActivity.class));
        RoundProgressBar button = Market.detailButton(detail, RoundProgressBar.ProgressStatus.DOWN);
        button.performClick();
        Market.detailButton(detail, RoundProgressBar.ProgressStatus.INSTALL);
        // The downloaded file is named by the package key, with no extension, in the default
        // download folder.
        File apk = new File(FilePathUtil.getDefaultDownLoadPath(main), "com.alritro.expense");
        assertTrue(apk.exists());
        // Downloading alone does not subscribe the device. Registration is expected only after the
        // install broadcast.
        assertFalse(market.subscribed(device, "com.alritro.expense"));

        // Simulates the system announcing the install. The app is then expected to register with
        // the server, mark its record as registered and delete the downloaded APK.
        packageBroadcast(main, Intent.ACTION_PACKAGE_ADDED, "com.alritro.expense");
        assertTrue(Screens.waitFor(() -> market.subscribed(device, "com.alritro.expense")
                && AppBeanDao.getAppBean(main, "com.alritro.expense").isReg()));
        AppBean record = AppBeanDao.getAppBean(main, "com.alritro.expense");
        assertEquals("1", record.getStatus());
        assertFalse(apk.exists());

        packageBroadcast(main, Intent.ACTION_PACKAGE_REMOVED, "com.alritro.expense");
        assertTrue(Screens.waitFor(() -> !market.subscribed(device, "com.alritro.expense")));
        // Unregistering also goes out as an app-wide action_reg_delete broadcast with the package
        // in its appkey extra, found in the shadow application's list of sent intents.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> "action_reg_delete".equals(i.getAction()) && "com.alritro.expense".equals(i.getStringExtra("appkey"))));
    }

    /**
     * The system's package broadcast (data package:name), handed to the receivers registered for its action: Robolectric
     * registers the manifest's receivers without their data scheme, so its own sendBroadcast would not reach them.
     */
    private static void packageBroadcast(Context context, String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Each receiver whose filter lists the action is called directly with the same intent and
        // the caller's context.
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                w.getBroadcastReceiver().onReceive(context, intent);
            }
        }
        Screens.idle();
    }
}
