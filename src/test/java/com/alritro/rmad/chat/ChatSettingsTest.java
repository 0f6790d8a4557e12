package com.alritro.rmad.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.ChatSettingsActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RestGateway;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4 of the chat: a group conversation's settings (ChatSettingsActivity, opened from
 * ChatDetailsActivity's settings icon once the REST gateway named the group's admin): a member
 * sees the members (BeTalkUserFragment), mutes and pins the group, and leaves it through the
 * gateway's group service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** Opens the conversation's settings as its title bar's settings icon does. */
    static ChatSettingsActivity openSettings(ChatDetailsActivity chat) throws Exception {
        chat.findViewById(R.id.title_right_icon_1).performClick();
        assertTrue("the settings open", Screens.waitFor(() -> {
            Intent next = shadowOf(chat).peekNextStartedActivity();
            return next != null && ChatSettingsActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        return Screens.start(Screens.next(chat));
    }

    @Test
    public void aMemberMutesPinsAndLeavesTheGroup() throws Exception {
        RestGateway rest = server.service(RestGateway.class);
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        rest.groupAdmins.put(board, "lisi");
        MainActivity main = ChatSession.signIn();
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        ChatSettingsActivity settings = openSettings(chat);
        assertTrue("the members show", Screens.waitFor(() -> Screens.describe(settings).contains("李四")));

        ((SwitchCompat) settings.findViewById(R.id.chat_switch_mute)).setChecked(true);
        assertTrue("the group is muted", Screens.waitFor(() -> ConversationTest.chatOf(board).isMute()));
        ((SwitchCompat) settings.findViewById(R.id.chat_switch_top)).setChecked(true);
        assertTrue("the group is pinned",
                Screens.waitFor(() -> ImUtils.getInstance().isSticked(ConversationTest.chatOf(board))));

        settings.findViewById(R.id.chat_settings_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the gateway is told", Screens.waitFor(() -> rest.groupChanges.contains("leave " + board + " zhangsan")));
        assertTrue("the settings close", Screens.waitFor(settings::isFinishing));
    }
}
