package com.alritro.rmad.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.restnetwork.model.BannerData;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.RestGateway;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home tab (the main screen's default tab) asks the REST gateway for the banners
 * (IBannerSettingsApi.getBanners) and shows the first banner of each group the server sends, one group a banner:
 * both of the stand-in's banners, with page dots.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBannersTest {

    @Test
    public void homeTabShowsEachBannerOfTheRestGateway() throws Exception {
        RestGateway rest = StubServer.reset().service(RestGateway.class);
        MainActivity main = ChatSession.signIn();
        Home.homeTab(main);
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.view_pager) != null
                && ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter() != null));
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        List<BannerData> shown = ReflectionHelpers.getField(pager.getAdapter(), "dataList");
        assertEquals(2, shown.size());
        assertEquals(rest.banners.get(0).id, shown.get(0).getId());
        assertEquals(rest.banners.get(1).id, shown.get(1).getId());
        assertEquals(View.GONE, main.findViewById(R.id.load_fail).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());
    }
}
