/*
 * Forwards a peer's text message from the conversation into a group through the binder chooser,
 * then checks through the stub server whether the group received it. chooser opens the
 * conversation, waits for the message, takes Forward from its menu and returns the
 * ForwardBinderFragment of the screen that starts. rowOf finds the group's row in it, and forward
 * clicks that row. Two tests use them: one where the user can post in the group and one where the
 * user only views it.
 */
package com.alritro.rmad.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Forwarding: a message's Forward entry (ChatFragment's long-press menu) opens
 * the binder chooser (ForwardBinderFragment); the picked group gets the message's text.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    /**
     * Set before each test; the peer signs in on it and reads the group's texts from it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** Lisi's message in the conversation, its Forward: the binder chooser that opens. */
    static ForwardBinderFragment chooser(MainActivity main, String board) throws Exception {
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        // The message must be on screen before its menu can be opened.
        assertTrue(Screens.waitFor(() -> ConversationTest.shows(chat, "the room is booked")));
        ConversationTest.messageMenu(chat, "the room is booked", chat.getString(R.string.Forward));

        Intent[] chooser = new Intent[1];
        // Takes the first activity the chat starts after Forward, with no filtering on its
        // component.
        assertTrue("the binder chooser opens", Screens.waitFor(() -> (chooser[0] = Screens.next(chat)) != null));
        FragmentActivity stack = Screens.start(chooser[0]);
        ForwardBinderFragment binders = null;
        // If more than one ForwardBinderFragment is present, the last one listed wins.
        for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForwardBinderFragment) {
                binders = (ForwardBinderFragment) f;
            }
        }
        assertNotNull(binders);
        return binders;
    }

    /** The chooser's row of the group, once it is offered. */
    static int rowOf(ForwardBinderFragment list, String group) {
        // A one-slot array so the lambda can report the row; the last matching row is kept.
        int[] at = {-1};
        assertTrue("the group is offered", Screens.waitFor(() -> {
            ListAdapter a = list.getListAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                Object item = a.getItem(i);
                if (item instanceof UserBinder && group.equals(((UserBinder) item).getBinderId())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        // Only reached once the assert has passed, so the value is a real row, never -1.
        return at[0];
    }

    /** Forwards lisi's message in the conversation to the group as the user does; the chooser's screen. */
    private static FragmentActivity forward(MainActivity main, String board, String group) throws Exception {
        ForwardBinderFragment list = chooser(main, board);
        int at = rowOf(list, group);
        ListView lv = list.getListView();
        // The child at the row's index is clicked, with the position used as the id too.
        lv.performItemClick(lv.getChildAt(at), at, at);
        Screens.idle();
        // The chooser's host activity, returned so callers can check whether it finishes.
        return list.getActivity();
    }

    @Test
    public void aMessageIsForwardedToAGroup() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        // The user is put in the group so the chooser offers it.
        final String group = lisi.createGroup("项目组", Session.user());
        lisi.sendText(board, "the room is booked");

        FragmentActivity stack = forward(main, board, group);
        // Checked from the peer's side: the group's texts include the forwarded one.
        assertTrue("the group gets the text", Screens.waitFor(() -> lisi.texts(group).contains("the room is booked")));
        // Read after the text arrives; the chooser finishing marks the forward as taken.
        assertTrue("the chooser closes", stack.isFinishing());
    }

    /** A binder where the user only views is offered but takes nothing: the chooser stays open. */
    @Test
    public void aGroupWhereIOnlyViewTakesNoForward() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        // A view-only group: it must still appear in the chooser, since rowOf asserts that it is
        // offered.
        final String group = lisi.createViewOnlyGroup("公告", Session.user());
        lisi.sendText(board, "the room is booked");

        FragmentActivity stack = forward(main, board, group);
        // Checked right after the click and idle: the chooser is not finishing.
        assertFalse("the chooser stays", stack.isFinishing());
        // Also checked at once, without waiting on the stub.
        assertFalse("the group gets nothing", lisi.texts(group).contains("the room is booked"));
    }
}
