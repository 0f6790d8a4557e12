package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.CreateChatActivity;
import com.alritro.nest.message.activity.fragment.MessageFragment;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 of the chat: the colleagues picked in SelectUserActivity (opened by the message centre's
 * "+", new chat) come back to MessageFragment; one colleague gives a one-to-one conversation that
 * opens at once, several go on to CreateChatActivity for a group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChatTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    private static MessageFragment messageTab(MainActivity main) {
        ((CompoundButton) main.findViewById(R.id.main_meeting)).setChecked(true);
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        return null;
    }

    /**
     * What SelectUserActivity hands back: the picked users, under "users"; a user's NID is the
     * platform's user id, which is the chat server's unique id.
     */
    private Intent picked(MainActivity main, String... logins) {
        ArrayList<User> users = new ArrayList<>();
        for (String login : logins) {
            User user = new User();
            user.setUserNID(server.state.userByLogin(login).id);
            user.setName(login);
            users.add(user);
        }
        return new Intent().putExtra("users", users);
    }

    @Test
    public void oneColleagueOpensAOneToOneConversation() throws Exception {
        final MainActivity main = ChatSession.signIn();
        MessageFragment messages = messageTab(main);
        assertNotNull(messages);

        messages.onActivityResult(2000, Activity.RESULT_OK, picked(main, "lisi"));
        assertTrue("the conversation opens",
                Screens.waitFor(() -> {
                    Intent next = shadowOf(main).peekNextStartedActivity();
                    return next != null && ChatDetailsActivity.class.getName().equals(next.getComponent().getClassName());
                }));
        ChatDetailsActivity chat = Screens.start(Screens.next(main));
        assertNotNull(chat.getSupportFragmentManager().getFragments());

        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = ((com.obvivex.betalksdk.chat.model.Chat) chat.getIntent().getParcelableExtra("chat")).getId();
        lisi.sendText(board, "found you");
        assertTrue(Screens.waitFor(() -> ConversationTest.shows(chat, "found you")));
    }

    @Test
    public void severalColleaguesGoOnToTheGroupChatScreen() throws Exception {
        MainActivity main = ChatSession.signIn();
        MessageFragment messages = messageTab(main);

        messages.onActivityResult(2000, Activity.RESULT_OK, picked(main, "lisi", "wangwu"));
        Intent next = Screens.next(main);
        assertNotNull(next);
        assertEquals(CreateChatActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<User> users = (ArrayList<User>) next.getSerializableExtra("extra-users");
        assertEquals(2, users.size());
    }
}
