package com.alritro.rmad.meet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatSession;
import com.alritro.rmad.contacts.Contacts;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.meet.model.MeetSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import chatcore.ChatServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A meeting started from a conversation (ChatDetailsActivity's meet icon, through
 * ImUtils.startMeet) opens MeetSessionActivity with the engine's meet screen; the other member is
 * invited, joins by the number shown and gets the host role handed over; a colleague is invited
 * from the picker's organisation tree; the starter mutes himself and leaves. "Meet now" in a group
 * of the chat SDK's binder screen (MeetJoinFragment) starts a meeting with the group's members.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMeetTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    static Chat chatOf(String boardId) {
        for (MessageItem item : ImUtils.getInstance().getSessionList()) {
            if (item.getTag() instanceof Chat && boardId.equals(((Chat) item.getTag()).getId())) {
                return (Chat) item.getTag();
            }
        }
        return null;
    }

    /** Opens the conversation as the message centre does and taps its meet icon; the meet screen. */
    static MeetSessionActivity startFromConversation(MainActivity main, String boardId) throws Exception {
        assertTrue(Screens.waitFor(() -> chatOf(boardId) != null));
        ChatDetailsActivity.launch(main, chatOf(boardId));
        ChatDetailsActivity chat = Screens.start(Screens.next(main));
        chat.findViewById(R.id.title_right_icon_2).performClick();
        assertTrue("the meet screen opens", Screens.waitFor(() -> {
            Intent next = shadowOf(chat).peekNextStartedActivity();
            return next != null && MeetSessionActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        return Screens.start(Screens.next(chat));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String number(MeetSessionActivity meet) {
        return text(meet, R.id.live_meet_number).replaceAll("\\D", "");
    }

    static String rosterRow(MeetSessionActivity meet, int i) {
        ListView list = (ListView) meet.findViewById(R.id.live_meet_roster);
        return i < list.getAdapter().getCount() ? String.valueOf(list.getAdapter().getItem(i)) : "";
    }

    @Test
    public void startInviteHandOverTheHostMuteAndLeave() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisiChat = ChatPeer.signIn(server, "lisi");
        String conversation = lisiChat.startConversation(Session.user());

        MeetSessionActivity meet = startFromConversation(main, conversation);
        assertTrue(number(meet).matches("\\d{9}"));
        assertEquals("End Meet", text(meet, R.id.live_meet_leave));
        assertTrue(Screens.waitFor(() -> "Participants (1)".equals(text(meet, R.id.live_meet_roster_title))));

        // the conversation's other member was invited: the meet binder is his too, and he joins by the number
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String meetBoard = lisi.join(number(meet));
        assertTrue(Screens.waitFor(() -> "Participants (2)".equals(text(meet, R.id.live_meet_roster_title))));

        // invite: the app's picker, its organisation tree (a department, a colleague, confirm), the pick back to the meet
        meet.findViewById(R.id.live_meet_invite).performClick();
        Intent pick = Screens.next(meet);
        assertEquals(SelectUserActivity.class.getName(), pick.getComponent().getClassName());
        MeetPeer wangwu = MeetPeer.signIn(server, "wangwu");
        SelectUserActivity picker = Screens.start(pick);
        picker.findViewById(R.id.contact_organ_structure).performClick();
        HorOrganStructureActivity org = Screens.start(Screens.next(picker));
        StickyGridHeadersGridView grid = org.findViewById(R.id.organ_structure_listview);
        assertTrue(Screens.waitFor(() -> Contacts.departments(grid).contains("市场部")));
        Contacts.clickDepartment(grid, "市场部");
        assertTrue(Screens.waitFor(() -> Contacts.names(grid).contains("王五")));
        Contacts.cell(grid, "王五").getChildAt(0).performClick();
        org.findViewById(R.id.title_right_layout).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(meet).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("wangwu is invited", Screens.waitFor(() -> wangwu.isMember(meetBoard)));

        // mute myself
        meet.findViewById(R.id.live_meet_mute).performClick();
        assertTrue(Screens.waitFor(() -> "Unmute".equals(text(meet, R.id.live_meet_mute))));

        // hand the host role to lisi: tap his row, "Make host"
        int row = rosterRow(meet, 0).contains("(host)") ? 1 : 0;
        ListView list = (ListView) meet.findViewById(R.id.live_meet_roster);
        list.performItemClick(list.getChildAt(row), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) dialog).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue("lisi is the host", Screens.waitFor(() -> lisi.roster(meetBoard).contains(lisi.userId + "*")));
        assertTrue(Screens.waitFor(() -> "Leave".equals(text(meet, R.id.live_meet_leave))));

        // leave: confirmed, the screen closes and no meeting runs here any more
        meet.findViewById(R.id.live_meet_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> meet.isFinishing()));
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /** The host mutes all: the other participant is muted, sees it, and the host's list shows it. */
    @Test
    public void theHostMutesAll() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        String board = lisi.join(number(meet));
        assertTrue(Screens.waitFor(() -> "Participants (2)".equals(text(meet, R.id.live_meet_roster_title))));
        assertEquals("false", lisi.rosterProperty(board, lisi.userId, "is_voip_muted"));

        assertTrue("the host's mute all", meet.findViewById(R.id.live_meet_mute_all).isShown());
        meet.findViewById(R.id.live_meet_mute_all).performClick();
        assertTrue("lisi is muted", Screens.waitFor(() -> "true".equals(lisi.rosterProperty(board, lisi.userId, "is_voip_muted"))));
        assertTrue("the host's list shows it", Screens.waitFor(() -> rosterRow(meet, 0).endsWith("· muted")
                != rosterRow(meet, 1).endsWith("· muted")));
        assertFalse("not the host", (rosterRow(meet, 0).contains("(host)") ? rosterRow(meet, 0) : rosterRow(meet, 1)).endsWith("· muted"));
    }

    /**
     * The host's plan is the unpaid one: 36 minutes on, the host's session hears of the end 5 minutes away at
     * most; at the plan's 40 minutes it hears of the end, and the host's side ends the meeting.
     */
    @Test
    public void theUnpaidPlansMeetingIsWarnedOfAndEndedAtItsLengthLimit() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        assertTrue(Screens.waitFor(() -> "Participants (1)".equals(text(meet, R.id.live_meet_roster_title))));
        MeetSession session = meet.getIntent().getParcelableExtra("meetSession");
        List<String> told = new ArrayList<>();
        session.setOnMeetWillExpiredEventListener(e -> told.add("warned: " + e.getMaxDuration() + " min, " + e.getRemainTime() + " left"));
        session.setOnMeetExpiredEventListener(max -> told.add("ended at " + max + " min"));

        ChatServer.get().passTime(36 * 60 * 1000L);
        assertTrue("warned", Screens.waitFor(() -> told.size() == 1));
        assertTrue(told.get(0), told.get(0).matches("warned: 40 min, [0-4] left"));
        ChatServer.get().passTime(4 * 60 * 1000L);
        assertTrue("the meeting ends", Screens.waitFor(meet::isFinishing));
        assertEquals("ended at 40 min", told.get(1));
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /** A group's call button, "Meet now" (the chat SDK's BinderActivity): the meet starts with the group's members invited. */
    @Test
    public void meetNowFromAGroupInvitesItsMembers() throws Exception {
        MainActivity main = ChatSession.signIn();
        String board = ChatPeer.signIn(server, "lisi").createGroup("Plans", Session.user());
        BinderActivity chat = ScheduleMeetTest.open(main, board);
        assertTrue("the binder loads", Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        chat.findViewById(R.id.btn_call).performClick();
        shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_meet_now).performClick();
        Intent[] next = new Intent[1];
        assertTrue("Meet now opens", Screens.waitFor(() -> (next[0] = Screens.next(chat)) != null));
        MXStackActivity meetNow = Screens.start(next[0]);
        meetNow.findViewById(R.id.btn_right_text).performClick();

        assertTrue("the meet screen opens", Screens.waitFor(() -> {
            Intent started = shadowOf(meetNow).peekNextStartedActivity();
            return started != null && LiveMeetActivity.class.getName().equals(started.getComponent().getClassName());
        }));
        assertTrue(meetNow.isFinishing());
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        assertTrue("the group's members are invited", Screens.waitFor(() -> lisi.isMember(LiveMeetManager.getInst().getMeetBinderId())));
    }

    /**
     * The meeting's voice puts the phone in call mode on the speaker, as the meeting chose when it
     * started; leaving puts the phone back.
     */
    @Test
    public void theMeetingsVoicePutsThePhoneInCallModeOnTheSpeakerUntilItIsLeft() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        assertTrue("the voice joins", Screens.waitFor(() -> LiveMeetManager.getInst().getVoipProvider() != null));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());

        meet.findViewById(R.id.live_meet_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> !LiveMeetManager.isMeetInProgress()));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    /** The meeting's voice joins on the speaker: the Speaker box shows it, and its first tap turns it off. */
    @Test
    public void theSpeakerBoxShowsTheSpeakerFromTheJoinOn() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        CheckBox speaker = meet.findViewById(R.id.live_meet_speaker);
        assertTrue("the box shows the speaker on", Screens.waitFor(() -> audio.isSpeakerphoneOn() && speaker.isChecked()));

        speaker.performClick();
        assertFalse("the first tap turns it off", audio.isSpeakerphoneOn() || speaker.isChecked());
    }
}
