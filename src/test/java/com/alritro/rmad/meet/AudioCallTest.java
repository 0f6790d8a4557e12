/*
 * Robolectric tests of an audio call placed from a colleague's profile, with the stub server
 * standing in for the chat and meet backends. Each test first signs lisi in through ChatPeer.
 * callLisiFromHisProfile then goes from a deep link to the group conversation, its settings,
 * lisi's member row and his profile, and taps the call button. The tests then follow the call
 * screen's status text, LiveMeetManager and AudioCallManager through ringing, answering (via a
 * MeetPeer joining the call's meet) and ending, or check the refusal when the phone is already in
 * a call.
 */
package com.alritro.rmad.meet;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.ui.call.mxaudio.AudioCallActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audio call: a colleague's profile (a group member, from the group's settings)
 * calls him; the call is a meet he is invited to, it rings until he joins, then is connected,
 * and ending it ends the meet and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {

    /**
     * Reset before every test, so no chat, meet or call state carries over between tests.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** Lisi's profile, from the group's settings; his call button tapped; the call screen. */
    private AudioCallActivity callLisiFromHisProfile(ChatPeer lisiChat) throws Exception {
        // Signs the user in; lisi then creates the group "Plans" with the user as a member, so it
        // can be opened by its id.
        MainActivity main = ChatSession.signIn();
        String board = lisiChat.createGroup("Plans", Session.user());
        // The deep link names the group through its binderid parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://open?binderid=" + board));
        // The link is pointed at SplashActivity explicitly, so no intent resolution is needed
        // under Robolectric.
        link.setClassName(main, SplashActivity.class.getName());
        SplashActivity splash = Screens.start(link);
        // A one-element array lets the lambda pass back the intent Splash starts once the
        // conversation can open.
        Intent[] next = new Intent[1];
        assertTrue("the conversation opens", Screens.waitFor(() -> (next[0] = Screens.next(splash)) != null));
        android.app.Activity chat = Screens.start(next[0]);
        assertTrue(Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        // Tapping the conversation's title opens the group's settings.
        chat.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = Screens.start(Screens.next(chat));
        ViewGroup members = (ViewGroup) settings.findViewById(R.id.layout_members);
        // Members load asynchronously, so the test waits until lisi's row exists before tapping
        // it.
        assertTrue("the members show", Screens.waitFor(() -> ChatSession.memberRow(members, lisiChat.userId) != null));
        ChatSession.memberRow(members, lisiChat.userId).performClick();
        MXStackActivity profile = Screens.start(Screens.next(settings));

        // Both permissions are granted before the tap so the call starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        profile.findViewById(R.id.btn_call).performClick();
        Intent call = Screens.next(profile);
        // The profile's call button must lead to AudioCallActivity and not to some other screen.
        assertEquals(AudioCallActivity.class.getName(), call.getComponent().getClassName());
        return Screens.start(call);
    }

    private static String status(AudioCallActivity call) {
        // The call screen's status line, which the tests use to follow the call's state.
        return ((TextView) call.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void aCallToAColleagueRingsConnectsAndEnds() throws Exception {
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        AudioCallActivity call = callLisiFromHisProfile(lisiChat);

        assertTrue("it rings", Screens.waitFor(() -> "Ringing…".equals(status(call))));
        // Placing the call starts a meet right away, while it is still ringing.
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertFalse("no mute before he answers", call.findViewById(R.id.call_mute).isEnabled());
        // Lisi also signs in on the meet side, to answer the call as a meet participant.
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        assertTrue("lisi is called (invited to the call's meet)",
                lisi.isMember(LiveMeetManager.getInst().getMeetBinderId()));

        // Lisi answers by joining the meet that the call session holds.
        lisi.join(AudioCallManager.getInstance().getCallSession().getMeet().getID());
        // Either the status text or the visible duration counts as connected, whichever the screen
        // shows first.
        assertTrue("connected when he answers", Screens.waitFor(() -> "Connected".equals(status(call))
                || call.findViewById(R.id.call_duration).isShown()));
        assertTrue(call.findViewById(R.id.call_mute).isEnabled());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The call's audio switches the phone into communication mode, which happens
        // asynchronously.
        assertTrue("the call's voice puts the phone in call mode", Screens.waitFor(() -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION));
        assertFalse("not on the speaker, as the call chose", audio.isSpeakerphoneOn());

        call.findViewById(R.id.call_end).performClick();
        assertTrue(Screens.waitFor(() -> "Call ended".equals(status(call))));
        // Runs the main looper through 3 seconds of delayed work, so the screen's delayed close
        // happens.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("the screen closes", call.isFinishing());
        assertFalse(LiveMeetManager.isMeetInProgress());
        // Ending the call also ends the meet and leaves no call active.
        assertFalse(AudioCallManager.getInstance().isCallActive());
    }

    @Test
    public void endedBeforeHeAnswersTheCallIsCanceled() throws Exception {
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        AudioCallActivity call = callLisiFromHisProfile(lisiChat);
        assertTrue(Screens.waitFor(() -> "Ringing…".equals(status(call))));

        // Ending while the call still rings cancels it, and the status says so.
        call.findViewById(R.id.call_end).performClick();
        assertTrue(Screens.waitFor(() -> "Call canceled".equals(status(call))));
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    @Test
    public void noCallWhileThePhoneIsInACall() throws Exception {
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setMode(AudioManager.MODE_IN_CALL);
        AudioCallActivity call = callLisiFromHisProfile(lisiChat);
        // Runs pending work so that the refusal dialog has appeared.
        Screens.idle();
        // refused before anything starts, with the app's alert
        assertTrue(Screens.describeDialog().toString(),
                Screens.describeDialog().toString().contains("Unable to access the microphone"));
        assertFalse("no meet is started", LiveMeetManager.isMeetInProgress());
        assertFalse("no call is placed", AudioCallManager.getInstance().isCallActive());
        // The status stays at its first text, showing the call never moved on to ringing.
        assertEquals("Calling…", status(call));
    }
}
