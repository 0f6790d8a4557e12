/*
 * Robolectric tests of the Mine tab on the logged-in main screen against the stub server: the
 * profile, the unread mail count, the three document-library buttons, logout, the cloud disk page
 * and the mail row. Each test starts from the server reset in setUp. It seeds mail or expires
 * tickets through MineServices or the server state, then drives the UI through mineTab and the
 * Screens and Session helpers. Mail count and mail details arrive asynchronously, so the checks
 * poll with Screens.waitFor.
 */
package com.alritro.rmad.mine;

import android.content.Intent;
import android.widget.TextView;

import com.alritro.nest.NSIMService;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.document.activity.PublicDocumentActivity;
import com.alritro.nest.document.activity.ShareDocumentActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.mine.WebCommonActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MineServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Mine tab: my profile, the unread mail count, the document libraries, and log out. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Reset before each test; the tests read its state and reach MineServices through it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** The logged-in main screen with the Mine tab shown. */
    static MainAppActivity mineTab() throws Exception {
        MainAppActivity main = Session.login();
        // Clicking the tab button and idling the looper lets the tab start its loads;
        // PersonalInfoTest reuses this helper.
        main.findViewById(R.id.main_mine).performClick();
        Screens.idle();
        return main;
    }

    @Test
    public void showsProfileMailCountLibrariesAndLogsOut() throws Exception {
        server.service(MineServices.class).deliverMail("U1001", "周会通知");
        server.service(MineServices.class).deliverMail("U1001", "报销审批");
        MainAppActivity main = mineTab();
        TextView count = (TextView) main.findViewById(R.id.id_tv_unread_count);
        // The two mails delivered before login show as "(2)" once the tab's request returns.
        assertTrue(Screens.waitFor(() -> "(2)".equals(count.getText().toString())));
        assertEquals("张三", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("软件工程师", ((TextView) main.findViewById(R.id.user_job)).getText().toString());

        main.findViewById(R.id.radio_button_document_personal).performClick();
        Session.expectNext(main, PersonalDocumentActivity.class);
        main.findViewById(R.id.radio_button_document_public).performClick();
        Session.expectNext(main, PublicDocumentActivity.class);
        main.findViewById(R.id.radio_button_document_share).performClick();
        Session.expectNext(main, ShareDocumentActivity.class);

        // The ticket is read before logout so the test can check afterwards that the server
        // dropped it and that the local nid is empty.
        String ticket = NSIMService.getInstance(main).getSSoTicket();
        main.findViewById(R.id.button_logout).performClick();
        // Logout asks for confirmation first; the confirm button of the latest dialog carries it
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        Session.expectNext(main, LoginActivity.class);
        assertFalse(server.state.tickets.containsKey(ticket));
        assertTrue(NSIMService.getInstance(main).getNid().isEmpty());
    }

    @Test
    public void cloudDiskOpensOnThisMachineSignedInWithTheTicket() throws Exception {
        MainAppActivity main = mineTab();
        main.findViewById(R.id.id_ll_disk).performClick();
        String url = Session.expectNext(main, WebCommonActivity.class).getStringExtra("url");
        // Screens.page fetches the URL handed to the web screen. The page must contain the
        // logged-in user's name, which shows that the URL signs in with the session's ticket.
        String page = Screens.page(url);
        assertTrue(url, page != null && page.contains("张三"));
    }

    @Test
    public void mailRowOpensTheMailboxOnlyOnceTheServerGaveItsAddress() throws Exception {
        MainAppActivity main = Session.login();
        // Expiring the user's tickets after login makes the tab's mail request fail. The screen
        // then shows its failure toast and never receives the mailbox address.
        server.state.expireTickets("U1001");
        main.findViewById(R.id.main_mine).performClick();
        assertTrue(Screens.waitFor(() -> "获取邮件信息失败".equals(ShadowToast.getTextOfLatestToast())));
        main.findViewById(R.id.id_ll_email).performClick();
        assertEquals("获取邮件信息失败", ShadowToast.getTextOfLatestToast());
        // Drains every intent started so far; none may target the web screen.
        for (Intent next; (next = Screens.next(main)) != null; ) {
            assertFalse(WebCommonActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void theMailRowOpensTheMailboxAndTheCountGoesOnceTheMailIsRead() throws Exception {
        server.service(MineServices.class).deliverMail("U1001", "周会通知");
        MainAppActivity main = mineTab();
        TextView count = (TextView) main.findViewById(R.id.id_tv_unread_count);
        assertTrue(Screens.waitFor(() -> "(1)".equals(count.getText().toString())));
        // the row opens the mailbox once the mail info has come, as a person taps again until it does
        Intent[] mail = new Intent[1];
        // The row does nothing until the mail info has arrived, so each poll taps again and stops
        // as soon as an intent is started.
        assertTrue(Screens.waitFor(() -> {
            main.findViewById(R.id.id_ll_email).performClick();
            return (mail[0] = Screens.next(main)) != null;
        }));
        assertEquals(WebCommonActivity.class.getName(), mail[0].getComponent().getClassName());
        assertTrue(mail[0].getStringExtra("url").endsWith("/webmail/inbox?uid=U1001"));

        // the mail read in the mailbox, back to the main screen: no count
        server.service(MineServices.class).readMail("U1001");
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // A pause and resume through the instrumentation makes the screen reload the count. Empty
        // text means no unread mail.
        phone.callActivityOnPause(main);
        phone.callActivityOnResume(main);
        assertTrue(Screens.waitFor(() -> "".equals(count.getText().toString())));
    }
}
