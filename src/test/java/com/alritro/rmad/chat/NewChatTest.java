/*
 * Tests both outcomes of the new-chat picker. newChat switches to the message tab, taps its "+",
 * clicks the new-chat entry in the latest popup and returns the SelectUserActivity intent without
 * starting it. Each test starts the picker itself, then hands the picker's result back to
 * MainActivity through receiveResult with that same intent. One colleague leads straight to a
 * one-to-one ChatDetailsActivity, which a message from lisi reaches. Two colleagues lead to
 * CreateChatActivity, whose confirm makes a group that lisi's side checks by name and members.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.HorOwnDepartmentActivity;
import com.alritro.nest.contacts.activity.StructureTreeActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.CreateChatActivity;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.message.activity.fragment.MessageFragment;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.contacts.Contacts;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The colleagues picked in SelectUserActivity (opened by the message centre's
 * "+", new chat) come back to MessageFragment; one colleague (picked in the picker's 我的部门) gives
 * a one-to-one conversation that opens at once, several (picked in its search) go on to
 * CreateChatActivity, whose Create makes the group chat with the title typed and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChatTest {

    /**
     * Set again in setUp for each test; ChatPeer.signIn uses it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Resetting before each test keeps conversations made by an earlier test out of the next
        // one.
        server = StubServer.reset();
    }

    private static MessageFragment messageTab(MainActivity main) {
        ((CompoundButton) main.findViewById(R.id.main_meeting)).setChecked(true);
        // Lets the tab switch attach its fragment before the manager is searched; null comes back
        // if no fragment is a MessageFragment.
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        return null;
    }

    /** The message centre's "+", new chat: the picker it opens. */
    private static Intent newChat(MainActivity main) {
        MessageFragment messages = messageTab(main);
        // A missing message tab fails here rather than with a null pointer on the next line.
        assertNotNull(messages);
        messages.getView().findViewById(R.id.title_right_icon).performClick();
        // The "+" opens a popup window; the application shadow's latest popup holds the new-chat
        // entry.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.message_new_chat).performClick();
        // The intent is returned unstarted, so the caller can start it and later pass the same
        // intent to receiveResult as the request being answered.
        return Session.expectNext(main, SelectUserActivity.class);
    }

    @Test
    public void oneColleagueOpensAOneToOneConversation() throws Exception {
        final MainActivity main = ChatSession.signIn();
        // picked in the picker's 我的部门
        Intent pick = newChat(main);
        // Started separately from MainActivity, so its result has to be delivered by hand further
        // down.
        SelectUserActivity picker = Screens.start(pick);
        picker.findViewById(R.id.contact_own_department).performClick();
        HorOwnDepartmentActivity mine = Screens.start(Session.expectNext(picker, HorOwnDepartmentActivity.class));
        StickyGridHeadersGridView grid = mine.findViewById(R.id.own_department_gridview);
        // Waits until the department grid lists the colleague before the cell is tapped.
        assertTrue(Screens.waitFor(() -> Contacts.names(grid).contains("李四")));
        Contacts.cell(grid, "李四").getChildAt(0).performClick();
        // The confirm in the department screen must also close the picker, which the next line
        // checks.
        mine.findViewById(R.id.title_right_layout).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's own result code and data to MainActivity as the answer to the pick
        // intent.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("the conversation opens",
                Screens.waitFor(() -> {
                    // peekNextStartedActivity leaves the intent in the queue, so Screens.next
                    // below can still take it.
                    Intent next = shadowOf(main).peekNextStartedActivity();
                    return next != null && ChatDetailsActivity.class.getName().equals(next.getComponent().getClassName());
                }));
        ChatDetailsActivity chat = Screens.start(Screens.next(main));
        assertNotNull(chat.getSupportFragmentManager().getFragments());

        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The conversation's id is read from the "chat" parcelable that the opened screen was
        // started with.
        String board = ((com.obvivex.betalksdk.chat.model.Chat) chat.getIntent().getParcelableExtra("chat")).getId();
        lisi.sendText(board, "found you");
        // A message from lisi reaching the screen shows that the conversation exists on the server
        // with both members.
        assertTrue(Screens.waitFor(() -> ConversationTest.shows(chat, "found you")));
    }

    /** The colleague the picker's search finds for the name, tapped. */
    private static void pick(View picker, String name) {
        ((EditText) picker.findViewById(R.id.search)).setText(name);
        // The grid must hold exactly one result before it is tapped, so a name matching several
        // colleagues fails with that name as the message.
        GridView found = picker.findViewById(R.id.search_result);
        assertTrue(name, Screens.waitFor(() -> found.getAdapter().getCount() == 1));
        // Clicks position 0 with no view and id 0.
        found.performItemClick(null, 0, 0);
    }

    @Test
    public void severalColleaguesMakeAGroupChat() throws Exception {
        MainActivity main = ChatSession.signIn();
        // the organisation's tree, opened from the contacts tab, brings the directory that the picker searches
        ((CompoundButton) main.findViewById(R.id.main_contact)).setChecked(true);
        Screens.idle();
        main.findViewById(R.id.contact_organ_structure).performClick();
        HorOrganStructureActivity org = Screens.start(Session.expectNext(main, HorOrganStructureActivity.class));
        org.findViewById(R.id.title_right_menu_icon).performClick();
        ListView tree = Screens.start(Session.expectNext(org, StructureTreeActivity.class)).findViewById(R.id.structure_tree_list);
        // Waits until the tree has rows.
        assertTrue(Screens.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0));
        Intent pick = newChat(main);
        // Built with setup directly rather than through Screens.start, so the test keeps the
        // controller and can pause the picker below.
        ActivityController<SelectUserActivity> pickerScreen = Robolectric.buildActivity(SelectUserActivity.class, pick).setup();
        SelectUserActivity picker = pickerScreen.get();
        // The first fragment's view holds both the search field and the confirm button used below.
        View contacts = picker.getSupportFragmentManager().getFragments().get(0).getView();
        pick(contacts, "李四");
        pick(contacts, "王五");
        contacts.findViewById(R.id.title_right_layout).performClick();
        // The picker is paused before its result is handed back.
        pickerScreen.pause();
        // RESULT_OK is passed explicitly, and only the result intent is read from the picker.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // With two colleagues picked, MainActivity goes on to CreateChatActivity instead of
        // opening a conversation.
        CreateChatActivity create = Screens.start(Session.expectNext(main, CreateChatActivity.class));
        ((EditText) create.findViewById(R.id.create_chat_title)).setText("项目组");
        // The title's right button creates the group, and the group's conversation is expected to
        // open from this screen.
        create.findViewById(R.id.title_right_layout).performClick();
        ChatDetailsActivity chat = Screens.start(Session.expectNext(create, ChatDetailsActivity.class));
        String board = ((com.obvivex.betalksdk.chat.model.Chat) chat.getIntent().getParcelableExtra("chat")).getId();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The name and members are read from lisi's side of the server; containsAll lets the group
        // hold other members too.
        assertEquals("项目组", lisi.boardProperty(board, "name"));
        assertTrue(lisi.memberIds(board).containsAll(Arrays.asList(lisi.idOf("zhangsan"), lisi.idOf("lisi"), lisi.idOf("wangwu"))));
    }
}
