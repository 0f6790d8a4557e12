/*
 * The tests use the main screen's message tab menu to join or start meetings, with a stub peer on
 * the other side. The peer's view of the board (roster properties, meet state) confirms what the
 * app sent. The package-visible helpers are reused by the other meet tests: messageTab, menu,
 * joinScreen, join, started and newMeeting. Refusals and failures are read from the latest toast
 * text, and each test starts from a stub server reset in setUp.
 */
package com.alritro.rmad.meet;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.JoinMeetActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.nest.message.activity.fragment.MessageFragment;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joining a meeting by its number from the message centre's menu
 * (JoinMeetActivity, ImUtils.joinMeet), with the voice and video switches on; a wrong number, or a
 * scheduled meeting's before it starts, is refused as the engine answers; and the meet SDK's own
 * checks: no second meeting while one runs, none offline.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /**
     * Checking main_meeting switches the main screen to the message tab. After idling, the
     * MessageFragment is looked up, and null is returned if it is not attached.
     */
    static MessageFragment messageTab(MainActivity main) {
        ((CompoundButton) main.findViewById(R.id.main_meeting)).setChecked(true);
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        return null;
    }

    /** Taps the message centre's "+" and the menu entry. */
    static void menu(MessageFragment messages, int entry) {
        messages.getView().findViewById(R.id.title_right_icon).performClick();
        // The + opens a PopupWindow rather than a dialog, so the entry is found in the
        // application's latest popup content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        Screens.idle();
    }

    static JoinMeetActivity joinScreen(MainActivity main) throws Exception {
        menu(messageTab(main), R.id.message_join_meet);
        // Screens.next takes the join activity's intent from the main screen, and Screens.start
        // creates that activity.
        return Screens.start(Screens.next(main));
    }

    static void join(JoinMeetActivity join, String number, boolean voice, boolean video) {
        ((EditText) join.findViewById(R.id.edit_meet_number)).setText(number);
        ((SwitchCompat) join.findViewById(R.id.meet_voice_switch)).setChecked(voice);
        ((SwitchCompat) join.findViewById(R.id.meet_video_switch)).setChecked(video);
        // The right title text submits the form. Both switches are set on every call, so passing
        // false turns a switch off.
        join.findViewById(R.id.title_right_text).performClick();
    }

    static boolean started(android.app.Activity from, Class<?> screen) {
        // peekNextStartedActivity leaves the intent queued, so a later Screens.next on the same
        // activity can still take it; this returns false until something is started.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && screen.getName().equals(next.getComponent().getClassName());
    }

    /** The user starts a meeting of his own from the message tab's menu; its screen. */
    static MeetSessionActivity newMeeting(MainActivity main) throws Exception {
        menu(messageTab(main), R.id.message_new_meet);
        assertTrue(Screens.waitFor(() -> started(main, MeetSessionActivity.class)));
        // The meet screen is created only after its intent has shown up, so Screens.next here does
        // not come back empty.
        return Screens.start(Screens.next(main));
    }

    /** The texts of the dialogs shown so far. */
    static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = (android.widget.TextView) d.findViewById(android.R.id.message);
            // Each dialog adds its message text, or nothing if it has no message view, and then a
            // bar. For example, a dialog with text A followed by one without a message gives A||.
            out.append(m != null ? m.getText() : "").append('|');
        }
        return out.toString();
    }

    @Test
    public void joinsAMeetingByItsNumberWithVoiceAndVideo() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String number = lisi.start("weekly");

        // Microphone and camera are granted before joining with both switches on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        JoinMeetActivity join = joinScreen(main);
        join(join, number, true, true);
        assertTrue("the meet screen opens", Screens.waitFor(() -> started(join, MeetSessionActivity.class)));
        MeetSessionActivity meet = Screens.start(Screens.next(join));

        assertEquals(number, StartMeetTest.number(meet));
        // The joining user gets a Leave button; after the host role is handed over, another test
        // sees End Meet there instead.
        assertEquals("Leave", StartMeetTest.text(meet, R.id.live_meet_leave));
        assertTrue(Screens.waitFor(() -> "Participants (2)".equals(StartMeetTest.text(meet, R.id.live_meet_roster_title))));
        // Voice counts as on when audio has started or a VoIP provider is set.
        assertTrue("in the meeting with voice", LiveMeetManager.getInst().isAudioStarted()
                || LiveMeetManager.getInst().getVoipProvider() != null);
        assertTrue("and with video", LiveMeetManager.getInst().isMyVideoStarted());
    }

    /**
     * Lisi's camera is on when the user joins: the meet screen, resumed, joins the video; the user turns
     * his camera on and off, his screen shows it, and lisi sees it.
     */
    @Test
    public void theScreenJoinsTheVideoAndTheCameraTurnsOnAndOff() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String number = lisi.start("demo");
        // Lisi's camera is turned on before the user joins, so the screen finds a video already
        // running.
        lisi.camera(lisi.board, true);
        // The user's id as the server knows it, found through a chat sign-in as lisi, keys the
        // roster properties read below.
        String me = ChatPeer.signIn(server, "lisi").idOf(com.alritro.rmad.Session.user());
        JoinMeetActivity join = joinScreen(main);
        join(join, number, false, false);
        assertTrue(Screens.waitFor(() -> started(join, MeetSessionActivity.class)));
        MeetSessionActivity meet = Screens.start(Screens.next(join));
        // The user's roster entry gets is_in_video_session true once the screen joins the video,
        // without any tap.
        assertTrue("the screen joins the video", Screens.waitFor(() -> "true".equals(lisi.rosterProperty(lisi.board, me, "is_in_video_session"))));

        android.widget.CheckBox camera = meet.findViewById(R.id.live_meet_camera);
        assertFalse(camera.isChecked());
        camera.performClick();
        assertTrue("the camera is on", Screens.waitFor(camera::isChecked));
        // The camera state reaches lisi as the roster property is_broadcast.
        assertTrue("lisi sees it", Screens.waitFor(() -> "true".equals(lisi.rosterProperty(lisi.board, me, "is_broadcast"))));
        camera.performClick();
        assertTrue("the camera is off", Screens.waitFor(() -> !camera.isChecked()));
        assertTrue("lisi sees it", Screens.waitFor(() -> "false".equals(lisi.rosterProperty(lisi.board, me, "is_broadcast"))));
    }

    /** With no other video on, the host turns his camera on and off, and lisi sees it. */
    @Test
    public void theHostsCameraIsSeenOnAndOff() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = newMeeting(main);
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String board = lisi.join(StartMeetTest.number(meet));
        String me = ChatPeer.signIn(server, "lisi").idOf(com.alritro.rmad.Session.user());

        // In the user's own meeting no other video runs, so the camera tap alone must start the
        // broadcast.
        meet.findViewById(R.id.live_meet_camera).performClick();
        assertTrue("lisi sees it on", Screens.waitFor(() -> "true".equals(lisi.rosterProperty(board, me, "is_broadcast"))));
        meet.findViewById(R.id.live_meet_camera).performClick();
        assertTrue("lisi sees it off", Screens.waitFor(() -> "false".equals(lisi.rosterProperty(board, me, "is_broadcast"))));
    }

    /** The host ends the meeting: the joined participant's meet screen closes with "meet ended". */
    @Test
    public void theHostEndingTheMeetingClosesItForTheOthers() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String number = lisi.start("standup");
        JoinMeetActivity join = joinScreen(main);
        join(join, number, false, false);
        assertTrue(Screens.waitFor(() -> started(join, MeetSessionActivity.class)));
        MeetSessionActivity meet = Screens.start(Screens.next(join));
        assertTrue(Screens.waitFor(() -> "Participants (2)".equals(StartMeetTest.text(meet, R.id.live_meet_roster_title))));

        // Ending from the host side must finish the participant's screen, show the ended toast and
        // leave no meeting in progress.
        lisi.end();
        assertTrue(Screens.waitFor(() -> meet.isFinishing()));
        assertEquals("会议已结束", ShadowToast.getTextOfLatestToast());
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /** A number of no meeting in progress is refused: a wrong one, and a scheduled meeting's before it starts. */
    @Test
    public void aNumberOfNoMeetingInProgressIsRefused() throws Exception {
        MainActivity main = ChatSession.signIn();
        JoinMeetActivity join = joinScreen(main);
        join(join, "123456789", false, false);
        assertTrue(Screens.waitFor(() -> "会议号错误".equals(ShadowToast.getTextOfLatestToast())));
        // The refusal must come without the meet screen having been started.
        assertFalse(started(join, MeetSessionActivity.class));

        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The meeting is scheduled one hour ahead (3600 × 1000 ms) for 30 minutes (1800 × 1000
        // ms), so it has not started when its number is tried.
        long start = System.currentTimeMillis() + 3600 * 1000;
        String conversation = lisi.startConversation("wangwu");
        lisi.scheduleMeet(conversation, "later", start, start + 1800 * 1000);
        // Cleared so the wait below sees a toast from this second attempt, not the identical one
        // left by the wrong number.
        ShadowToast.reset();
        // The scheduled meeting's number is its board property meet_session_key, read from the
        // first meet in the conversation.
        join(join, lisi.boardProperty(lisi.meetsIn(conversation).get(0), "meet_session_key"), false, false);
        assertTrue(Screens.waitFor(() -> "会议号错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(started(join, MeetSessionActivity.class));
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    @Test
    public void noSecondMeetingWhileOneRuns() throws Exception {
        MainActivity main = ChatSession.signIn();
        menu(messageTab(main), R.id.message_new_meet);
        // The user's own meeting must be running before a second one is tried; its id is kept to
        // show it is unchanged afterwards.
        assertTrue(Screens.waitFor(() -> LiveMeetManager.isMeetInProgress()));
        String running = LiveMeetManager.getInst().getMeetId();
        String other = MeetPeer.signIn(server, "lisi").start("other");

        JoinMeetActivity join = joinScreen(main);
        join(join, other, false, false);
        // The join attempt is turned down with a failure toast instead of replacing the running
        // meeting.
        assertTrue(Screens.waitFor(() -> "加入会议失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(running, LiveMeetManager.getInst().getMeetId());
    }

    @Test
    public void noMeetingOffline() throws Exception {
        MainActivity main = ChatSession.signIn();
        MessageFragment messages = messageTab(main);
        // the engine's session drops: the core reports the user offline
        SdkFactory.getBinderSdk().sendRequest(new JsonRequest("LOGOUT") {{
            // Each request is given a random id; no response listener is attached.
            setRequestId(UUID.randomUUID().toString());
        }}, (MxBinderSdk.OnResponseListener) null);
        // Polls until the SDK's user state is OFFLINE, so the next menu tap runs offline.
        assertTrue(Screens.waitFor(() -> SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.OFFLINE));

        menu(messages, R.id.message_new_meet);
        assertTrue(Screens.waitFor(() -> "创建会议失败".equals(ShadowToast.getTextOfLatestToast())));
        // No meet screen was started from the main screen.
        assertNull(Screens.next(main));
        assertFalse(LiveMeetManager.isMeetInProgress());
    }
}
