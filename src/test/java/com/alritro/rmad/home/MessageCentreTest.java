/*
 * Checks the message centre list of the main screen and MessageActivity, which a notice group
 * opens. rows(), topics() and notices() flatten the list adapter into strings for comparison. Each
 * test signs in, waits for the expected group rows, clicks a row's content view to capture the
 * MessageActivity intent, and starts that screen itself. The tests cover opening and deleting
 * groups, each notice detail, a delete confirmed after the list reloads, and a notice whose reply
 * arrives after its screen is gone; new notices go through the MessageServices stub of the server
 * reset in setUp.
 */
package com.alritro.rmad.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.message.activity.MessageActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatSession;
import com.obvivex.betalksdk.chat.model.Chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.MessageServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The message centre (MessageFragment) of the newer main screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private MessageServices msgs;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
        // Kept for the tests that push new notices while a screen is open.
        msgs = server.service(MessageServices.class);
    }

    /** Topic|module|type|unread of each row of the merged list. */
    static List<String> rows(ListView list) {
        // Each MessageItem becomes topic|module|type|unread: topic N/A, module sysNotice, type t
        // and 3 unread give "N/A|sysNotice|t|3". Any other row is kept as String.valueOf, so a
        // null item reads "null".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MessageItem) {
                MessageItem m = (MessageItem) o;
                out.add(m.getTopic() + "|" + m.getModule() + "|" + m.getType() + "|" + m.getUnreadNum());
            } else {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    /** Topic/module of each row. */
    static List<String> topics(ListView list) {
        List<String> out = new ArrayList<>();
        for (String r : rows(list)) {
            // Cuts at the second '|': in "N/A|sysNotice|t|3" the first is at 3 and the second at
            // 13, giving "N/A|sysNotice". A row with fewer than two '|' makes indexOf return -1,
            // and substring then throws.
            out.add(r.substring(0, r.indexOf('|', r.indexOf('|') + 1)));
        }
        return out;
    }

    /** Topic/module of each notice row (the chats' rows, zhaoliu's, left out). */
    static List<String> notices(ListView list) {
        List<String> out = new ArrayList<>();
        List<String> topics = topics(list);
        // topics and the adapter are walked by the same index; this holds only while the list does
        // not reload between the two reads.
        for (int i = 0; i < topics.size(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Chat rows carry a Chat tag; every other row counts as a notice.
            if (!(o instanceof MessageItem && ((MessageItem) o).getTag() instanceof Chat)) {
                out.add(topics.get(i));
            }
        }
        return out;
    }

    @Test
    public void listsNoticesOpensOneAppsNoticesAndDeletesBySwipe() throws Exception {
        MainActivity main = ChatSession.signIn();
        ListView list = (ListView) main.findViewById(R.id.msg_list);
        // The system notices and the folded app messages in one list.
        assertTrue(Screens.waitFor(() -> topics(list).contains("N/A|sysNotice")
                && topics(list).contains("default|default")));

        // One app's notices open in MessageActivity, whose list shows them.
        int app = topics(list).indexOf("default|default");
        // The content view sits inside a freshly built row, so its click handler acts on the row's
        // current item.
        list.getAdapter().getView(app, null, list).findViewById(R.id.message_item_content).performClick();
        // The group reaches MessageActivity as topic and module extras.
        Intent open = Session.expectNext(main, MessageActivity.class);
        assertEquals("default", open.getStringExtra("topic"));
        assertEquals("default", open.getStringExtra("module"));
        MessageActivity notices = Screens.start(open);
        ListView appList = (ListView) notices.findViewById(R.id.msg_list_view);
        // The default group holds two notices; the wait covers the adapter being set as well as
        // filled.
        assertTrue(Screens.waitFor(() -> appList.getAdapter() != null && appList.getAdapter().getCount() == 2));

        // Swipe menu: delete the system notices.
        int sys = topics(list).indexOf("N/A|sysNotice");
        View row = list.getAdapter().getView(sys, null, list);
        row.findViewById(R.id.message_action_delete).performClick();
        // After the delete, only the default group is left among the notice rows, with chat rows
        // aside.
        assertTrue(Screens.waitFor(() -> notices(list).equals(java.util.Collections.singletonList("default|default"))));
    }

    /** Taps the notice in the notices screen's list: what its detail shows; back goes to the list. */
    private static String detail(MessageActivity notices, ListView items, String title) {
        // Items are matched by title; each item is cast to MessageContentBean, so the list must
        // hold only those.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MessageContentBean) items.getAdapter().getItem(i)).getTitle())) {
                // A null view is enough, since the click goes straight to the list's item
                // listener.
                items.performItemClick(null, i, 0);
                Screens.idle();
                // The detail is captured as the screen's described lines before back returns to
                // the list, so the next call finds the list again.
                String shown = String.join("\n", Screens.describe(notices));
                notices.onBackPressed();
                Screens.idle();
                return shown;
            }
        }
        // Reached only when no item has the title.
        throw new AssertionError("no notice " + title);
    }

    @Test
    public void opensEachKindOfSystemNoticeInItsDetail() throws Exception {
        MainActivity main = ChatSession.signIn();
        ListView list = (ListView) main.findViewById(R.id.msg_list);
        assertTrue(Screens.waitFor(() -> topics(list).contains("N/A|sysNotice")));
        list.getAdapter().getView(topics(list).indexOf("N/A|sysNotice"), null, list)
                .findViewById(R.id.message_item_content).performClick();
        MessageActivity notices = Screens.start(Session.expectNext(main, MessageActivity.class));
        ListView items = (ListView) notices.findViewById(R.id.msg_list_view);
        // The system group holds twelve notices.
        assertTrue(Screens.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 12));

        // Each call opens one notice and checks what its detail shows: body text, a title, a play
        // control for media, and two attachment file names.
        assertTrue(detail(notices, items, "消防演练通知").contains("消防演练通知，详见正文。"));
        assertTrue(detail(notices, items, "新办公区照片").contains("新办公区照片"));
        String media = detail(notices, items, "总经理新年致辞");
        assertTrue(media.contains("总经理新年致辞") && media.contains("[ ] 播放"));
        String files = detail(notices, items, "季度工作计划");
        assertTrue(files.contains("季度工作计划.docx") && files.contains("预算表.pdf"));
    }

    /** A notice that arrives while the delete dialog is open reloads the list; the long-pressed notice is deleted. */
    @Test
    public void aNoticeLongPressedBeforeTheListReloadsIsTheOneDeleted() throws Exception {
        MainActivity main = ChatSession.signIn();
        ListView list = (ListView) main.findViewById(R.id.msg_list);
        assertTrue(Screens.waitFor(() -> topics(list).contains("N/A|sysNotice")));
        list.getAdapter().getView(topics(list).indexOf("N/A|sysNotice"), null, list)
                .findViewById(R.id.message_item_content).performClick();
        MessageActivity notices = Screens.start(Session.expectNext(main, MessageActivity.class));
        ListView items = (ListView) notices.findViewById(R.id.msg_list_view);
        assertTrue(Screens.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 12));
        // Ids are captured by position before the reload: the long-pressed notice and the one
        // above it.
        String pressed = ((MessageContentBean) items.getAdapter().getItem(5)).getId();
        String above = ((MessageContentBean) items.getAdapter().getItem(4)).getId();
        // The long-click listener is called directly for position 5, as a long press would call
        // it, with a null view.
        items.getOnItemLongClickListener().onItemLongClick(items, null, 5, 0);
        // The confirm dialog stays open while the new notice arrives.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        msgs.send(new MessageServices.Notice("N120", "002", MessageServices.TOPIC_SYS, MessageServices.MODULE_SYS,
                "text", "午休时间调整", "午休改为十二点开始", System.currentTimeMillis()));
        // The broadcast tells the open notices screen to reload its group, so a thirteenth notice
        // appears under the dialog.
        notices.sendBroadcast(new Intent(MainActivity.HANDLE_DOT).putExtra("topic", "N/A").putExtra("module", "sysNotice"));
        assertTrue(Screens.waitFor(() -> items.getAdapter().getCount() == 13));
        // Confirming after the reload must delete the notice captured as pressed, not whatever now
        // sits at position 5; the one above must be kept.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> items.getAdapter().getCount() == 12));
        assertNull(MessageContentDao.getInstance(main).findMessageById(pressed));
        assertNotNull(MessageContentDao.getInstance(main).findMessageById(above));
    }

    /** The notices screen opened for one notice is left before that notice comes: it is kept, unread, and nothing opens. */
    @Test
    public void aNoticeThatComesAfterTheUserLeftIsKeptAndOpensNothing() throws Exception {
        MainAppActivity main = Session.login();
        msgs.send(new MessageServices.Notice("N121", "002", MessageServices.TOPIC_SYS, MessageServices.MODULE_SYS,
                "text", "午休时间调整", "午休改为十二点开始", System.currentTimeMillis()));
        // Only the id is set: the screen opens for this one notice and waits on the server's reply
        // for the rest.
        MessageContentBean pushed = new MessageContentBean();
        pushed.setId("N121");
        Intent open = new Intent(main, MessageActivity.class).putExtra("topic", "N/A").putExtra("module", "sysNotice")
                .putExtra(MessageActivity.EXTRA_MESSAGE, pushed);
        synchronized (server.state) { // the notice's reply waits until the user has gone back
            // setup, back and destroy all run while the lock is held, so the screen is gone before
            // its request can be answered.
            ActivityController<MessageActivity> notices = Robolectric.buildActivity(MessageActivity.class, open).setup();
            Screens.idle();
            notices.get().onBackPressed();
            notices.pause().stop().destroy();
        }
        // Once the lock is released, the reply arrives and the notice is stored.
        assertTrue(Screens.waitFor(() -> MessageContentDao.getInstance(main).findMessageById("N121") != null));
        // An extra idle lets anything the late reply schedules run before the read flag is
        // checked.
        Screens.idle();
        // The notice stays unread because no screen showed it.
        assertFalse(MessageContentDao.getInstance(main).findMessageById("N121").isRead());
    }
}
