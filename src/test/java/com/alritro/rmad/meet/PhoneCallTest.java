/*
 * Drives outgoing phone calls from a colleague's profile through the stub call server and checks
 * both ends. Each test turns the tenants' SIP exchange on or off, reaches the colleague's profile
 * through a group chat's settings, opens the call screen from one of the profile's phone rows, and
 * then acts as the callee through a MeetPeer signed in as him. The callee's call log status drives
 * the caller's screen: 110 while ringing, 130 when answered, 220 when declined, 230 when ended and
 * 200 when canceled before an answer. The call type is 10 for incoming and 20 for outgoing.
 */
package com.alritro.rmad.meet;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.uc.UCCallActivity;
import com.belrazo.binder.ui.call.uc.UCCallManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone call: where the tenant has a phone exchange (the user's SIP account),
 * a colleague's work number on his profile calls him through the call server: his phone rings,
 * the call connects when he answers, and ends from the screen; declined, canceled, failed (a
 * number no account has), refused without SIP or while the system phone is in a call.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The callee gets a work number so the profile shows a work phone row; the lock guards the
        // state that server threads also read.
        server = StubServer.reset();
        synchronized (server.state) {
            server.state.userByLogin("lisi").phone = "010-88880102";
        }
    }

    /** The tenants' phone exchange (SIP) on or off; the call log's test uses it too. */
    static void exchange(StubServer server, boolean on) {
        // The flag is set on every tenant, so it applies whichever tenant the signed-in users
        // belong to.
        synchronized (server.state) {
            for (State.Tenant t : server.state.tenants.values()) {
                t.hasSip = on;
            }
        }
    }

    /** Lisi's profile, from a group's settings. */
    private MXStackActivity lisiProfile(ChatPeer lisiChat) throws Exception {
        // The path to the profile is a deep link through SplashActivity to the new group's chat,
        // then the title to the settings, then the callee's member row.
        MainActivity main = ChatSession.signIn();
        String board = lisiChat.createGroup("Plans", Session.user());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://open?binderid=" + board));
        link.setClassName(main, SplashActivity.class.getName());
        SplashActivity splash = Screens.start(link);
        // The one-slot array lets the polling lambda hand back the intent it found, because a
        // lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        assertTrue(Screens.waitFor(() -> (next[0] = Screens.next(splash)) != null));
        Activity chat = Screens.start(next[0]);
        assertTrue(Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        chat.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = Screens.start(Screens.next(chat));
        ViewGroup members = (ViewGroup) settings.findViewById(R.id.layout_members);
        assertTrue(Screens.waitFor(() -> ChatSession.memberRow(members, lisiChat.userId) != null));
        ChatSession.memberRow(members, lisiChat.userId).performClick();
        MXStackActivity profile = Screens.start(Screens.next(settings));
        // Audio and phone state permissions are granted before any call row is clicked, so the
        // call screen can start its call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        return profile;
    }

    /** The call screen opened from the profile's row (work number or personal phone). */
    private UCCallActivity call(MXStackActivity profile, int row) throws Exception {
        profile.findViewById(row).performClick();
        // The row has to start UCCallActivity itself. Any other target fails here, before the
        // screen is started.
        Intent call = Screens.next(profile);
        assertEquals(UCCallActivity.class.getName(), call.getComponent().getClassName());
        return Screens.start(call);
    }

    private static String status(Activity call) {
        return ((TextView) call.findViewById(R.id.tv_status)).getText().toString();
    }

    /** Lisi's phone rings: his incoming call from the user; its id. */
    private static String ringing(MeetPeer lisi) throws Exception {
        // The call log is polled until it is ringing (status 110). Reading the newest log alone
        // could return one that is not yet ringing.
        String[] id = new String[1];
        assertTrue("his phone rings", Screens.waitFor(() -> (id[0] = lisi.lastCall()) != null
                && "110".equals(lisi.callProperty(id[0], "status"))));
        assertEquals("incoming", "10", lisi.callProperty(id[0], "type"));
        return id[0];
    }

    @Test
    public void aCallToAColleaguesWorkNumberRingsConnectsAndEnds() throws Exception {
        exchange(server, true);
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        MXStackActivity profile = lisiProfile(lisiChat);
        assertEquals("010-88880102", ((TextView) profile.findViewById(R.id.tv_work_phone)).getText().toString());
        assertTrue(profile.findViewById(R.id.work_phone_holder).isClickable());
        UCCallActivity call = call(profile, R.id.work_phone_holder);
        // The callee signs in only after dialing. The call log sits on the server, so polling
        // still finds it.
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");

        String his = ringing(lisi);
        assertEquals("from the user", lisiChat.idOf(Session.user()), lisi.callProperty(his, "peer_user_id"));
        assertEquals("Calling…", status(call));
        assertTrue(UCCallManager.getInstance().isCallActive());
        // The keypad stays disabled until the call connects, and mute is enabled only after the
        // answer (130).
        assertFalse("no keypad before he answers", call.findViewById(R.id.call_keypad).isEnabled());

        lisi.setCallStatus(his, 130);
        assertTrue("connected when he answers", Screens.waitFor(() -> call.findViewById(R.id.call_duration).isShown()));
        assertTrue(call.findViewById(R.id.call_mute).isEnabled());
        call.findViewById(R.id.call_keypad).performClick();
        ViewGroup keypad = (ViewGroup) call.findViewById(R.id.call_keypad_panel);
        // The child at index 4 is the fifth key, and the callee must see the tone "5". This ties
        // the panel's child order to the keys 1 to 9.
        keypad.getChildAt(4).performClick();
        assertTrue("he hears the key's tone", Screens.waitFor(() -> "5".equals(lisi.callProperty(his, "dtmf"))));

        call.findViewById(R.id.call_end).performClick();
        assertTrue(Screens.waitFor(() -> "Call ended".equals(status(call))));
        // Ending the call from the screen writes 230 to the callee's log as well.
        assertEquals("his end is ended too", "230", lisi.callProperty(his, "status"));
        // The user signs in as a peer of his own to read his call log, which is outgoing (20) and
        // ended (230).
        MeetPeer me = MeetPeer.signIn(server, Session.user());
        String mine = me.lastCall();
        assertEquals("the user's call log: outgoing, ended", "20/230",
                me.callProperty(mine, "type") + "/" + me.callProperty(mine, "status"));
        // Three seconds of main looper time let the delayed close run before isFinishing is
        // checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("the screen closes", call.isFinishing());
        assertFalse(UCCallManager.getInstance().isCallActive());
    }

    @Test
    public void heHangsUpTheCallEndsAndTheScreenCloses() throws Exception {
        exchange(server, true);
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        UCCallActivity call = call(lisiProfile(lisiChat), R.id.work_phone_holder);
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String his = ringing(lisi);
        lisi.setCallStatus(his, 130);
        assertTrue(Screens.waitFor(() -> call.findViewById(R.id.call_duration).isShown()));

        // The callee's 230 alone ends the call on the caller's side, with no click on the screen.
        lisi.setCallStatus(his, 230);
        assertTrue(Screens.waitFor(() -> "Call ended".equals(status(call))));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(call.isFinishing());
        assertFalse(UCCallManager.getInstance().isCallActive());
    }

    /** Declined: the call is missed; its notification brings the app forward where the user left it. */
    @Test
    public void declinedTheScreenClosesAndTheCallIsMissed() throws Exception {
        exchange(server, true);
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        MXStackActivity profile = lisiProfile(lisiChat);
        UCCallActivity call = call(profile, R.id.work_phone_holder);
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        lisi.setCallStatus(ringing(lisi), 220);

        // After a decline (220) the call turns inactive on its own, and only then does the screen
        // close.
        assertTrue(Screens.waitFor(() -> !UCCallManager.getInstance().isCallActive()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("the screen closes", call.isFinishing());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The last notification whose text contains the callee's name is kept as the missed
            // call notification.
            missed = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("李四") ? n : missed;
        }
        assertNotNull("a missed call is notified", missed);

        // The intent inside the content PendingIntent is started directly, as a tap would start
        // it. resolveActivity proves that the manifest declares its target.
        Intent tap = shadowOf(missed.contentIntent).getSavedIntent();
        assertNotNull("its screen is in the manifest", profile.getPackageManager().resolveActivity(tap, 0));
        Activity opened = Screens.start(tap);
        assertTrue("it closes at once", opened.isFinishing());
        assertNull("and opens nothing else", Screens.next(opened));
        // The profile opened before the call stays open, so the tap returns the user to where he
        // was.
        assertFalse("the user is where he left", profile.isFinishing());
    }

    @Test
    public void endedBeforeHeAnswersTheCallIsCanceledAtBothEnds() throws Exception {
        exchange(server, true);
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        UCCallActivity call = call(lisiProfile(lisiChat), R.id.work_phone_holder);
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String his = ringing(lisi);

        call.findViewById(R.id.call_end).performClick();
        // Ending before an answer marks the callee's log 200 rather than 230.
        assertTrue(Screens.waitFor(() -> "200".equals(lisi.callProperty(his, "status"))));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(call.isFinishing());
    }

    /** The engine reports no user (NONE, as at a sign-out): the app clears the call provider's listener. */
    @Test
    public void endedAfterTheCallProviderIsClearedTheCallIsCanceled() throws Exception {
        exchange(server, true);
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        UCCallActivity call = call(lisiProfile(lisiChat), R.id.work_phone_holder);
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String his = ringing(lisi);
        // A NONE user state clears the call provider's listener. Ending the call still cancels it
        // at the callee's end.
        ApplicationDelegate.getInstance().onUserStateChanged(MxBinderSdk.UserState.NONE, 0);

        call.findViewById(R.id.call_end).performClick();
        assertTrue(Screens.waitFor(() -> "200".equals(lisi.callProperty(his, "status"))));
    }

    @Test
    public void aNumberNoAccountHasFails() throws Exception {
        exchange(server, true);
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        // his personal (mobile) number: the exchange has no route outside
        UCCallActivity call = call(lisiProfile(lisiChat), R.id.phone_holder);
        // The personal mobile number has no account on the exchange, so the call fails without
        // ringing anyone.
        assertTrue(Screens.waitFor(() -> "Call failed".equals(status(call))));
        assertEquals("13800000002", ((TextView) call.findViewById(R.id.call_peer_name)).getText().toString());
        assertFalse(UCCallManager.getInstance().isCallActive());
    }

    @Test
    public void withoutSipTheNumbersDoNotCall() throws Exception {
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        MXStackActivity profile = lisiProfile(lisiChat);
        // Without SIP the work row is not clickable, and a click on the personal row starts no
        // screen.
        assertFalse(profile.findViewById(R.id.work_phone_holder).isClickable());
        profile.findViewById(R.id.phone_holder).performClick();
        assertNull("nothing is dialed", Screens.next(profile));
    }

    @Test
    public void noCallWhileThePhoneIsInACall() throws Exception {
        exchange(server, true);
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setMode(AudioManager.MODE_IN_CALL);
        UCCallActivity call = call(lisiProfile(lisiChat), R.id.work_phone_holder);
        Screens.idle();
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        assertNull("no call is placed", lisi.lastCall());
        assertFalse(UCCallManager.getInstance().isCallActive());
        assertEquals("Calling…", status(call));
    }
}
