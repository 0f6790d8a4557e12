/*
 * Robolectric tests of the market tab, each run against a freshly reset stub server. They check
 * the banner and the category tabs, tap the download buttons of rows on the office and tools
 * pages, and follow the outcome. The outcomes are checked in the server's subscriptions, the local
 * app records, the downloaded files, and the intents or broadcasts the app sends. A page is
 * switched by setting the ViewPager's current item. Market.categoryList is called before the
 * switch, to wait for the first page, and again after it to get the list now shown. Button states
 * are polled with Screens.waitFor, since downloads and installs complete on background work.
 */
package com.alritro.rmad.market;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app market tab: recommended apps, category pages and their download buttons. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private StubServer server;
    /**
     * The stub server's market service, used to check which device subscribed to which app key.
     */
    private MarketServices market;

    @Before
    public void setUp() {
        server = StubServer.reset();
        market = server.service(MarketServices.class);
    }

    @Test
    public void showsRecommendedAppsAndCategoryPagesAndInstallsALightAppFromItsRow() throws Exception {
        MainAppActivity main = Market.login();
        // 公告 must be installed first, so that its row already shows OPEN on the office page.
        Market.awaitNoticeInstalled(main, market);
        MarketFragment tab = Market.marketTab(main);
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) tab.getView().findViewById(R.id.banner)).getChildAt(0);
        // The banner's ViewPager is its first child; the wait ends once its adapter holds exactly
        // two pages.
        assertTrue(Screens.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2));
        android.view.ViewGroup tabs = (android.view.ViewGroup) tab.getView().findViewById(R.id.pager_sliding_ll);
        assertEquals("办公", ((TextView) tabs.getChildAt(0).findViewById(R.id.item_search_navigate)).getText());
        assertEquals("工具", ((TextView) tabs.getChildAt(1).findViewById(R.id.item_search_navigate)).getText());

        RecyclerView office = Market.categoryList(tab);
        assertTrue(Screens.waitFor(() -> Market.status(office, "公告", ProgressStatus.OPEN)
                && Market.status(office, "会议室预订", ProgressStatus.DOWN)));
        // 报销 is not on the office page; the native-app test finds it on the second, tools, page.
        assertEquals(null, Market.cell(office, "报销"));

        Market.button(office, "会议室预订").performClick();
        String device = AppUtil.getDeviceId(main);
        // A light app's row goes straight to OPEN once the server has its subscription; no
        // installer is involved.
        assertTrue(Screens.waitFor(() -> market.subscribed(device, "com.alritro.meeting")
                && Market.status(office, "会议室预订", ProgressStatus.OPEN)));

        // The first banner page opens the detail screen of 公告, which is passed as a serialized
        // AppBean under the extra AppInfo.
        banner.getChildAt(0).performClick();
        Intent detail = Market.nextIntent(main);
        assertEquals(MarketAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.alritro.notice", ((AppBean) detail.getSerializableExtra("AppInfo")).getAppKey());
    }

    @Test
    public void nativeAppDownloadedFromItsRowGoesToTheInstaller() throws Exception {
        MainAppActivity main = Market.login();
        MarketFragment tab = Market.marketTab(main);
        Market.categoryList(tab);
        ((ViewPager) tab.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Read again after the switch so the list is the tools page's, not the office page's.
        RecyclerView tools = Market.categoryList(tab);
        assertTrue(Screens.waitFor(() -> Market.status(tools, "报销", ProgressStatus.DOWN)));

        Market.button(tools, "报销").performClick();
        assertTrue(Screens.waitFor(() -> Market.status(tools, "报销", ProgressStatus.INSTALL)));
        // Lets time pass after the first click, whose time FastClick keeps, before the second
        // click asks for the install.
        Market.sleep(600);
        Market.button(tools, "报销").performClick();
        Intent install = Market.nextIntent(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // the installer, another app, gets the apk through the app's file provider, allowed to read it
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI handed to the installer must give as many bytes as the apk on disk.
        assertEquals(new File(FilePathUtil.getDefaultDownLoadPath(main), "com.alritro.expense/com.alritro.expense.apk").length(),
                main.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
    }

    @Test
    public void lightAppMadeForANewerPlatformIsRefusedAndNotRegistered() throws Exception {
        MainAppActivity main = Market.login();
        MarketFragment tab = Market.marketTab(main);
        Market.categoryList(tab);
        ((ViewPager) tab.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView tools = Market.categoryList(tab);
        assertTrue(Screens.waitFor(() -> Market.status(tools, "设备巡检", ProgressStatus.DOWN)));

        Market.button(tools, "设备巡检").performClick();
        // The refusal is announced by an action_reg_unlegal broadcast that carries the app key.
        assertTrue(Screens.waitFor(() -> refused(main, "com.alritro.patrol")));
        // After the refusal the row falls back to DOWN, as if nothing had been downloaded.
        assertTrue(Screens.waitFor(() -> Market.status(tools, "设备巡检", ProgressStatus.DOWN)));
        // Nothing of the refused app is registered: there is no server subscription, no local
        // record and no main.xml.
        assertFalse(market.subscribed(AppUtil.getDeviceId(main), "com.alritro.patrol"));
        assertNull(AppBeanDao.getAppBean(main, "com.alritro.patrol"));
        assertFalse(new File(AppBeanOperate.getFilePath(main, "com.alritro.patrol"), "main.xml").exists());
    }

    private static boolean refused(MainAppActivity main, String appKey) {
        // Scans every broadcast the application has sent so far; it is true on the first one whose
        // action and appkey both match, and false otherwise, which waitFor then retries.
        for (Intent i : Shadows.shadowOf(main.getApplication()).getBroadcastIntents()) {
            if ("action_reg_unlegal".equals(i.getAction()) && appKey.equals(i.getStringExtra("appkey"))) {
                return true;
            }
        }
        return false;
    }
}
