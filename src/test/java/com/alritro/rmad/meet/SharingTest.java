package com.alritro.rmad.meet;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;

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
 * Issue 14, job 4: in a meeting started from the message centre's menu, the presenter shares a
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
        JoinMeetTest.menu(JoinMeetTest.messageTab(main), R.id.message_new_meet);
        assertTrue(Screens.waitFor(() -> JoinMeetTest.started(main, MeetSessionActivity.class)));
        MeetSessionActivity meet = Screens.start(Screens.next(main));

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
     * Issue 28: in a meeting started from its info in a conversation (its meet screen stays when the screen is
     * shared), the presenter pauses and resumes his screen share from the share button; the other participant's
     * engine has it, and the participants are told.
     */
    @Test
    public void thePresenterPausesAndResumesHisScreenShare() throws Exception {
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
        String[][] steps = {{"Pause sharing", "Paused", "Screen sharing paused"}, {"Resume sharing", "Resumed", "Screen sharing resumed"}};
        for (String[] step : steps) {
            share.performClick();
            assertEquals(step[0], ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
            ScheduleMeetTest.choose(0);
            assertTrue(step[1], Screens.waitFor(() -> step[1].equals(peer.meetProperty(meet, "desktop_share_status"))));
            assertTrue(Screens.waitFor(() -> step[2].equals(ShadowToast.getTextOfLatestToast())));
        }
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
     * Issue 31, item 1: sharing the screen closes the meet screen; the meet's floating view shows over the screen
     * the app is back on, and its tap brings the meet screen back.
     */
    @Test
    public void theScreenShareLeavesTheMeetScreenForAFloatingViewThatBringsItBack() throws Exception {
        MainActivity main = ChatSession.signIn();
        JoinMeetTest.menu(JoinMeetTest.messageTab(main), R.id.message_new_meet);
        assertTrue(Screens.waitFor(() -> JoinMeetTest.started(main, MeetSessionActivity.class)));
        MeetSessionActivity meet = Screens.start(Screens.next(main));
        assertTrue(Screens.waitFor(() -> !StartMeetTest.text(meet, R.id.live_meet_topic).isEmpty()));
        String topic = StartMeetTest.text(meet, R.id.live_meet_topic);
        String number = StartMeetTest.number(meet);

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
        assertEquals(topic, ((TextView) floating).getText().toString());

        floating.performClick();
        assertNull("the floating view goes", floatView(main));
        Intent back = Screens.next(meet);
        assertEquals(MeetSessionActivity.class.getName(), back.getComponent().getClassName());
        MeetSessionActivity again = Screens.start(back);
        assertEquals("the meet screen is back", number, StartMeetTest.number(again));
        assertTrue(LiveMeetManager.isMeetInProgress());
    }
}
