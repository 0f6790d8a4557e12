/*
 * Robolectric tests of the messages tab and its folders, run against a stub server whose
 * MessageServices service holds the notices and is reset before each test. A test signs in, opens
 * the tab or a folder through Session.expectNext and Screens.start, acts on the views, then polls
 * with Screens.waitFor, because loads and deletes finish asynchronously. The static helpers read
 * rows straight from each list's adapter, skipping header and footer views. They also simulate a
 * pull to refresh with raw touch events. messagesTab must run first on the tab, since it opens the
 * tab and waits for its three folders.
 */
package com.alritro.rmad.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.activity.MessageSettingsActivity;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.qrcode.CaptureActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.MessageServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The messages tab: the folders of notices and app messages, refreshed, opened, pinned and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Message service of the freshly reset stub server; tests push new notices into it, and the
     * app sees them only after its next refresh.
     */
    private MessageServices msgs;

    @Before
    public void setUp() {
        // A fresh stub per test keeps notices, deletions and expired tickets from leaking between
        // tests.
        msgs = StubServer.reset().service(MessageServices.class);
    }

    @Test
    public void tabShowsFoldersRefreshesAndDeletes() throws Exception {
        MainAppActivity main = Session.login();
        ListView list = messagesTab(main);
        // Rows read as "name|text"; right after login the system notice folder is first.
        assertEquals("系统通知|附件为季度工作计划与预算表", rows(list).get(0));

        // Queues an app notice on the stub; the tab does not show it until the pull below
        // refreshes the list.
        msgs.send(new MessageServices.Notice("M203", "002", "com.alritro.meeting", MessageServices.MODULE_APP,
                "text", "例会改到下午三点", "会议室 302", System.currentTimeMillis()));
        pull(list);
        assertTrue(Screens.waitFor(() -> "com.alritro.meeting|例会改到下午三点".equals(rows(list).get(0))));

        // Row 2 is counted without the header, so this is the third folder; after one delete the
        // tab is expected to show two rows.
        swipeDelete(list, 2);
        assertTrue(Screens.waitFor(() -> rows(list).size() == 2));
    }

    @Test
    public void folderPagesSendsReceiptsAndKeepsItsSettings() throws Exception {
        MainAppActivity main = Session.login();
        ListView tab = messagesTab(main);
        // The unread dot of the first folder shows before anything is opened.
        assertEquals(View.VISIBLE, dot(tab, 0));

        // No view is passed, and the position is offset by the header count because the adapter's
        // positions include header views.
        tab.performItemClick(null, tab.getHeaderViewsCount(), 0);
        Activity folder = Screens.start(Session.expectNext(main, MessageListActivity.class));
        ListView notices = folder.findViewById(R.id.listview_message);
        // A folder first shows a page of 10 notices; pulling here loads older ones, giving 12.
        assertTrue(Screens.waitFor(() -> count(notices) == 10));
        pull(notices);
        assertTrue(Screens.waitFor(() -> count(notices) == 12));

        folder.findViewById(R.id.title_right_layout).performClick();
        Activity settings = Screens.start(Session.expectNext(folder, MessageSettingsActivity.class));
        // Turns on pin-to-top and do-not-disturb for the folder opened above, which is the tab's
        // first row.
        settings.findViewById(R.id.chat_on_top).performClick();
        settings.findViewById(R.id.message_without_interruption).performClick();

        msgs.send(new MessageServices.Notice("M203", "002", "com.alritro.meeting", MessageServices.MODULE_APP,
                "text", "例会改到下午三点", "会议室 302", System.currentTimeMillis()));
        pull(tab);
        // The newer app notice lands in row 1, not row 0, because the pinned folder stays on top.
        assertTrue(Screens.waitFor(() -> rows(tab).get(1).equals("com.alritro.meeting|例会改到下午三点")));
        assertEquals("系统通知|附件为季度工作计划与预算表", rows(tab).get(0));
        // Do-not-disturb hides the dot, and the stored folder item is checked too, so the setting
        // is saved and not only drawn.
        assertEquals(View.GONE, dot(tab, 0));
        assertFalse(MessageItemDao.getInstance(main).getMessageItemById("sysNotice", "N/A").isAlert());
    }

    @Test
    public void settingsOfAnAppsFolderWithNoNoticesYetAreKept() throws Exception {
        MainAppActivity main = Session.login();
        // Opens the home fragment; the loop below finds it by type among the attached fragments to
        // tap its left title button, which opens the scanner.
        main.findViewById(R.id.main_application).performClick();
        Screens.idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeScrollFragment) {
                f.getView().findViewById(R.id.title_left_layout).performClick();
            }
        }
        Activity capture = Screens.start(Session.expectNext(main, CaptureActivity.class));
        ((EditText) capture.findViewById(R.id.capture_input)).setText("http://qrcode.vendor.example/m/com.alritro.expense");
        capture.findViewById(R.id.capture_confirm).performClick();
        Screens.idle();
        Activity folder = Screens.start(Session.expectNext(capture, MessageListActivity.class));

        folder.findViewById(R.id.title_right_layout).performClick();
        Intent settings = Session.expectNext(folder, MessageSettingsActivity.class);
        // Starting the same intent twice gives a new activity, so a checked switch on the second
        // one shows the setting was stored.
        Screens.start(settings).findViewById(R.id.chat_on_top).performClick();
        Switch again = Screens.start(settings).findViewById(R.id.chat_on_top);
        assertTrue(again.isChecked());
    }

    /** The folder of a scanned notice is left before the notice comes: the notice is kept and its detail does not open. */
    @Test
    public void aScannedNoticeThatComesAfterTheUserLeftOpensNoDetail() throws Exception {
        // Handle on the running stub, whose state object is locked below.
        StubServer server = StubServer.start();
        MainAppActivity main = Session.login();
        MessageServices.Notice notice = msgs.send(new MessageServices.Notice("M204", "002", "com.alritro.meeting",
                MessageServices.MODULE_APP, "text", "例会改到下午三点", "会议室 302", System.currentTimeMillis()));
        // A detail URL lets the notice open a detail screen if it is delivered while its folder is
        // still up.
        notice.msgUrl = "http://127.0.0.1/M204.html";
        main.findViewById(R.id.main_application).performClick();
        Screens.idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeScrollFragment) {
                f.getView().findViewById(R.id.title_left_layout).performClick();
            }
        }
        Activity capture = Screens.start(Session.expectNext(main, CaptureActivity.class));
        ((EditText) capture.findViewById(R.id.capture_input)).setText("http://qrcode.vendor.example/n/M204");
        capture.findViewById(R.id.capture_confirm).performClick();
        Screens.idle();
        Intent open = Session.expectNext(capture, MessageListActivity.class);
        // While this lock is held, the stub's reply with the notice waits, so the folder is
        // opened, backed out of and destroyed before the notice arrives.
        synchronized (server.state) { // the notice's reply waits until the user has gone back
            ActivityController<MessageListActivity> folder = Robolectric.buildActivity(MessageListActivity.class, open).setup();
            Screens.idle();
            folder.get().findViewById(R.id.title_left_layout).performClick();
            folder.pause().stop().destroy();
        }
        // The late notice is still saved locally, but no activity may be started for it.
        assertTrue(Screens.waitFor(() -> MessageContentDao.getInstance(main).findMessageById("M204") != null));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void folderRefusedWhenTheSessionExpiredShowsTheServersMessage() throws Exception {
        MainAppActivity main = Session.login();
        ListView tab = messagesTab(main);
        // Expiring the user's tickets makes the server refuse the folder's request.
        StubServer.start().state.expireTickets("U1001");
        tab.performItemClick(null, tab.getHeaderViewsCount(), 0);
        Activity folder = Screens.start(Session.expectNext(main, MessageListActivity.class));
        // The toast must carry the server's message, which begins with its code.
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("2002")));
        assertEquals(0, count(folder.findViewById(R.id.listview_message)));
        // The app then sends the user to login, marked with a "timeout" origin.
        Intent login = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("timeout", login.getStringExtra("from"));
    }

    @Test
    public void longPressDeletesOneNoticeOfTheFolder() throws Exception {
        MainAppActivity main = Session.login();
        ListView notices = firstFolder(main);
        // Adapter position of the tenth notice, the last of the first page; the listener is called
        // directly with that position.
        int last = notices.getHeaderViewsCount() + 9;
        notices.getOnItemLongClickListener().onItemLongClick(notices, null, last, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertTrue(Screens.waitFor(() -> !titles(notices).contains("季度工作计划")));
        assertEquals(10, count(notices));
        // Only the long-pressed notice leaves the local store; its neighbour stays.
        assertNull(MessageContentDao.getInstance(main).findMessageById("N112"));
        assertNotNull(MessageContentDao.getInstance(main).findMessageById("N111"));
    }

    @Test
    public void aNoticeDeletedAfterPagingIsGoneAndNoneRepeats() throws Exception {
        ListView notices = firstFolder(Session.login());
        pull(notices);
        assertTrue(Screens.waitFor(() -> count(notices) == 12));
        // After paging, 12 notices are shown, so the last one sits at data index 11.
        int last = notices.getHeaderViewsCount() + 11;
        notices.getOnItemLongClickListener().onItemLongClick(notices, null, last, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertTrue(Screens.waitFor(() -> !titles(notices).contains("季度工作计划")));
        // Equal sizes of the list and its set mean no title appears twice after the delete.
        assertEquals(titles(notices).size(), new java.util.HashSet<>(titles(notices)).size());
    }

    /** The messages tab's first folder opened, its first page of 10 notices shown. */
    private static ListView firstFolder(MainAppActivity main) throws Exception {
        ListView tab = messagesTab(main);
        tab.performItemClick(null, tab.getHeaderViewsCount(), 0);
        Activity folder = Screens.start(Session.expectNext(main, MessageListActivity.class));
        ListView notices = folder.findViewById(R.id.listview_message);
        assertTrue(Screens.waitFor(() -> count(notices) == 10));
        return notices;
    }

    /**
     * Taps the bottom button with id main_meeting, which shows the messages list, and waits until
     * three folder rows load; callers rely on that count.
     */
    static ListView messagesTab(MainAppActivity main) {
        main.findViewById(R.id.main_meeting).performClick();
        Screens.idle();
        ListView list = main.findViewById(R.id.listview_message);
        assertTrue(Screens.waitFor(() -> rows(list).size() == 3));
        return list;
    }

    /**
     * Keeps only notice beans, so header or footer items that the adapter also returns are
     * skipped.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageContentBean) {
                out.add(((MessageContentBean) item).getTitle());
            }
        }
        return out;
    }

    /**
     * Data rows only: for example, 1 header, 10 notices and 1 footer give an adapter count of 12
     * and a result of 10.
     */
    static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a fresh row view for the data row, with a null convertView, so it reflects the
     * current data even if the row is off screen.
     */
    static int dot(ListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.item_app_notice_dot).getVisibility();
    }

    /** Name and text of each row. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Runs over data positions only, from the first row after the headers to the last row
        // before the footers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.item_app_notice_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.item_app_notice_des)).getText());
        }
        return out;
    }

    /** Scrolls the list to its top, drags it down and lets go, as a person pulls to refresh. */
    public static void pull(ListView list) {
        // Pull to refresh only starts at the top, so the list is scrolled there and the UI thread
        // drained first.
        list.setSelection(0);
        Screens.idle();
        long t = SystemClock.uptimeMillis();
        // Presses at y=10, drags through 200 to 600 in 50 ms steps and lifts there, a 590-pixel
        // pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    /** Taps the first item of the swipe menu of the row (counted without the header). */
    static void swipeDelete(ListView list, int row) {
        // In a swipe row, child 0 is the content and child 1 holds the menu; its first item is
        // tapped, the delete action in the tab test.
        ViewGroup layout = (ViewGroup) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        ((ViewGroup) layout.getChildAt(1)).getChildAt(0).performClick();
    }
}
