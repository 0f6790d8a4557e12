package com.alritro.rmad.market;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.activity.AppStoreActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 9, job 7: the newer app store (AppStoreActivity): categories, apps, install, the way to the app's detail. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    private MarketServices market;

    @Before
    public void setUp() {
        market = StubServer.reset().service(MarketServices.class);
    }

    /** The store's row that shows the app's name, or null. */
    private static View row(RecyclerView list, String appName) {
        Screens.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null && appName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheCategoriesAndTheirAppsInstallsOneAndOpensItsDetail() throws Exception {
        MainAppActivity main = Session.login();
        Market.downloadService();
        // On Wi-Fi, so the store downloads without asking about mobile data.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // As the home tab's store entry opens it.
        Intent open = new Intent(main, AppStoreActivity.class);
        open.putExtra("CATEGORY_NAME", "办公");
        AppStoreActivity store = Screens.start(open);

        TabLayout tabs = (TabLayout) store.findViewById(R.id.tab_layout);
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> tabs.getTabCount() == market.categories.size()));
        assertTrue(Screens.waitFor(() -> row(list, "会议室预订") != null));
        assertEquals("办公", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        row(list, "会议室预订").findViewById(R.id.app_download_button).performClick();
        assertTrue(Screens.waitFor(() -> AppBeanDao.isExists(store, "com.alritro.meeting")));
        assertTrue(Screens.waitFor(() -> market.subscribed(
                com.alritro.meap.core.common.utils.AppUtil.getDeviceId(store), "com.alritro.meeting")));

        row(list, "会议室预订").performClick();
        Intent detailIntent = Session.expectNext(store, AppDetailActivity.class);
        assertEquals("com.alritro.meeting", detailIntent.getStringExtra("appkey"));
    }
}
