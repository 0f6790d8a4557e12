package com.alritro.rmad.meet;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.MessageNotificationController;
import com.alritro.nest.message.activity.JoinMeetActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A meeting invitation comes as the chat server's push (a loc key of the meet
 * kind and the meet's number) to the push service of the IM sign-in; MessageNotificationController
 * posts its notification, whose join goes through MeetNotificationReceiver to JoinMeetActivity (the
 * meeting given: no number field; the voice and video switches named) and into the meeting; with
 * two invitations the in-app popup's check opens the message list.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetNotificationTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    private static Intent push(String number, String text) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MXRemoteNotificationService.class);
        push.putExtra("action_loc_key", "MIV");
        push.putExtra("session_key", number);
        push.putExtra("alert", text);
        return push;
    }

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** lisi starts a meeting, invites me and the chat server pushes the invitation; its number. */
    private String invitedBy(MeetPeer lisi, String topic) throws Exception {
        String number = lisi.start(topic);
        lisi.invite(SdkFactory.getBinderSdk().getUserId());
        // the push service the IM sign-in starts is up (with the app's push handler named) first
        ChatSession.runServicesUntil(() -> false, 1000);
        Robolectric.buildService(MXRemoteNotificationService.class, push(number, "lisi invites you"))
                .create().startCommand(0, 1);
        return number;
    }

    @Test
    public void theNotificationsJoinOpensTheMeeting() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        int before = notifications().size();
        String number = invitedBy(lisi, "review");
        assertTrue("the invitation is notified", ChatSession.runServicesUntil(() -> notifications().size() > before, 5000));

        // the notification's join button: its broadcast to MeetNotificationReceiver
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent join = PendingIntent.getBroadcast(app, 0,
                new Intent(MessageNotificationController.ACTION_JOIN_MEET), PendingIntent.FLAG_NO_CREATE);
        for (Notification n : notifications()) {
            if (n.deleteIntent != null) {
                int id = shadowOf(n.deleteIntent).getRequestCode();
                join = PendingIntent.getBroadcast(app, id,
                        new Intent(MessageNotificationController.ACTION_JOIN_MEET), PendingIntent.FLAG_NO_CREATE);
            }
        }
        assertNotNull("the notification has a join", join);
        join.send();
        Screens.idle();
        assertEquals("the receiver takes the notification away", before, notifications().size());
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertNotNull(confirm);
        assertEquals(JoinMeetActivity.class.getName(), confirm.getComponent().getClassName());

        JoinMeetActivity joinScreen = Screens.start(confirm);
        // the meeting is given: no number to type, and the voice and video switches named
        List<String> shown = Screens.describe(joinScreen);
        assertFalse(shown.toString(), shown.toString().contains("edit_meet_number_clear") || shown.toString().contains("[input]"));
        assertTrue(shown.toString(), shown.contains("[ ] 开启语音") && shown.contains("[ ] 开启视频"));
        joinScreen.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.waitFor(() -> JoinMeetTest.started(joinScreen, MeetSessionActivity.class)));
        MeetSessionActivity meet = Screens.start(Screens.next(joinScreen));
        assertEquals(number, StartMeetTest.number(meet));
        assertTrue(Screens.waitFor(() -> "Participants (2)".equals(StartMeetTest.text(meet, R.id.live_meet_roster_title))));
    }

    @Test
    public void twoInvitationsPopupChecksTheMessageList() throws Exception {
        MainActivity main = ChatSession.signIn();
        // away from the message list, which lists the meetings itself (MessageFragment turns the popups off)
        ((RadioButton) main.findViewById(R.id.main_application)).setChecked(true);
        Screens.idle();
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        MeetPeer wangwu = MeetPeer.signIn(server, "wangwu");
        // the device reports the app's process in front, as it is with the main screen open
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                main.getPackageName(), android.os.Process.myPid(), null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(front));
        int before = notifications().size();
        invitedBy(lisi, "review");
        invitedBy(wangwu, "planning");
        assertTrue("two notified: " + before + " " + notifications().size(), ChatSession.runServicesUntil(() -> notifications().size() > before + 1, 5000));

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the invitations pop up in the app", popup);
        popup.getContentView().findViewById(R.id.meet_multi_notification_check_btn).performClick();
        Screens.idle();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (list != null && !MainActivity.class.getName().equals(list.getComponent().getClassName())) {
            list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the message list opens", list);
        assertEquals("notice", list.getStringExtra("to"));
    }
}
