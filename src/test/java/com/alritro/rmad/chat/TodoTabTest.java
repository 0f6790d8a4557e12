package com.alritro.rmad.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 6 of the chat, the To-Do tab of a conversation (BinderFragment's tab bar, TodoFragment with
 * its new to-do panel and list): a to-do is made, the other member sees it, it opens in the to-do
 * detail, and a comment written there reaches the other member.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTabTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** The list of the To-Do tab (the to-do detail's comments are a list too). */
    private static ListView todoList(ChatDetailsActivity chat) {
        return (ListView) chat.findViewById(R.id.todo_container).findViewById(android.R.id.list);
    }

    private static boolean listShows(ChatDetailsActivity chat, String text) {
        ListView list = todoList(chat);
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aToDoMadeInTheTabReachesTheOtherMemberOpensAndTakesAComment() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());

        final ChatDetailsActivity chat = ConversationTest.open(main, board);
        chat.findViewById(R.id.btn_todo).performClick();
        Screens.idle();

        EditText title = (EditText) chat.findViewById(R.id.et_todo_title);
        title.setText("book the room");
        chat.findViewById(R.id.btn_add_todo).performClick();

        assertTrue("lisi has the to-do", Screens.waitFor(() -> lisi.todoNames(board).contains("book the room")));
        assertTrue("the tab lists it", Screens.waitFor(() -> listShows(chat, "book the room")));

        ListView list = todoList(chat);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.idle();
        View details = chat.findViewById(R.id.todo_details);
        assertTrue("the to-do detail opens", details.getVisibility() == View.VISIBLE);
        assertTrue(Screens.waitFor(() -> Screens.describe(chat).contains("book the room")));

        ((EditText) details.findViewById(R.id.edt_send_comment)).setText("the small one");
        details.findViewById(R.id.btn_send).performClick();
        assertTrue("lisi has the comment", Screens.waitFor(() -> lisi.todoComments(board).contains("the small one")));
        // the conversation tells of the to-do and its comment as to-do feeds, not as folders
        chat.findViewById(R.id.btn_chat).performClick();
        Screens.idle();
        assertFalse(ConversationTest.shows(chat, "a folder"));
        assertTrue("the to-do's line", Screens.waitFor(() -> ConversationTest.lists(chat, "Created this To-Do")));
    }

    /** An empty title adds nothing. */
    @Test
    public void anEmptyTitleIsNotAdded() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        chat.findViewById(R.id.btn_todo).performClick();
        Screens.idle();

        ((EditText) chat.findViewById(R.id.et_todo_title)).setText("   ");
        chat.findViewById(R.id.btn_add_todo).performClick();
        Screens.waitFor(() -> !lisi.todoNames(board).isEmpty());
        assertFalse(lisi.todoNames(board).contains(""));
        assertTrue(lisi.todoNames(board).isEmpty());
    }
}
