/*
 * Tests the scan flow from the home tab through the capture screen to the intent it starts. scan
 * switches to the home tab, taps the scan icon, starts the capture activity, types the code and
 * confirms, then returns the next intent without starting it. A code is PREFIX plus a kind path
 * plus text, and several kinds join the session's tenant id and a value with a colon. Tests check
 * the target class and extras; a foreign tenant, an unknown kind or empty text lead to the error
 * screen.
 */
package com.alritro.rmad.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.home.activity.MainWebViewActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.plugin.PluginManagerActivity;
import com.alritro.nest.qrcode.CaptureActivity;
import com.alritro.nest.qrcode.CaptureErrorActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Scanned codes: the home tab's scan icon, the scanner hands over the text, and the screen the code names opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Codes with a kind start with this prefix; a kind of "" skips it, so the text is read as it
     * stands.
     */
    private static final String PREFIX = "http://qrcode.vendor.example";

    private MainAppActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Each test logs in afresh, so main holds the home tab and the session's company id.
        main = Session.login();
    }

    @Test
    public void appCodeOpensTheAppInTheMarket() throws Exception {
        // The "/a/" kind with tenant and app key should open the market detail carrying appkey,
        // with is_from_qr set to true.
        Intent next = scan(tenant() + ":com.alritro.expense", "/a/");
        assertEquals(MarketAppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.alritro.expense", next.getStringExtra("appkey"));
        assertTrue(next.getBooleanExtra("is_from_qr", false));
        // Starting the detail screen and waiting for the app's description shows that it loaded
        // the app named by the code.
        Activity detail = Screens.start(next);
        assertTrue(Screens.waitFor(() -> Screens.describe(detail).toString().contains("费用报销申请与审批")));
    }

    @Test
    public void eachKindOpensItsScreen() throws Exception {
        Intent contact = scan(tenant() + ":U1002", "/c/");
        assertEquals(IMUserInfoActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("U1002", contact.getStringExtra("nid"));

        // The "/m/" and "/n/" kinds carry no tenant; both open the message list, one with a topic
        // extra and the other with a serialized message whose id is the code.
        Intent notices = scan("com.alritro.meeting", "/m/");
        assertEquals(MessageListActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("com.alritro.meeting", notices.getStringExtra("topic"));

        Intent notice = scan("N103", "/n/");
        assertEquals(MessageListActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("N103", ((MessageContentBean) notice.getSerializableExtra("message")).getId());

        Intent document = scan(tenant() + ":F9001", "/w/");
        assertEquals(DownloadSingleDocumentActivity.class.getName(), document.getComponent().getClassName());
        assertEquals("F9001", document.getStringExtra("id"));

        Intent plugins = scan("P01", "/p/");
        assertEquals(PluginManagerActivity.class.getName(), plugins.getComponent().getClassName());

        String page = "http://127.0.0.1:18080/filecentre/file?handler=download&token=abc";
        // A plain-text web address opens the web view with the url extra unchanged.
        Intent web = scan(page, "");
        assertEquals(MainWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
    }

    @Test
    public void foreignTenantUnknownKindAndEmptyTextShowTheErrorPage() throws Exception {
        assertEquals(CaptureErrorActivity.class.getName(),
                scan(PREFIX + "/w/999:F9001", "").getComponent().getClassName());
        assertEquals(CaptureErrorActivity.class.getName(),
                scan(PREFIX + "/x/" + tenant() + ":F9001", "").getComponent().getClassName());
        // With both code and kind empty, the input is left empty.
        assertEquals(CaptureErrorActivity.class.getName(), scan("", "").getComponent().getClassName());
    }

    private String tenant() {
        String tenant = NSIMService.getInstance(main).getCompanyId();
        // Guards against an empty company id, which would build codes such as ":F9001" and hide a
        // tenant mismatch.
        assertTrue(tenant.length() > 0);
        return tenant;
    }

    /** Taps the home tab's scan icon, lets the scanner read the code (kind "" for a plain text) and gives what opens. */
    private Intent scan(String code, String kind) throws Exception {
        main.findViewById(R.id.main_application).performClick();
        // Idle after switching tabs, so the home fragment is attached before the lookup below.
        Screens.idle();
        // The fragment lookup from SearchTest throws if the home fragment is not present.
        SearchTest.fragment(main, HomeScrollFragment.class).getView().findViewById(R.id.title_left_layout).performClick();
        Activity capture = Screens.start(Session.expectNext(main, CaptureActivity.class));
        ((EditText) capture.findViewById(R.id.capture_input)).setText(kind.isEmpty() ? code : PREFIX + kind + code);
        capture.findViewById(R.id.capture_confirm).performClick();
        Screens.idle();
        // Gives the intent that the capture screen started, or nothing if it started none, and
        // leaves it to the caller whether to start it.
        return Screens.next(capture);
    }
}
