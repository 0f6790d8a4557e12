package com.alritro.rmad.meet;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.JoinMeetActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatRowsTest;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * In a meeting started from the message centre's menu, the presenter shares a
 * whiteboard (the meet screen's share, LiveMeetPresenterImpl, the engine's file presenting) and
 * stops sharing, then shares the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    @Test
    public void thePresenterSharesAWhiteboardStopsAndSharesTheScreen() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);

        View share = meet.findViewById(R.id.live_meet_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue("a page is shared", Screens.waitFor(() -> "Sharing a page".equals(StartMeetTest.text(meet, R.id.live_meet_sharing))
                && meet.findViewById(R.id.live_meet_sharing).getVisibility() == View.VISIBLE));
        assertEquals("Stop sharing", StartMeetTest.text(meet, R.id.live_meet_share));

        share.performClick();
        assertTrue("sharing stops", Screens.waitFor(() -> meet.findViewById(R.id.live_meet_sharing).getVisibility() == View.GONE));
        assertEquals("Share", StartMeetTest.text(meet, R.id.live_meet_share));

        // the screen: the meet screen goes to its floating view (the app closes it) while the screen is shared
        share.performClick();
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertTrue("the screen is shared", Screens.waitFor(() -> LiveMeetManager.getInst().isScreenSharingStarted()));
    }

    /**
     * In a meeting started from its info in a conversation (its meet screen stays when the screen is
     * shared), the presenter pauses and resumes his screen share from the share button; the other participant's
     * engine has it, and the participants are told. His Share says Stop sharing; he stops it, it ends
     * for all, and his Share starts a new one.
     */
    @Test
    public void thePresenterPausesResumesAndStopsHisScreenShareThenSharesAgain() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String conversation = lisi.startConversation(Session.user());
        BinderActivity chat = ScheduleMeetTest.open(main, conversation);
        Activity live = ScheduleMeetTest.startScheduled(chat, lisi, conversation, "Demo");
        String meet = lisi.meetsIn(conversation).get(0);
        MeetPeer peer = MeetPeer.signIn(server, "lisi");
        peer.join(lisi.boardProperty(meet, "meet_session_key"));

        View share = live.findViewById(R.id.live_meet_share);
        share.performClick();
        ScheduleMeetTest.choose(1);
        assertTrue("the screen is shared", Screens.waitFor(() -> LiveMeetManager.getInst().isScreenSharingStarted()));
        assertTrue("his screen says so", Screens.waitFor(() -> "Stop sharing".equals(((TextView) share).getText().toString())));
        String[][] steps = {{"Pause sharing", "Paused", "Screen sharing paused"}, {"Resume sharing", "Resumed", "Screen sharing resumed"}};
        for (String[] step : steps) {
            share.performClick();
            assertEquals(step[0], ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
            ScheduleMeetTest.choose(0);
            assertTrue(step[1], Screens.waitFor(() -> step[1].equals(peer.meetProperty(meet, "desktop_share_status"))));
            assertTrue(Screens.waitFor(() -> step[2].equals(ShadowToast.getTextOfLatestToast())));
        }
        share.performClick();
        ScheduleMeetTest.choose(1); // Stop sharing
        assertTrue("the share ends for all", Screens.waitFor(() -> "false".equals(peer.meetProperty(meet, "is_desktop_share_started"))));
        share.performClick();
        ScheduleMeetTest.choose(1); // Screen
        assertTrue("a new one starts", Screens.waitFor(() -> "true".equals(peer.meetProperty(meet, "is_desktop_share_started"))));
    }

    /** The meet's floating view shown over the activity, or null. */
    private static View floatView(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (MeetFloatViewImpl.class.isInstance(content.getChildAt(i))) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sharing the screen closes the meet screen; the meet's floating view shows over the screen
     * the app is back on, goes while the app is in the background and comes back with it, and its tap brings the
     * meet screen back. Shared again, the floating view is not over the splash of a conversation's link but over the
     * conversation, whose row of the running meeting brings the meet screen back. He shares as
     * the presenter, whom lisi, the host, makes him.
     */
    @Test
    public void theScreenShareLeavesTheMeetScreenForAFloatingViewThatBringsItBack() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String conversation = lisi.startConversation(Session.user());
        String number = lisi.startMeet(conversation, "Standup", Session.user());
        JoinMeetActivity join = JoinMeetTest.joinScreen(main);
        JoinMeetTest.join(join, number, false, false);
        assertTrue(Screens.waitFor(() -> JoinMeetTest.started(join, MeetSessionActivity.class)));
        // lisi, the host, makes him the presenter before his meet screen shows: its Share shows
        MeetPeer.signIn(server, "lisi").makePresenter(LiveMeetManager.getInst().getMeetBinderId(), lisi.idOf(Session.user()));
        assertTrue(Screens.waitFor(() -> LiveMeetManager.getInst().isPresenter()));
        MeetSessionActivity meet = Screens.start(Screens.next(join));
        assertTrue(Screens.waitFor(() -> "Standup".equals(StartMeetTest.text(meet, R.id.live_meet_topic))));

        assertTrue(meet.findViewById(R.id.live_meet_share).isShown());
        meet.findViewById(R.id.live_meet_share).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertTrue("the meet screen closes", meet.isFinishing());
        // the system: the meet screen goes, the main screen is back
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(meet);
        phone.callActivityOnPause(main);
        phone.callActivityOnResume(main);
        View floating = floatView(main);
        assertNotNull("the meet's floating view shows", floating);
        assertEquals("Standup", ((TextView) floating).getText().toString());

        // the app goes to the background (the system stops what is on screen) and comes back
        ActivityLifecycleMonitor stages = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity a : stages.getActivitiesInStage(Stage.RESUMED)) {
            phone.callActivityOnPause(a);
        }
        for (Activity a : stages.getActivitiesInStage(Stage.PAUSED)) {
            phone.callActivityOnStop(a);
        }
        assertNull("no floating view in the background", floatView(main));
        phone.callActivityOnRestart(main);
        phone.callActivityOnStart(main);
        assertNotNull("it is back with the app", floatView(main));
        phone.callActivityOnResume(main);

        floatView(main).performClick();
        assertNull("the floating view goes", floatView(main));
        Intent back = Screens.next(meet);
        assertEquals(MeetSessionActivity.class.getName(), back.getComponent().getClassName());
        MeetSessionActivity again = Screens.start(back);
        assertEquals("the meet screen is back", number, StartMeetTest.number(again));
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals("his screen is shared", "Stop sharing", StartMeetTest.text(again, R.id.live_meet_share));

        // shared again (its share stopped first), then the conversation opened by a link
        again.findViewById(R.id.live_meet_share).performClick();
        ScheduleMeetTest.choose(1);
        again.findViewById(R.id.live_meet_share).performClick();
        ScheduleMeetTest.choose(1);
        assertTrue("the meet screen closes", again.isFinishing());
        phone.callActivityOnPause(again);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://open?binderid=" + conversation));
        link.setClassName(main, SplashActivity.class.getName());
        SplashActivity splash = Screens.start(link);
        assertNull("not over the splash", floatView(splash));
        Intent[] next = new Intent[1];
        assertTrue(Screens.waitFor(() -> (next[0] = Screens.next(splash)) != null));
        BinderActivity chat = Screens.start(next[0]);
        assertNotNull("over the conversation", floatView(chat));
        ChatRowsTest.tap(chat, "Standup", chat.getString(R.string.Join_the_Meet));
        assertNull(floatView(chat));
        assertEquals("the meet screen is back", MeetSessionActivity.class.getName(), Screens.next(again).getComponent().getClassName());
    }
}
