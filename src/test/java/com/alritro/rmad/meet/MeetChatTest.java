/*
 * Runs a meeting chat round trip against the stub server: the user signs in and opens a new
 * meeting, a second user signs in through MeetPeer and joins it by the meeting's number, and the
 * test waits until LiveMeetManager has a chat provider. Text sent through that provider is then
 * read from the peer's comment list, the peer's reply is polled for in the provider's messages,
 * and finally the unread count and the meet screen's badge are checked.
 */
package com.alritro.rmad.meet;

import android.view.View;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat inside a meeting (the meet SDK's ChatProviderImpl, joined by LiveMeetManager when the
 * meeting starts): a message sent in it reaches the other participant, and his answer arrives and counts as
 * unread on the meet screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetChatTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets a reset stub server, which the peer's sign-in below needs for its chat
        // token.
        server = StubServer.reset();
    }

    /**
     * Keeps the messages' order, so the joined string at the end checks both which texts arrived
     * and in what sequence.
     */
    private static List<String> texts(List<ChatMessage> messages) {
        List<String> out = new ArrayList<>();
        for (ChatMessage m : messages) {
            out.add(m.getMessage());
        }
        return out;
    }

    @Test
    public void aMessageInTheMeetingsChatReachesTheOtherParticipant() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String board = lisi.join(StartMeetTest.number(meet));
        // The provider only exists once LiveMeetManager has joined the meeting's chat, so it is
        // polled for before any send.
        assertTrue("the meeting's chat is joined", Screens.waitFor(() -> LiveMeetManager.getInst().getChatProvider() != null));

        ChatProvider chat = LiveMeetManager.getInst().getChatProvider();
        chat.sendMessage("大家好", null);
        assertTrue("lisi reads it", Screens.waitFor(() -> lisi.chat(board).contains("大家好")));

        lisi.say(board, "收到");
        assertTrue("his answer arrives", Screens.waitFor(() -> texts(chat.getMessages()).contains("收到")));
        // List.toString joins with ", " inside brackets: the user's own text comes first and the
        // reply second.
        assertEquals("[大家好, 收到]", texts(chat.getMessages()).toString());
        // Only the peer's reply counts as unread, so the count is 1 and not 2.
        assertEquals("his message is unread, mine is not", 1, LiveMeetManager.getInst().getUnreadMessageCount());
        assertTrue("the meet screen says so", Screens.waitFor(() -> "Unread chat messages: 1".equals(StartMeetTest.text(meet, R.id.live_meet_chat_badge))
                && meet.findViewById(R.id.live_meet_chat_badge).getVisibility() == View.VISIBLE));
    }
}
