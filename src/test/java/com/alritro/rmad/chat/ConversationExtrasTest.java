/*
 * Checks two screens that a conversation opens in their own activity. Each test taps the control
 * in the chat, starts the activity Robolectric recorded for that tap (Screens.next, then
 * Screens.start) and finds the fragment on top with RenameTest.top. The invite test checks the
 * owner's approval both in the members read from the server and in the conversation's history. The
 * sources test checks that a source switched off is stored in the "apps" preferences and changes
 * the entries of the add panel.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.MemberRequestsFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The parts of a conversation that the program reaches on their own: the member
 * requests (the chat's pending-invites bar, MemberRequestsFragment); the content sources (the
 * add-file panel's More, RepositoriesFragment), whose choice the panel then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationExtrasTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    @Test
    public void aViewersInviteIsApprovedFromTheMemberRequests() throws Exception {
        MainActivity main = ChatSession.signIn();
        // The signed-in user also gets a peer handle, used to create the group as its owner and to
        // read its members from the server side.
        ChatPeer me = ChatPeer.signIn(server, Session.user());
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // A view-only group with one other member; that member's invite of a third user then waits
        // for the owner.
        String board = me.createViewOnlyGroup("Plans", "lisi");
        lisi.invite(board, "wangwu");

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        View bar = chat.findViewById(R.id.pending_invites_holder);
        assertTrue("the owner sees the pending invite", Screens.waitFor(() -> bar.getVisibility() == View.VISIBLE));
        bar.performClick();
        // The bar's click only records the start of an activity, so it is started here.
        Activity stack = Screens.start(Screens.next(chat));
        MemberRequestsFragment requests = RenameTest.top((FragmentActivity) stack, MemberRequestsFragment.class);
        assertNotNull("the member requests open", requests);
        ListView list = (ListView) requests.getView().findViewById(android.R.id.list);
        assertTrue("the request is listed", Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        // Only the screen lines after the title bar's right image button are compared, so the
        // check covers just the request's text and its buttons.
        List<String> screen = Screens.describe(stack);
        assertEquals("the request names the invitee and the group, with its own two buttons alone",
                Arrays.asList("李四 wants to invite 王五 to Plans.", "[button] Approve", "[button] Decline"),
                screen.subList(screen.indexOf("[image button] btn_right_image") + 1, screen.size()));
        // The adapter builds a fresh row view, and its Approve button is clicked without the list
        // being laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_approve).performClick();
        String wangwu = me.idOf("wangwu");
        // Membership is read back through the owner's handle, by the invitee's user id.
        assertTrue("wangwu joins", Screens.waitFor(() -> me.memberUserIds(board).contains(wangwu)));
        assertTrue("the conversation tells of the invite", Screens.waitFor(() -> ConversationTest.lists(chat, "Invited 王五 to join Plans")));
        assertTrue("and of its approval", ConversationTest.lists(chat, "李四 invited 王五 to Plans. Approved by 张三."));
    }

    @Test
    public void theContentSourcesChosenUnderMoreAreSaved() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        chat.findViewById(R.id.iv_addbutton).performClick();
        Screens.idle();
        // The More entry is looked up within the add panel only.
        View more = LocationShareTest.withText(chat.findViewById(R.id.layout_chat_buttons), "More");
        assertNotNull("the panel offers More", more);
        more.performClick();
        Screens.idle();
        Activity stack = Screens.start(Screens.next(chat));
        RepositoriesFragment sources = RenameTest.top((FragmentActivity) stack, RepositoriesFragment.class);
        assertNotNull("the content sources open", sources);
        ListView list = sources.getListView();
        assertTrue("the sources are listed", Screens.waitFor(() -> list.getAdapter().getCount() > 0));
        // The first source starts switched on.
        assertTrue("the gallery is on", ((CompoundButton) list.getAdapter().getView(0, null, list).findViewById(R.id.switch_app_state)).isChecked());
        // Tapping row 0 with no view switches that source off, as the saved ids and the panel
        // checked below show.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        stack.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();
        // The choice is stored in the "apps" preferences under "ids"; an empty string means
        // nothing was saved.
        String ids = main.getSharedPreferences("apps", Context.MODE_PRIVATE).getString("ids", "");
        assertTrue("the sources left on are saved: " + ids, !ids.isEmpty() && !ids.contains("3;"));
        assertTrue("Done closes the sources", stack.isFinishing());
        View panel = chat.findViewById(R.id.layout_chat_buttons);
        // Polled because the panel changes after the sources close: Photos goes while Camera
        // stays.
        assertTrue("the panel drops the gallery's photos", Screens.waitFor(() -> LocationShareTest.withText(panel, "Photos") == null));
        assertNotNull("and keeps the camera", LocationShareTest.withText(panel, "Camera"));
    }
}
