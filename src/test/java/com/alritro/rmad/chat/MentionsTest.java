/*
 * These tests drive the app in Robolectric against a stub server that is reset before each test. A
 * peer signed in as "lisi" creates a group with the signed-in user and "wangwu" and sends
 * messages. The tests then open the user's mentions through the chat search and check what is
 * listed, where a tap leads and what the long-press menu removes. A second direction types "@" in
 * the chat input, narrows the picker's offer, commits it and checks that the peer's own mentions
 * receive the sent text.
 */
package com.alritro.rmad.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.ChatSearchActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Mentions: a message that mentions the user ("@" and the user's name, as the chat input's member
 * picker writes it) is listed in the user's mentions, which the program opens from the search's Mentions shortcut
 * (EmbedMentionsFragment); a tap opens its conversation at that message. A mention picked in the chat input reaches
 * the mentioned member's mentions.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionsTest {

    /**
     * Set again in setUp before each test and passed to ChatPeer.signIn, so the peer and the app
     * talk to the same stub.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Resetting before each test keeps groups, messages and mentions made by an earlier test
        // out of the next one.
        server = StubServer.reset();
    }

    /** The list of the mentions (rows grouped by day) in the view tree, once it holds a row. */
    private static ExpandableListView mentions(View root) {
        // A list counts only once its adapter reports a group. Waiting for a non-null result
        // therefore also waits for the mentions to load, and an empty list or one with no adapter
        // falls through to its children.
        if (root instanceof ExpandableListView && ((ExpandableListView) root).getExpandableListAdapter() != null
                && ((ExpandableListView) root).getExpandableListAdapter().getGroupCount() > 0) {
            return (ExpandableListView) root;
        }
        // The search is depth-first in child order and the first match wins; a leaf that is not a
        // matching list gives null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ExpandableListView found = mentions(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the chat search and taps its Mentions shortcut. */
    private static ChatSearchActivity openMentions(MainActivity main) throws Exception {
        // The search is launched with an empty text; Screens.next takes the intent this started
        // from main, and Screens.start brings that screen up.
        ChatSearchActivity.launch(main, "");
        ChatSearchActivity search = Screens.start(Screens.next(main));
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        // Rows are matched by their title against the localized Mentions string rather than by a
        // fixed index. Every matching row is clicked; if none matches, nothing is clicked and the
        // caller's wait fails.
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if (search.getString(R.string.Mentions).equals(((SearchTag) tags.getAdapter().getItem(i)).getTitle())) {
                tags.performItemClick(tags.getChildAt(i), i, tags.getAdapter().getItemId(i));
            }
        }
        // Lets the click's work run before the caller begins to wait on the list.
        Screens.idle();
        return search;
    }

    @Test
    public void aMessageMentioningTheUserIsListedInTheMentionsAndOpens() throws Exception {
        // The user signs in before lisi creates the group with that user, and only the first of
        // the two messages names the user, so it alone should be listed.
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("周报", Session.user(), "wangwu");
        lisi.sendText(board, "@张三 请看一下报告");
        lisi.sendText(board, "@王五 明天开会");
        // Waits until the app knows the conversation, then asks the peer for the id of the
        // mentioning message; the intent that opens the conversation must carry this id.
        assertTrue(Screens.waitFor(() -> ConversationTest.chatOf(board) != null));
        String feedId = lisi.feedWithText(board, "@张三 请看一下报告");

        ChatSearchActivity search = openMentions(main);
        // Both conditions must hold together: the list has at least one group, and the screen's
        // text contains the mention.
        assertTrue("the mention is listed", Screens.waitFor(() -> mentions(search.getWindow().getDecorView()) != null
                && Screens.describe(search).contains("@张三 请看一下报告")));
        // Checked only after the wait above has seen the list loaded, so the text's absence means
        // it was filtered out rather than not yet loaded.
        assertFalse("a message mentioning another is not", Screens.describe(search).contains("@王五 明天开会"));

        ExpandableListView list = mentions(search.getWindow().getDecorView());
        // Group 0 is the first day in the list; with one mention of the user it has exactly one
        // child.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // Packs group 0, child 0, then converts it to the flat row index that both getChildAt and
        // performItemClick take.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(row), row, 0);
        Screens.idle();
        // The intent the search screen started for the tap; null would mean the tap opened
        // nothing.
        Intent open = Screens.next(search);
        assertNotNull("a tap opens the conversation", open);
        assertEquals(ChatDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Searches the string form of all the extras rather than one named key, so any extra
        // holding the feed id passes.
        assertTrue("at that message", open.getExtras().toString().contains(feedId));
    }

    @Test
    public void aMemberPickedAfterTheAtSignIsMentioned() throws Exception {
        // No message is sent first; the test writes the mention itself.
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("周报", Session.user(), "wangwu");
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        EmojiconAutoMentionedTextView input = (EmojiconAutoMentionedTextView) chat.findViewById(R.id.et_input);
        input.requestFocus();
        // Setting "@" and moving the cursor after it triggers the member lookup.
        input.setText("@");
        input.setSelection(input.length());
        // Of the three members besides lisi's own group creation, the picker offers two, the
        // members other than the user.
        assertTrue("the picker offers the other members", Screens.waitFor(() -> input.getAdapter().getCount() == 2));
        input.append("李");
        // Typing one more character narrows the offer to a single member.
        assertTrue("and lisi as his name is typed", Screens.waitFor(() -> input.getAdapter().getCount() == 1));
        // (the phone shows the offer as its window has the focus; Robolectric's window has none) and lisi is picked
        input.showDropDown();
        // Completion position 0 commits the first offer, which is the only one, replacing "@" with
        // "@", the name and a space.
        input.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("@李四 ", input.getText().toString());
        input.append("请确认");
        chat.findViewById(R.id.btn_send).performClick();
        // Read from the peer's side, so the check covers delivery through the server and not just
        // the local screen.
        assertTrue("lisi is mentioned", Screens.waitFor(() -> lisi.mentions().contains("@李四 请确认")));
    }

    @Test
    public void aMentionLongPressedIsRemoved() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("周报", Session.user(), "wangwu");
        lisi.sendText(board, "@张三 请看一下报告");
        // Waits until the app knows the conversation before the search is opened.
        assertTrue(Screens.waitFor(() -> ConversationTest.chatOf(board) != null));

        ChatSearchActivity search = openMentions(main);
        assertTrue("the mention is listed", Screens.waitFor(() -> mentions(search.getWindow().getDecorView()) != null
                && Screens.describe(search).contains("@张三 请看一下报告")));

        ExpandableListView list = mentions(search.getWindow().getDecorView());
        // Takes the same flat row as a tap would, but long-presses it to open its menu.
        list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))).performLongClick();
        Screens.idle();
        // The most recently created dialog; it must be an AlertDialog and be showing.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("a long press offers a menu", menu instanceof AlertDialog && menu.isShowing());
        ListView items = ((AlertDialog) menu).getListView();
        // The first entry of the menu must read as the Remove string.
        assertEquals(search.getString(R.string.Remove), String.valueOf(items.getAdapter().getItem(0)));
        items.performItemClick(items.getChildAt(0), 0, items.getAdapter().getItemId(0));
        Screens.idle();
        // Checked after idle lets the removal run; the screen's text no longer holds the mention.
        assertFalse("the mention is gone", Screens.describe(search).contains("@张三 请看一下报告"));
    }
}
