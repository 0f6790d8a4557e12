/*
 * Robolectric tests of the screen that hosts the installed light app 公告. openNotice logs in, waits
 * until the home screen has installed the app, and opens it from the grid. The tests then call the
 * page's JS API through Page.call and parse the JSON answer, whose code is 0 on success and -1 on
 * a refusal or bad data. One test covers the page's menu, the title colour, refused calls and the
 * back action. The other waits for the JS-bridge plug-in manager to sync and install the host's
 * plug-in before the page calls phoneInfo.
 */
package com.alritro.rmad.market;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.nest.light.NSMeapRMADPluginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.plugin.bridge.BridgeWebViewPluginManager;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BridgePluginHost;
import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The light-app host screen: its JS API with the app's permissions, its menu, and the JS-bridge plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class LightAppTest {

    private MarketServices market;

    @Before
    public void setUp() {
        // Each test starts from a freshly reset stub server and keeps only its market service.
        market = StubServer.reset().service(MarketServices.class);
    }

    /**
     * Shared start of both tests: it returns the created host activity for 公告.
     */
    private NSMeapRMADPluginActivity openNotice() throws Exception {
        MainAppActivity main = Market.login();
        Market.awaitNoticeInstalled(main, market);
        RecyclerView grid = Market.homeGrid(main);
        return Screens.start(Market.tap(main, grid, "公告", NSMeapRMADPluginActivity.class));
    }

    @Test
    public void pageSetsItsMenuAndBackActionAndApisOutsideItsPermissionsAreRefused() throws Exception {
        NSMeapRMADPluginActivity light = openNotice();
        WebView web = (WebView) light.findViewById(R.id.light_plugin_webview);

        // The menu's name becomes the title's right text, and each item's method names the page
        // function that a tap on that item calls.
        String menu = "{\"name\":\"操作\",\"items\":[{\"method\":\"onShare\",\"name\":\"分享公告\"}]}";
        assertEquals(0, new JSONObject(Page.call(web, "setMenu", menu)).getInt("code"));
        TextView right = (TextView) light.findViewById(R.id.title_right_text);
        assertEquals("操作", right.getText().toString());
        light.findViewById(R.id.title_right_layout).performClick();
        // The menu opens as a PopupWindow; Robolectric records the latest one on the application's
        // shadow, and find then locates the item by its text.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(light.getApplication()).getLatestPopupWindow();
        View item = find(popup.getContentView(), "分享公告");
        item.performClick();
        Screens.idle();
        // Page.lastPageCall gives the last function the host called in the page, here the item's
        // method.
        assertEquals("onShare", Page.lastPageCall(web));

        // 公告's main.xml grants LIGHT_USER_BASE and LIGHT_USER_NETWORK only
        assertEquals(0, new JSONObject(Page.call(web, "setTitleColor", "{\"titleColor\":\"#FF0000\"}")).getInt("code"));
        // "#FF0000" parses to 0xFFFF0000, which is opaque red.
        assertEquals(0xFFFF0000, ((TextView) light.findViewById(R.id.title_text)).getCurrentTextColor());
        // a colour the host can't read, or no data, gets an error answer and changes nothing
        assertEquals(-1, new JSONObject(Page.call(web, "setTitleColor", "{\"titleColor\":\"深红\"}")).getInt("code"));
        assertEquals(0xFFFF0000, ((TextView) light.findViewById(R.id.title_text)).getCurrentTextColor());
        // Empty data is refused with -1 and does not close the screen.
        assertEquals(-1, new JSONObject(Page.call(web, "setTitleBG", "")).getInt("code"));
        assertFalse(light.isFinishing());
        // Battery access lies outside the two granted permissions, so the host refuses the call.
        assertEquals(-1, new JSONObject(Page.call(web, "getBattery", "")).getInt("code"));

        // a page that takes the back key gets it instead of the screen closing
        assertEquals(0, new JSONObject(Page.call(web, "backAction", "{\"customBackAction\":\"onBack\"}")).getInt("code"));
        // With a custom back action set, the title's back button calls onBack in the page instead
        // of finishing the screen.
        light.findViewById(R.id.title_left_layout).performClick();
        assertEquals("onBack", Page.lastPageCall(web));
        assertFalse(light.isFinishing());
    }

    @Test
    public void bridgePluginsComeFromThePluginHostAndAnswerThePage() throws Exception {
        NSMeapRMADPluginActivity light = openNotice();
        WebView web = (WebView) light.findViewById(R.id.light_plugin_webview);
        BridgeWebViewPluginManager plugins = BridgeWebViewPluginManager.getIntance(light, web);
        // Until the manager has synced and installed the plug-in, phoneInfo would not reach it.
        assertTrue(Screens.waitFor(() -> plugins.isSync() && plugins.isInstall(BridgePluginHost.PLUGIN_KEY)));

        JSONObject answer = new JSONObject(Page.call(web, "phoneInfo", ""));
        assertEquals(0, answer.getInt("code"));
        // The plug-in answers with the device model under object.mtype.
        assertEquals(android.os.Build.MODEL, answer.getJSONObject("object").getString("mtype"));
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given text, or null when there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
