package com.alritro.rmad.market;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.AppStoreActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Where the build reaches it: the app store (AppStoreActivity, opened from the home tab) checks the
 * installed apps' versions against the server (AutoUpdate.update) and offers the update of a newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstalledAppsTest {

    private MarketServices market;

    @Before
    public void setUp() {
        market = StubServer.reset().service(MarketServices.class);
    }

    /** The label of the store row's download button for the app, or null while the row isn't shown. */
    private static String buttonLabel(RecyclerView list, String appName) {
        Screens.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null && appName.equals(name.getText().toString())) {
                View button = list.getChildAt(i).findViewById(R.id.app_download_button);
                return ReflectionHelpers.getField(button, "mText");
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionOnTheServerTurnsTheInstalledAppsButtonIntoUpdate() throws Exception {
        MainAppActivity main = Market.login();
        Market.awaitNoticeInstalled(main, market);
        market.publish("com.alritro.notice", "1.1", "公告支持置顶");
        // left to the user: the store installs a mandatory app's newer version by itself as soon as it shows it
        market.apps.get("com.alritro.notice").enforce = 0;

        Intent open = new Intent(main, AppStoreActivity.class);
        open.putExtra("CATEGORY_NAME", "办公");
        AppStoreActivity store = Screens.start(open);
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        String update = store.getString(R.string.button_update);
        assertTrue(Screens.waitFor(() -> update.equals(buttonLabel(list, "公告"))));
        assertEquals(store.getString(R.string.button_download), buttonLabel(list, "会议室预订"));
    }
}
