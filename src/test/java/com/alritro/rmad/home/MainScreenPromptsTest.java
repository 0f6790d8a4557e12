/*
 * Checks two prompts of the main screen after sign-in: the server's popup messages and the crash
 * prompt. The popup test queues two slides on the RestGateway stub and signs in. It reads the
 * shown messages from the pager adapter of the popup fragment, opens one slide's link, closes the
 * popup, and reopens from a notification to see which slide returns. The crash test stores a crash
 * flag before sign-in, finds the crash dialog among the shown dialogs, and follows its positive
 * button to the feedback screen.
 */
package com.alritro.rmad.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.alritro.nest.NSIMService;
import com.alritro.nest.home.activity.MainWebViewActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.restnetwork.model.PopupMessage;
import com.alritro.nest.setting.activity.SettingsFeedbackActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.RestGateway;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's popup messages and its prompt after a crash. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPromptsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test starts from the StubServer that reset() returns; the popups below are queued
        // on this instance's RestGateway service.
        server = StubServer.reset();
    }

    /**
     * Null until the main screen has added a fragment under this tag.
     */
    private static Fragment popup(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("POPUP_MESSAGE_TAG");
    }

    /** The messages the popup shows, once it is up. */
    private static java.util.List<String> shownPopups(MainActivity main) {
        // Waits for both the fragment and its view, since the pager is read from that view right
        // after.
        assertTrue(Screens.waitFor(() -> popup(main) != null && popup(main).getView() != null));
        // The adapter's message list is private, so it is read by reflection. The ids keep the
        // adapter's order, which callers compare against ordered lists.
        java.util.List<PopupMessage> shown = ReflectionHelpers.getField(
                ((ViewPager) popup(main).getView().findViewById(R.id.view_pager)).getAdapter(), "messageList");
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (PopupMessage m : shown) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void aPopupShownOnceOpensItsLinkAndStaysAwayAfterClosingOneShownAlwaysComesBack() throws Exception {
        String page = "http://127.0.0.1:" + StubServer.PORT + "/preview/news.html";
        // Both slides link to the same page; P1 carries "once" and P2 "always", the difference
        // that the reopening at the end checks.
        server.service(RestGateway.class).popups.add(new RestGateway.Slide("P1",
                server.files.put("popup.png", new byte[]{1, 2, 3}), "link", page, "once"));
        server.service(RestGateway.class).popups.add(new RestGateway.Slide("P2",
                server.files.put("popup2.png", new byte[]{4, 5, 6}), "link", page, "always"));
        MainActivity main = ChatSession.signIn();
        assertEquals(Arrays.asList("P1", "P2"), shownPopups(main));
        ViewPager pages = (ViewPager) popup(main).getView().findViewById(R.id.view_pager);
        // The page is found by the PopupMessage in its tag, not by index, because pager children
        // need not follow list order; break stops after one click.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if ("P1".equals(((PopupMessage) pages.getChildAt(i).getTag()).getId())) {
                pages.getChildAt(i).performClick();
                break;
            }
        }
        Intent link = Session.expectNext(main, MainWebViewActivity.class);
        assertEquals(page, link.getStringExtra("url"));

        // Closing must remove the fragment outright: after idle it can no longer be found by its
        // tag.
        popup(main).getView().findViewById(R.id.btn_close).performClick();
        Screens.idle();
        assertNull(popup(main));
        MainActivity again = ChatSession.openFromNotification(main);
        // Only P2 may come back, so a "once" slide that has been shown stays away after the popup
        // is closed.
        assertEquals(Arrays.asList("P2"), shownPopups(again));
    }

    @Test
    public void afterACrashThePromptLeadsToFeedbackOnce() throws Exception {
        // What a crashed run leaves behind.
        NSIMService.getInstance(RuntimeEnvironment.getApplication()).saveCrash(true);
        // The flag is stored before signIn, because signIn creates the main screen that shows the
        // prompt.
        MainActivity main = ChatSession.signIn();
        // A one-element array lets the lambda keep the dialog it found; if several dialogs match,
        // the last one in the shown list wins.
        AlertDialog[] crash = new AlertDialog[1];
        assertTrue(Screens.waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && main.getString(R.string.app_crash_dialog_message_text).equals(message((AlertDialog) d))) {
                    crash[0] = (AlertDialog) d;
                }
            }
            return crash[0] != null;
        }));
        // Accepting must open feedback with the crash extra set and clear the stored flag, so the
        // prompt comes only once.
        crash[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent feedback = Session.expectNext(main, SettingsFeedbackActivity.class);
        assertTrue(feedback.getBooleanExtra(SettingsFeedbackActivity.EXTRA_HAS_CRASH, false));
        assertFalse(NSIMService.getInstance(main).hasCrash());
    }

    /**
     * Returns null when the dialog has no message view, which the caller's equals() treats as no
     * match.
     */
    private static String message(AlertDialog d) {
        android.widget.TextView m = (android.widget.TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
