/*
 * Robolectric tests of the home tab, each run against a stub server that is reset before the test.
 * Each test logs in through the Market helper and polls with Screens.waitFor until the grid or a
 * market list reaches a state. It then taps, long-presses or pulls, and checks the local app
 * records, installed files, toasts, intents and server subscriptions that follow. MarketServices
 * both feeds the app, through published versions and app files, and reports what it saw, such as
 * subscriptions by device id. Taps that open a screen go through Market.tap, and Screens.start
 * builds the activity from the resulting intent.
 */
package com.alritro.rmad.market;

import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.light.NSMeapRMADPluginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home tab: portal page, the mandatory apps by category, installing, updating and opening them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StubServer server;
    /**
     * The stub server's market service: tests publish versions to it and ask it which device
     * subscribed to which app key.
     */
    private MarketServices market;

    @Before
    public void setUp() {
        // Resetting before each test stops subscriptions and published versions from one test
        // leaking into the next.
        server = StubServer.reset();
        market = server.service(MarketServices.class);
    }

    @Test
    public void showsPortalPageAndMandatoryAppsInstallsTheLightAppAndOpensIt() throws Exception {
        MainAppActivity main = Market.login();
        // Blocks until the home screen has both subscribed and installed 公告 by itself, so the
        // later tap finds installed files to load.
        Market.awaitNoticeInstalled(main, market);

        RecyclerView grid = Market.homeGrid(main);
        String tenant = SPBindTenant.BindTenantSP.getInstance(main).getBindTenantId();
        // The portal URL is stored per tenant under "main_url" followed by the bound tenant id, so
        // the lookup must use the tenant the login bound, or it yields null.
        String page = main.getSharedPreferences("imusername", Context.MODE_PRIVATE).getString("main_url" + tenant, null);
        assertNotNull(page);
        // The portal page is the WebView inside the grid's first child, shown as a header above
        // the app cells.
        WebView header = (WebView) grid.getChildAt(0).findViewById(R.id.main_webview);
        assertEquals(page, Shadows.shadowOf(header).getLastLoadedUrl());
        // The described screen texts are passed as the message so that a failure shows what was on
        // screen.
        assertTrue(Screens.describe(main).toString(), Screens.describe(main).containsAll(
                java.util.Arrays.asList("办 公", "公告", "工 具", "报销")));
        assertFalse(Screens.describe(main).toString(), Screens.describe(main).contains("更 多"));

        // A light app's tap must start the plugin host activity, which Screens.start then creates
        // so its WebView can be read.
        NSMeapRMADPluginActivity light = Screens.start(Market.tap(main, grid, "公告", NSMeapRMADPluginActivity.class));
        String entry = Shadows.shadowOf((WebView) light.findViewById(R.id.light_plugin_webview)).getLastLoadedUrl();
        assertTrue(entry, entry.startsWith("file://") && entry.endsWith("com.alritro.notice/src/index.html"));
        // Reading the file proves the installed content is the 1.0 package, not merely that a path
        // was built.
        assertTrue(new String(Files.readAllBytes(new File(entry.substring(7)).toPath()), StandardCharsets.UTF_8)
                .contains("公告 1.0"));
    }

    /** The state the button of the app's cell in the home grid shows (null while the grid lacks the cell). */
    private static RoundProgressBar.ProgressStatus cellStatus(RecyclerView grid, String appName) {
        View cell = Market.cell(grid, appName);
        // The state is read from the bar's field mStatus by reflection. Null, while the cell is
        // not laid out, makes the waitFor loops keep polling.
        return cell == null ? null : ReflectionHelpers.getField(cell.findViewById(R.id.round_progress_bar), "mStatus");
    }

    /** An app installed from the market: once a newer version is out and the grid refreshed, its cell offers it. */
    @Test
    public void aNewerVersionMakesTheCellOfferTheUpdateThatATapInstalls() throws Exception {
        MainAppActivity main = Market.login();
        RecyclerView office = Market.categoryList(Market.marketTab(main));
        // The meeting app is first installed from the market's office page, at version 1.0, before
        // the test returns to the home tab.
        assertTrue(Screens.waitFor(() -> Market.status(office, "会议室预订", RoundProgressBar.ProgressStatus.DOWN)));
        Market.button(office, "会议室预订").performClick();
        assertTrue(Screens.waitFor(() -> AppBeanDao.isExists(main, "com.alritro.meeting")));
        main.findViewById(R.id.main_application).performClick();
        RecyclerView grid = Market.homeGrid(main);
        assertTrue(Screens.waitFor(() -> cellStatus(grid, "会议室预订") == RoundProgressBar.ProgressStatus.OPEN));

        // Publishing 2.0 on the stub server changes nothing on screen until the grid is pulled to
        // refresh.
        market.publish("com.alritro.meeting", "2.0", "支持按楼层筛选");
        Market.pull(grid);
        assertTrue(Screens.waitFor(() -> cellStatus(grid, "会议室预订") == RoundProgressBar.ProgressStatus.UPDATE));
        // The stored record still says 1.0: the UPDATE state only offers the new version and
        // installs nothing.
        assertEquals("1.0", AppBeanDao.getAppBean(main, "com.alritro.meeting").getAppVersion());

        // offline the tap's download fails, told once
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored at the end of the offline step;
        // without that, the retry tap would fail the same way.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = Shadows.shadowOf(cm);
        network.setActiveNetworkInfo(null);
        // Earlier toasts are cleared so that the count of one covers only this tap's message.
        ShadowToast.reset();
        Market.cell(grid, "会议室预订").performClick();
        // Runs the tap's queued work so the toast exists before it is read.
        Screens.idle();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        network.setActiveNetworkInfo(online);

        Market.cell(grid, "会议室预订").performClick();
        // The record changes to 2.0 only once the download has completed with the network back.
        assertTrue(Screens.waitFor(() -> "2.0".equals(AppBeanDao.getAppBean(main, "com.alritro.meeting").getAppVersion())));
        File index = new File(AppBeanOperate.getFilePath(main, "com.alritro.meeting"), "src/index.html");
        // The installed index must hold the 2.0 content, proving the files were replaced and not
        // only the record.
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("会议室预订 2.0"));
        assertTrue(Screens.waitFor(() -> cellStatus(grid, "会议室预订") == RoundProgressBar.ProgressStatus.OPEN));
    }

    @Test
    public void nativeAppOpensItsDetailDownloadsThroughTheMarketServiceAndGoesToTheInstaller() throws Exception {
        MainAppActivity main = Market.login();
        RecyclerView grid = Market.homeGrid(main);
        assertTrue(Screens.waitFor(() -> Market.cell(grid, "报销") != null));
        // 报销 is a native app, so its tap opens the detail screen, and the download is driven from
        // that screen's button.
        MarketAppDetailActivity detail = Screens.start(Market.tap(main, grid, "报销", MarketAppDetailActivity.class));
        RoundProgressBar button = (RoundProgressBar) detail.findViewById(R.id.round_progress_bar);
        assertTrue(Screens.waitFor(() -> button.getStatus() == RoundProgressBar.ProgressStatus.DOWN));

        button.performClick();
        // The apk is saved under the default download path as <appKey>/<appKey>.apk.
        File apk = new File(FilePathUtil.getDefaultDownLoadPath(main), "com.alritro.expense/com.alritro.expense.apk");
        // The expected size comes from the server's current version of the app, so a truncated
        // download fails the length check.
        long size = market.apps.get("com.alritro.expense").current().fileSize;
        assertTrue(Screens.waitFor(() -> button.getStatus() == RoundProgressBar.ProgressStatus.INSTALL));
        assertEquals(size, apk.length());

        // Lets time pass after the first click, whose time FastClick keeps, before the second
        // click starts the install.
        Market.sleep(600);
        button.performClick();
        Intent install = Market.nextIntent(detail);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer, another app, gets the apk through the app's file provider, allowed to read it
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the content URI through the resolver must give the whole apk, byte for byte in
        // count.
        assertEquals(size, main.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
    }

    @Test
    public void longPressShowsDeleteThatUninstallsAnInstalledLightApp() throws Exception {
        MainAppActivity main = Market.login();
        // The device id is the key under which the stub server records subscriptions.
        String device = AppUtil.getDeviceId(main);
        RecyclerView office = Market.categoryList(Market.marketTab(main));
        assertTrue(Screens.waitFor(() -> Market.status(office, "会议室预订", RoundProgressBar.ProgressStatus.DOWN)));
        Market.button(office, "会议室预订").performClick();
        assertTrue(Screens.waitFor(() -> market.subscribed(device, "com.alritro.meeting")));

        main.findViewById(R.id.main_application).performClick();
        RecyclerView grid = Market.homeGrid(main);
        assertTrue(Screens.waitFor(() -> Market.cell(grid, "会议室预订") != null));
        // A long press puts the grid into delete mode, which shows the delete badges.
        Market.cell(grid, "会议室预订").performLongClick();
        Screens.idle();
        // 公告 gets no delete badge even in delete mode; it is also still in the grid after the
        // uninstall.
        assertEquals(View.GONE, Market.cell(grid, "公告").findViewById(R.id.iv_delete).getVisibility());
        Market.cell(grid, "会议室预订").findViewById(R.id.iv_delete).performClick();
        // The confirmation is the most recently shown dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.uninstall_dialog_confirm).performClick();

        // The server-side unsubscribe and the cell's removal are awaited together, since either
        // can lag behind the other.
        assertTrue(Screens.waitFor(() -> !market.subscribed(device, "com.alritro.meeting")
                && Market.cell(grid, "会议室预订") == null));
        assertNull(AppBeanDao.getAppBean(main, "com.alritro.meeting"));
        // Uninstalling also removes main.xml from the app's folder, not only the database record.
        assertFalse(new File(AppBeanOperate.getFilePath(main, "com.alritro.meeting"), "main.xml").exists());
        assertNotNull(Market.cell(grid, "公告"));
    }

    @Test
    public void backOnTheHomeTabLeavesTheScreen() throws Exception {
        MainAppActivity main = Market.login();
        Screens.idle();
        // Back on the home tab must finish the main activity itself.
        main.onBackPressed();
        Screens.idle();
        assertTrue(Screens.describe(main).toString(), main.isFinishing());
    }
}
