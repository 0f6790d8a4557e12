/*
 * Checks the main screen's home tab against the stub market and REST gateway. setUp resets the
 * server; each test then binds the download service on Wi-Fi, signs in, turns to the home tab and
 * reads the grid through Home helpers, where names marks the trailing store entry as "+" and tap
 * retries until a screen opens. The first test covers category tabs, unread counts, the mandatory
 * app's automatic install and what each cell opens; the second follows one app through store
 * install, drag reordering, an update offer and deletion in delete mode.
 */
package com.alritro.rmad.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.alritro.nest.home.activity.HomeFragment;
import com.alritro.nest.home.dao.HomeIndexDao;
import com.alritro.nest.light.NSMeapRMADPluginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.activity.AppStoreActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.alritro.rmad.Session;
import com.dalbezo.cj.view.adapter.RecyclerListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import stubserver.MarketServices;
import stubserver.RestGateway;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's category tabs, the app grid, the store entry and the unified message count. */
@RunWith(RobolectricTestRunner.class)
public class HomeAppsTest {

    /**
     * Kept so tests can seed or change server data before and during a run.
     */
    private MarketServices market;
    private RestGateway rest;

    @Before
    public void setUp() {
        StubServer server = StubServer.reset();
        market = server.service(MarketServices.class);
        rest = server.service(RestGateway.class);
    }

    @Test
    public void categoryTabsShowTheirAppsWithUnreadCountsAndTheStoreEntry() throws Exception {
        // Seeded before sign-in, so the first count load already holds 3 for the notice app and
        // its red circle shows that number.
        rest.unifiedCounts.put(Session.user(), Collections.singletonMap("com.alritro.notice", 3));
        Home.downloadServiceOnWifi();
        MainActivity main = ChatSession.signIn();
        Home.homeTab(main);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The first of two category tabs: its one app, then the store entry.
        assertTrue(Screens.waitFor(() -> Home.names(grid).equals(Arrays.asList("公告", "+"))));
        assertEquals(2, tabs.getTabCount());
        assertEquals("办公", tabs.getTabAt(0).getText().toString());
        assertEquals("工具", tabs.getTabAt(1).getText().toString());
        assertTrue(Screens.waitFor(() -> "3".equals(Home.text(Home.cell(grid, "公告"), R.id.tv_red_circle))));
        // The mandatory app is downloaded and installed without a tap.
        assertTrue(Screens.waitFor(() -> AppBeanDao.isExists(main, "com.alritro.notice")));

        // Switching tabs reloads the grid with the other category's apps; switching back restores
        // the first list.
        tabs.getTabAt(1).select();
        assertTrue(Screens.waitFor(() -> Home.names(grid).equals(Arrays.asList("报销", "+"))));
        tabs.getTabAt(0).select();
        assertTrue(Screens.waitFor(() -> Home.names(grid).equals(Arrays.asList("公告", "+"))));

        // Position 1 is the store entry; it opens the store with the selected tab's name in
        // CATEGORY_NAME.
        Intent store = Home.tap(main, grid, 1);
        assertEquals(AppStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("办公", store.getStringExtra("CATEGORY_NAME"));

        // Position 0, an installed app, opens the plugin activity with its AppBean as a
        // serializable extra.
        Intent open = Home.tap(main, grid, 0);
        assertEquals(NSMeapRMADPluginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.alritro.notice", ((AppBean) open.getSerializableExtra("key_appBean")).getAppKey());
    }

    @Test
    public void anAppInstalledInTheStoreJoinsTheGridOffersItsUpdateIsReorderedByDragAndDeletedInDeleteMode() throws Exception {
        Home.downloadServiceOnWifi();
        MainActivity main = ChatSession.signIn();
        Home.homeTab(main);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> Home.names(grid).equals(Arrays.asList("公告", "+"))));

        Intent toStore = Home.tap(main, grid, 1);
        assertEquals(AppStoreActivity.class.getName(), toStore.getComponent().getClassName());
        AppStoreActivity store = Screens.start(toStore);
        RecyclerView storeList = (RecyclerView) store.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> storeRow(storeList, "会议室预订") != null));
        // Installing from the store row puts the new app at the front of the grid, before the
        // existing one.
        storeRow(storeList, "会议室预订").findViewById(R.id.app_download_button).performClick();
        assertTrue(Screens.waitFor(() -> Home.names(grid).equals(Arrays.asList("会议室预订", "公告", "+"))));

        // Dragging the new app behind the other keeps that order.
        ItemTouchHelper drag = ReflectionHelpers.getField(main.getSupportFragmentManager()
                .findFragmentByTag(HomeFragment.class.getName()), "mItemTouchHelper");
        // onMove is called on the helper's callback directly instead of dragging by touch; moving
        // position 0 onto 1 swaps the two apps in the adapter at once.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(drag, "mCallback");
        callback.onMove(grid, grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("公告", "会议室预订", "+"), Home.names(grid));
        // The stored order is 1-based, notice 1 and meeting 2; it is waited for because it may be
        // saved after the adapter changes.
        assertTrue(Screens.waitFor(() -> Integer.valueOf(2).equals(HomeIndexDao.getAllHomeIndexMap(main).get("com.alritro.meeting"))));
        assertEquals(Integer.valueOf(1), HomeIndexDao.getAllHomeIndexMap(main).get("com.alritro.notice"));

        // A newer version in the store: the main screen opened again keeps the order, checks the installed apps'
        // versions, and a tap offers the update.
        market.publish("com.alritro.meeting", "2.0", "支持按楼层筛选");
        MainActivity again = ChatSession.openFromNotification(main);
        Home.homeTab(again);
        RecyclerView grid2 = (RecyclerView) again.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> Home.names(grid2).equals(Arrays.asList("公告", "会议室预订", "+"))
                && ((AppBean) ((RecyclerListAdapter) grid2.getAdapter()).mItems.get(1).getObject()).getUpgrade() == 1));
        // With an update pending, the tap opens the detail page keyed by appkey instead of
        // launching the app.
        Intent detail = Home.tap(again, grid2, 1);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.alritro.meeting", detail.getStringExtra("appkey"));

        // A long press turns on delete mode: only the app that is not mandatory can be deleted.
        Home.cell(grid2, 0).performLongClick();
        assertTrue(Screens.waitFor(() -> Home.cell(grid2, "会议室预订").findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, Home.cell(grid2, "公告").findViewById(R.id.iv_delete).getVisibility());
        Home.cell(grid2, "会议室预订").findViewById(R.id.iv_delete).performClick();
        // The confirmation's positive button removes the app from the grid and from AppBeanDao.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> Home.names(grid2).equals(Arrays.asList("公告", "+"))));
        assertFalse(AppBeanDao.isExists(again, "com.alritro.meeting"));
    }

    /**
     * Scans only rows currently attached to the list, after letting layout run; returns null while
     * the row is absent, so callers wrap it in waitFor.
     */
    private static View storeRow(RecyclerView list, String appName) {
        Screens.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null && appName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
