package com.alritro.rmad.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.bind.net.TenantSP;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.obvivex.betalksdk.chat.model.Chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.FilterServices;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 2 of the chat: a conversation, opened from the message centre's list as MessageFragment opens
 * it (ChatDetailsActivity hosting the engine's BinderFragment with its ChatFragment), shows the
 * history, and what is typed and sent reaches the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** The conversation with the given binder in the list the message centre shows. */
    static Chat chatOf(String boardId) {
        for (MessageItem item : ImUtils.getInstance().getSessionList()) {
            Chat chat = (Chat) item.getTag();
            if (chat != null && boardId.equals(chat.getId())) {
                return chat;
            }
        }
        return null;
    }

    /** Opens the conversation the way the message centre does, on its list row's chat. */
    static ChatDetailsActivity open(MainActivity main, final String boardId) throws Exception {
        assertTrue("the conversation reaches the message list",
                Screens.waitFor(() -> chatOf(boardId) != null));
        ChatDetailsActivity.launch(main, chatOf(boardId));
        Intent intent = Screens.next(main);
        return Screens.start(intent);
    }

    static boolean shows(ChatDetailsActivity chat, String text) {
        for (String line : Screens.describe(chat)) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHistoryShowsAndATypedMessageIsSent() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "hello from lisi");

        final ChatDetailsActivity chat = open(main, board);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        assertNotNull(list);
        assertTrue("the history shows lisi's message", Screens.waitFor(() -> shows(chat, "hello from lisi")));

        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setText("hi lisi");
        View send = chat.findViewById(R.id.btn_send);
        send.performClick();

        assertTrue("lisi gets the message", Screens.waitFor(() -> lisi.texts(board).contains("hi lisi")));
        // ChatFragment scrolls to the newest row 50 ms after sending: let the clock run meanwhile.
        assertTrue("it shows in the conversation", Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(chat, "hi lisi");
        }));
    }

    /** The tenant's sensitive words are masked in what is sent from the conversation. */
    @Test
    public void sensitiveWordsAreMaskedInSentMessages() throws Exception {
        server.service(FilterServices.class).scope = 1;
        server.service(FilterServices.class).words = "badword,secret";
        MainActivity main = ChatSession.signIn();
        assertTrue("the filter is fetched at sign-in",
                Screens.waitFor(() -> TenantSP.getInstance(main).shouldFilterMessage()));
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());

        ChatDetailsActivity chat = open(main, board);
        ((EditText) chat.findViewById(R.id.et_input)).setText("the secret is here");
        chat.findViewById(R.id.btn_send).performClick();

        assertTrue("lisi gets it masked", Screens.waitFor(() -> lisi.texts(board).contains("the **** is here")));
        assertFalse(lisi.texts(board).contains("the secret is here"));
    }
}
