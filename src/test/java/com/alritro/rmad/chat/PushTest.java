package com.alritro.rmad.chat;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Session;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.obvivex.betalksdk.chat.model.Chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new message comes as a push of the chat server to the push service that the
 * IM sign-in starts (MXRemoteNotificationService, which hands it to the app's MXPushIntentService);
 * ImUtils.sendBetalkNotification posts a notification whose tap opens the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    private static Intent push(String boardId, String text) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MXRemoteNotificationService.class);
        push.putExtra("action_loc_key", "BCA");
        push.putExtra("board_id", boardId);
        push.putExtra("alert", text);
        return push;
    }

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        return shadow.getAllNotifications();
    }

    /** The chat server's push of a message reaches the push service; true once a notification is posted. */
    private static boolean pushed(String board, String text) throws Exception {
        Robolectric.buildService(MXRemoteNotificationService.class, push(board, text)).create().startCommand(0, 1);
        return ChatSession.runServicesUntil(() -> !notifications().isEmpty(), 5000);
    }

    @Test
    public void aPushedMessageIsNotifiedAndItsTapOpensTheConversation() throws Exception {
        ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "are you there?");
        // the system runs the push service that the IM sign-in started
        ChatSession.runServicesUntil(() -> false, 1000);

        // a push that is not the chat server's (no board or meet in it) posts nothing
        Robolectric.buildService(MXRemoteNotificationService.class, push("", "nothing")).create().startCommand(0, 1);
        assertTrue("a notification is posted", pushed(board, "lisi: are you there?"));

        // MessageNotificationController: an inbox of the messages since the last tap, whose tap
        // goes to its receiver, which fires the wrapped activity intent.
        Notification n = notifications().get(0);
        CharSequence[] lines = n.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
        assertNotNull(lines);
        assertEquals(1, lines.length);
        assertEquals("lisi: are you there?", lines[0].toString());
        assertNotNull(n.contentIntent);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        PendingIntent wrapped = tap.getParcelableExtra("PendingIntent");
        assertNotNull("the tap carries the conversation's intent", wrapped);
        Intent open = shadowOf(wrapped).getSavedIntent();
        assertEquals(ChatDetailsActivity.class.getName(), open.getComponent().getClassName());
        Chat chat = open.getParcelableExtra("chat");
        assertEquals(board, chat.getId());
    }

    @Test
    public void aSwipedAwayNotificationStartsTheNextOneAfresh() throws Exception {
        ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "are you there?");
        ChatSession.runServicesUntil(() -> false, 1000);
        assertTrue(pushed(board, "lisi: are you there?"));

        // the user swipes the notification away; the next message is notified on its own
        notifications().get(0).deleteIntent.send();
        assertTrue("it is gone", ChatSession.runServicesUntil(() -> notifications().isEmpty(), 5000));
        lisi.sendText(board, "hello?");
        assertTrue(pushed(board, "lisi: hello?"));
        CharSequence[] lines = notifications().get(0).extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
        assertEquals(1, lines.length);
        assertEquals("lisi: hello?", lines[0].toString());
    }
}
