package com.alritro.rmad.market;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.AppStoreFragment;
import com.alritro.nest.market.UpdateAppFragment;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app store's pages (AppStoreFragment: the store, then the update tab UpdateAppFragment), hosted
 * in the logged-in main screen (nothing in the program hosts them): the update tab checks the installed apps'
 * versions against the server, puts a red dot on its tab and offers "update all", which installs the newer versions.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTabTest {

    private MarketServices market;

    @Before
    public void setUp() {
        market = StubServer.reset().service(MarketServices.class);
    }

    /** The app store's pages, shown over the main screen's tabs, with 公告 installed by the home screen. */
    private AppStoreFragment store(MainAppActivity main) {
        AppStoreFragment store = AppStoreFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, store).commitNow();
        Screens.idle();
        return store;
    }

    private static View tabStrip(AppStoreFragment store) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(store, "mTabLayout"), "mTabStrip");
    }

    /** Whether the tab strip draws its red dot on the update tab. */
    private static boolean redDotOnUpdateTab(AppStoreFragment store) {
        View strip = tabStrip(store);
        return ReflectionHelpers.<Boolean>getField(strip, "mShouldDisplayRedDot")
                && ReflectionHelpers.<Integer>getField(strip, "mRedDotDisplayIndex") == 1;
    }

    /** Taps the update tab and gives back its page. */
    private static UpdateAppFragment openUpdateTab(AppStoreFragment store) {
        ((ViewGroup) tabStrip(store)).getChildAt(1).performClick();
        Screens.idle();
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            if (f instanceof UpdateAppFragment && f.getUserVisibleHint()) {
                return (UpdateAppFragment) f;
            }
        }
        throw new AssertionError("the update tab shows no page");
    }

    /** The update tab's row of the app, or null while it isn't shown. */
    private static View row(UpdateAppFragment update, String appName) {
        Screens.idle();
        RecyclerView list = (RecyclerView) update.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
            if (appName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The label of the update row's button for the app, or null while the row isn't shown. */
    private static String rowButton(UpdateAppFragment update, String appName) {
        View row = row(update, appName);
        return row == null ? null : ReflectionHelpers.<String>getField(row.findViewById(R.id.app_download_button), "mText");
    }

    /** The right-hand text of the title bar the update tab writes into, or null while it is hidden. */
    private static String titleRightText(UpdateAppFragment update) {
        View title = ReflectionHelpers.getField(update, "mTitleView");
        TextView right = (TextView) title.findViewById(R.id.title_right_text);
        return right.getVisibility() == View.VISIBLE ? right.getText().toString() : null;
    }

    @Test
    public void aNewerVersionOfAnInstalledAppPutsTheRedDotOnTheUpdateTabAndUpdateAllInstallsIt() throws Exception {
        MainAppActivity main = Market.login();
        Market.awaitNoticeInstalled(main, market);
        market.publish("com.alritro.notice", "1.1", "公告支持置顶");

        AppStoreFragment store = store(main);
        assertTrue(Screens.waitFor(() -> redDotOnUpdateTab(store)));

        UpdateAppFragment update = openUpdateTab(store);
        assertEquals(main.getString(R.string.button_update), rowButton(update, "公告"));
        assertEquals(main.getString(R.string.button_app_update_needed_all), titleRightText(update));

        View title = ReflectionHelpers.getField(update, "mTitleView");
        title.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.waitFor(() -> "1.1".equals(AppBeanDao.getAppBean(main, "com.alritro.notice").getAppVersion())));
        assertTrue(Screens.waitFor(() -> main.getString(R.string.button_openapp).equals(rowButton(update, "公告"))));
    }

    @Test
    public void withEveryInstalledAppCurrentThereIsNoRedDotAndNoUpdateAllAndARowOpensTheAppsDetail() throws Exception {
        MainAppActivity main = Market.login();
        Market.awaitNoticeInstalled(main, market);

        AppStoreFragment store = store(main);
        UpdateAppFragment update = openUpdateTab(store);
        assertTrue(Screens.waitFor(() -> main.getString(R.string.button_openapp).equals(rowButton(update, "公告"))));
        Market.sleep(500);
        Screens.idle();
        assertFalse(redDotOnUpdateTab(store));
        assertEquals(null, titleRightText(update));

        while (Screens.next(main) != null) {
            Screens.idle();
        }
        row(update, "公告").performClick();
        AppBean shown = (AppBean) Session.expectNext(main, AppDetailActivity.class).getSerializableExtra("AppInfo");
        assertEquals("com.alritro.notice", shown.getAppKey());
        assertTrue(shown.isInstalled());
    }
}
