/*
 * Checks a chat's row in the message centre. A peer signs in on the stub server, starts a
 * conversation with the test user and sends a text; the row is then pinned, unpinned and marked
 * read through its swipe menu. The static helpers look the row up by the chat's board id on every
 * call, so they follow the list as it reloads, and action() builds a fresh row view to reach the
 * menu's buttons.
 */
package com.alritro.rmad.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatSession;
import com.obvivex.betalksdk.chat.model.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Chats in the message centre's list, pinned and marked read by the swipe menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreChatsTest {

    /** The position of the chat's row in the list, or -1. */
    static int row(ListView list, String boardId) {
        // A linear scan over the adapter; rows that are not MessageItems tagged with a Chat, such
        // as notices, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MessageItem && ((MessageItem) o).getTag() instanceof Chat
                    && boardId.equals(((Chat) ((MessageItem) o).getTag()).getId())) {
                return i;
            }
        }
        return -1;
    }

    static MessageItem item(ListView list, String boardId) {
        int i = row(list, boardId);
        // Looked up again on each call, so a waitFor condition sees the item from the latest
        // reload.
        return i < 0 ? null : (MessageItem) list.getAdapter().getItem(i);
    }

    /** The swipe menu's action of the chat's row. */
    static View action(ListView list, String boardId, int id) {
        // getView with no view to reuse builds a new row, so its buttons reflect the item's
        // current state; the chat is expected to be listed.
        return list.getAdapter().getView(row(list, boardId), null, list).findViewById(id);
    }

    @Test
    public void aChatIsListedPinnedAndMarkedRead() throws Exception {
        StubServer server = StubServer.reset();
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The board id returned here is the key that every helper below matches against.
        String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "明天开会");
        // The chat rows live on the main_meeting tab's list.
        main.findViewById(R.id.main_meeting).performClick();
        Screens.idle();
        ListView list = (ListView) main.findViewById(R.id.msg_list);
        assertTrue(Screens.waitFor(() -> item(list, board) != null && item(list, board).hasUnread()));
        // Pin from the swipe menu: the row comes back from the chat server pinned, then unpinned.
        action(list, board, R.id.message_action_top).performClick();
        // A non-zero top time marks the row as pinned; the button's text then reads as the cancel
        // action.
        assertTrue(Screens.waitFor(() -> item(list, board) != null && item(list, board).getTopTime() != 0));
        assertEquals(main.getString(R.string.message_action_cancel_top),
                ((TextView) action(list, board, R.id.message_action_top)).getText().toString());
        action(list, board, R.id.message_action_top).performClick();
        assertTrue(Screens.waitFor(() -> item(list, board) != null && item(list, board).getTopTime() == 0));

        // Offline, the menu's actions only tell so.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that connectivity can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        action(list, board, R.id.message_action_read).performClick();
        Screens.idle();
        // Checked right after idle without waiting, since nothing should change while offline.
        assertTrue(item(list, board).hasUnread());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);

        // Mark read: the row loses its unread count and the menu its read action.
        action(list, board, R.id.message_action_read).performClick();
        assertTrue(Screens.waitFor(() -> item(list, board) != null && !item(list, board).hasUnread()));
        // A new row view is built, so GONE shows that the menu dropped its read action for a row
        // with nothing unread.
        assertEquals(View.GONE, action(list, board, R.id.message_action_read).getVisibility());
    }
}
