/*
 * Robolectric tests that drive the meet screens of a signed-in user against a StubServer, which is
 * replaced before each test. ChatPeer and MeetPeer sign in other users on that server, act for
 * them and read the meets' server-side properties back. The static helpers chain the user's
 * screens: a link opens the conversation, the meet button's popup opens the schedule form, the
 * meet's feed row in the chat list opens the meet info, and the picker answer adds invitees. Each
 * next screen is the intent that Screens.next reports and Screens.start launches, so a helper can
 * run only after the screen that starts it has acted.
 */
package com.alritro.rmad.meet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatRowsTest;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.calendar.AttendeeListAdapter;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.RepeatEndFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.vo.ContactInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import chatcore.ChatServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A meet scheduled from a conversation (its meet button's "Schedule Meet", the
 * schedule form with time, repeat, the repeat's end date and the conversation's members as
 * invitees) reaches the invitee; its feed in the conversation opens its info, where the host
 * edits it (topic, invitees added and removed), cancels or starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetTest {

    /**
     * Reassigned from StubServer.reset() before every test, and handed to each peer's signIn.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** The conversation as a belrazo link opens it. */
    static BinderActivity open(MainActivity main, String boardId) throws Exception {
        // A VIEW intent on the belrazo scheme that carries the board id as the binderid query
        // parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://open?binderid=" + boardId));
        // Naming the splash class makes the intent explicit, so it goes to the splash screen
        // without resolving the scheme.
        link.setClassName(main, SplashActivity.class.getName());
        SplashActivity splash = Screens.start(link);
        // A one-slot array lets the lambda store what it found, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // The condition both fetches and tests the next started intent, so once the wait succeeds
        // next[0] holds the intent to start.
        assertTrue("the conversation opens", Screens.waitFor(() -> (next[0] = Screens.next(splash)) != null));
        return Screens.start(next[0]);
    }

    static <T extends Fragment> T top(Activity activity, Class<T> type) {
        // Reads the fragment in the stack activity's android.R.id.primary container; the casts
        // throw ClassCastException when the activity is no MXStackActivity or the fragment is
        // another type, so calling this also checks which screen is on top.
        return type.cast(((MXStackActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.primary));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text, or null;
     * the text must not be null.
     */
    static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The conversation's meet button, Schedule Meet: the schedule form. */
    static MXStackActivity scheduleForm(BinderActivity chat) throws Exception {
        // Clicking is only tried once the meet button exists in the conversation screen.
        assertTrue(Screens.waitFor(() -> chat.findViewById(R.id.btn_call) != null));
        chat.findViewById(R.id.btn_call).performClick();
        // The meet button shows a popup window, so its Schedule Meet item is clicked in the latest
        // popup's content view.
        shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_schedule_meet).performClick();
        Intent[] next = new Intent[1];
        assertTrue("the form opens", Screens.waitFor(() -> (next[0] = Screens.next(chat)) != null));
        return Screens.start(next[0]);
    }

    /** A meet of the topic scheduled from the conversation, with the form's defaults. */
    private static void schedule(BinderActivity chat, String topic) throws Exception {
        // Only the topic is set, so time, repeat and invitees keep the form's defaults.
        MXStackActivity schedule = scheduleForm(chat);
        ((EditText) schedule.findViewById(R.id.et_topic)).setText(topic);
        // The form's right title button submits it, and the form finishing is taken as the meet
        // being scheduled.
        schedule.findViewById(R.id.btn_right_text).performClick();
        assertTrue(Screens.waitFor(schedule::isFinishing));
    }

    /** The meet info's invite row opens the picker, whose answer is the user. */
    private static void invite(Activity info, String userId) {
        // The invite row is the row whose user id equals the mock invite entry's user id.
        invitee(info, AttendeeListAdapter.mock_invite.getUserId()).performClick();
        Intent pick = Screens.next(info);
        assertEquals(InviteActivity.class.getName(), pick.getComponent().getClassName());
        InviteesVO picked = new InviteesVO();
        picked.setEmails(new ArrayList<String>());
        picked.setUserIds(Arrays.asList(userId));
        // The picker's answer is delivered straight back to the info screen as RESULT_OK with an
        // InviteesVO that holds no emails and the one user id.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(InviteesVO.KEY, picked));
    }

    /** The row of the meet info's invitee list that shows the user (the invite row for null). */
    static View invitee(Activity info, String userId) {
        // Each row's tag must be an AttendeeListAdapter.ViewHolder, or the cast below throws.
        ViewGroup rows = (ViewGroup) info.findViewById(R.id.layout_invitees);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ContactInfo<?> shown = ((AttendeeListAdapter.ViewHolder) rows.getChildAt(i).getTag()).mUserTag;
            // Objects.equals lets a null user id match a row whose contact has a null user id.
            if (java.util.Objects.equals(userId, shown.getUserId())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    static void choose(int item) {
        // Clicks an item in the list of the dialog opened last; getChildAt needs that row to be
        // laid out, or it hands null to the click.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /** The meet's feed in the conversation (its row as the chat list makes it): its info. */
    static MXStackActivity meetInfo(BinderActivity chat, String topic) throws Exception {
        // Rows are built afresh through the adapter with no convert view and searched for the
        // topic text, so the feed is found as the chat list would draw it.
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        TextView[] feed = new TextView[1];
        assertTrue("the meet's feed shows", Screens.waitFor(() -> {
            // The loop stops at the first matching row, and the wait repeats the whole scan until
            // a row shows the topic.
            for (int i = 0; feed[0] == null && i < list.getAdapter().getCount(); i++) {
                feed[0] = textView(list.getAdapter().getView(i, null, list), topic);
            }
            return feed[0] != null;
        }));
        feed[0].performClick();
        Intent[] next = new Intent[1];
        assertTrue("its info opens", Screens.waitFor(() -> (next[0] = Screens.next(chat)) != null));
        MXStackActivity info = Screens.start(next[0]);
        // Called only for its cast, which throws when the top fragment is not the meet info.
        top(info, MeetInfoFragment.class);
        return info;
    }

    /** lisi's meet scheduled in his conversation with the user, who starts it from its info: its meet screen. */
    static Activity startScheduled(BinderActivity chat, ChatPeer lisi, String conversation, String topic) throws Exception {
        // Starts one hour ahead (3600 × 1000 = 3,600,000 ms) and ends 30 minutes after that (1800
        // × 1000 = 1,800,000 ms).
        long start = System.currentTimeMillis() + 3600 * 1000;
        lisi.scheduleMeet(conversation, topic, start, start + 1800 * 1000, Session.user());
        MXStackActivity info = meetInfo(chat, topic);
        info.findViewById(R.id.btn_start_meet).performClick();
        assertTrue(Screens.waitFor(info::isFinishing));
        Activity live = Screens.start(Screens.next(info));
        // The meet screen is returned only once its leave button reads End Meet.
        assertTrue(Screens.waitFor(() -> "End Meet".equals(((TextView) live.findViewById(R.id.live_meet_leave)).getText().toString())));
        return live;
    }

    /**
     * The host records the meet (start, pause, resume, stop), the state shows on the meet screen and
     * reaches the other participant; the meet ended, its info (from its entry in the conversation) plays the
     * recording and shares its link. Recording needs a paid plan, the user's and the meet owner's (lisi's).
     */
    @Test
    public void theHostRecordsAndTheInfoPlaysAndSharesTheRecording() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // Recording needs a business plan on both accounts, the owner's and the user's, whose id
        // lisi's peer looks up.
        ChatServer.get().setPlan(lisi.userId, "business");
        ChatServer.get().setPlan(lisi.idOf(Session.user()), "business");
        MainActivity main = ChatSession.signIn();
        String conversation = lisi.startConversation(Session.user());
        BinderActivity chat = open(main, conversation);
        Activity live = startScheduled(chat, lisi, conversation, "Demo");
        String meet = lisi.meetsIn(conversation).get(0);
        // A second session as lisi joins by the meet's session key, as the participant who must
        // receive the recording state.
        MeetPeer peer = MeetPeer.signIn(server, "lisi");
        peer.join(lisi.boardProperty(meet, "meet_session_key"));
        TextView state = (TextView) live.findViewById(R.id.live_meet_recording);
        // Each step holds the record menu item to pick, the label the meet screen then shows (""
        // when hidden) and the recording_state the participant then has: start gives Recording…
        // and 1, pause gives Recording paused and 2, resume gives Recording… and 3, and item 1,
        // stop, hides the label and gives 0.
        String[][] steps = {{"0", "Recording…", "1"}, {"0", "Recording paused", "2"}, {"0", "Recording…", "3"}, {"1", "", "0"}};
        assertTrue("the host's record button", live.findViewById(R.id.live_meet_record).isShown());
        for (String[] step : steps) {
            live.findViewById(R.id.live_meet_record).performClick();
            choose(Integer.parseInt(step[0]));
            // A hidden label counts as empty text, which is what the stop step expects.
            assertTrue(step[1], Screens.waitFor(() -> step[1].equals(state.isShown() ? state.getText().toString() : "")));
            assertTrue("the participant has it", Screens.waitFor(() -> step[2].equals(peer.meetProperty(meet, "recording_state"))));
        }

        // Leaving as host ends the meet, after which its row in the conversation offers the
        // recording.
        live.findViewById(R.id.live_meet_leave).performClick();
        assertTrue("the meet ends", Screens.waitFor(live::isFinishing));
        // Taps the Play the Recording text inside the conversation row that shows Demo.
        ChatRowsTest.tap(chat, "Demo", chat.getString(R.string.Play_the_Recording));
        assertEquals("the entry plays it", "video/*", shadowOf(chat.getApplication()).getNextStartedActivity().getType());
        MXStackActivity info = meetInfo(chat, "Demo");
        assertTrue(info.findViewById(R.id.btn_play_record).isShown());
        info.findViewById(R.id.btn_play_record).performClick();
        Intent play = shadowOf(info.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The played URI must point at a file that exists and is not empty.
        assertTrue("a placeholder file", new java.io.File(play.getData().getPath()).length() > 0);
        info.findViewById(R.id.btn_share_record).performClick();
        Intent share = shadowOf(info.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps a share intent whose text is the same file path that was played.
        assertEquals(play.getData().getPath(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scheduleWithTimeRepeatEndDateAndInvitees() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String conversation = lisi.startConversation(Session.user());
        BinderActivity chat = open(main, conversation);
        // The form is opened from the conversation, so its members are already its invitees.
        MXStackActivity schedule = scheduleForm(chat);
        ScheduleMeetFragment form = top(schedule, ScheduleMeetFragment.class);
        // The form's description of its views must include that member's name.
        assertTrue("the conversation's members are invited",
                Screens.describe(schedule).toString().contains("李四"));

        ((EditText) schedule.findViewById(R.id.et_topic)).setText("Weekly review");
        // tomorrow 9:30 to 10:45 (the pickers' answers)
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Tapping the start time opens the date and time pickers; their answers are then fed
        // straight to the fragment, with no picker view and Calendar's zero-based month.
        schedule.findViewById(R.id.tv_start_time).performClick();
        form.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        form.onTimeSet(null, 9, 30, 0);
        // Only the end time is set, so the end keeps the day chosen for the start.
        schedule.findViewById(R.id.tv_end_time).performClick();
        form.onTimeSet(null, 10, 45, 0);
        // weekly, until two weeks later
        schedule.findViewById(R.id.tv_repeat).performClick();
        // Repeat dialog item 2, whose choice the saved rrule below must show as FREQ=WEEKLY.
        choose(2);
        schedule.findViewById(R.id.tv_repeat_end).performClick();
        // Kept as the request so the repeat-end screen's result can be delivered back to the form
        // against it.
        Intent endRequest = Screens.next(schedule);
        MXStackActivity repeatEnd = Screens.start(endRequest);
        repeatEnd.findViewById(R.id.on_date_layout).performClick();
        top(repeatEnd, RepeatEndFragment.class).onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE) + 14);
        // The right title button confirms the end date and finishes the repeat-end screen with its
        // result.
        repeatEnd.findViewById(R.id.btn_right_text).performClick();
        assertTrue(repeatEnd.isFinishing());
        // Hands the repeat-end screen's result code and data back to the form, which is what the
        // real activity return would do.
        shadowOf(schedule).receiveResult(endRequest, shadowOf(repeatEnd).getResultCode(), shadowOf(repeatEnd).getResultIntent());
        schedule.findViewById(R.id.btn_right_text).performClick();
        assertTrue("scheduled, the form closes", Screens.waitFor(schedule::isFinishing));

        // lisi, the invitee, has the meet, named by a feed of the conversation
        List<String> meets = lisi.meetsIn(conversation);
        // Exactly one meet, so the form created no second board.
        assertEquals(1, meets.size());
        String meet = meets.get(0);
        assertTrue(lisi.memberUserIds(meet).contains(lisi.userId));
        assertEquals("Weekly review", lisi.boardProperty(meet, "name"));
        // Expected start: tomorrow at 9:30:00.000 local time, in epoch milliseconds.
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(String.valueOf(day.getTimeInMillis()), lisi.boardProperty(meet, "scheduled_start_time"));
        // 9:30 to 10:45 is 75 minutes, 75 × 60 × 1000 = 4,500,000 ms after the start.
        assertEquals(String.valueOf(day.getTimeInMillis() + 75 * 60 * 1000), lisi.boardProperty(meet, "scheduled_end_time"));
        String rrule = lisi.boardProperty(meet, "rrule");
        // Only the prefix is fixed; the BYDAY value that follows is not checked.
        assertTrue(rrule, rrule.startsWith("FREQ=WEEKLY;INTERVAL=1;BYDAY="));
        // The expected UNTIL is the last second, 23:59:59, of the day 14 days after the first
        // meet, in local time.
        Calendar until = (Calendar) day.clone();
        until.add(Calendar.DATE, 14);
        until.set(Calendar.HOUR_OF_DAY, 23);
        until.set(Calendar.MINUTE, 59);
        until.set(Calendar.SECOND, 59);
        // Formatted in UTC, so in a UTC+8 zone 23:59:59 local becomes 15:59:59Z of the same day.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertTrue(rrule, rrule.endsWith(";UNTIL=" + utc.format(until.getTime())));
        assertEquals("true", lisi.boardProperty(meet, "is_recurring_meet"));
    }

    @Test
    public void editStartAndCancelFromTheMeetInfo() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String conversation = lisi.startConversation(Session.user());
        BinderActivity chat = open(main, conversation);

        // scheduled with the form's defaults (the next full hour, for an hour), then renamed in its info
        schedule(chat, "Plan");
        MXStackActivity info = meetInfo(chat, "Plan");
        String meet = lisi.meetsIn(conversation).get(0);
        // The info's description of its views must include the meet's session key.
        assertTrue(Screens.describe(info).toString().contains(lisi.boardProperty(meet, "meet_session_key")));
        ((EditText) info.findViewById(R.id.et_topic)).setText("Plan B");
        // wangwu invited: the invite row opens the picker, whose answer joins the list
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        // Signed in first, so wangwu has a user id the picker can return.
        invite(info, wangwu.userId);
        assertNotNull(invitee(info, wangwu.userId));
        // Nothing reaches the server until the right title button saves the info.
        info.findViewById(R.id.btn_right_text).performClick();
        assertTrue("saved, the info closes", Screens.waitFor(info::isFinishing));
        // Name and members are read back from the server as lisi sees them.
        assertEquals("Plan B", lisi.boardProperty(meet, "name"));
        assertTrue(lisi.memberUserIds(meet).contains(wangwu.userId));

        // removed again: a long press on his row, Remove
        MXStackActivity edit = meetInfo(chat, "Plan B");
        // A long press on a member's row opens a popup menu whose first item is picked through its
        // click listener.
        invitee(edit, wangwu.userId).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // The removal takes effect only once the info is saved.
        edit.findViewById(R.id.btn_right_text).performClick();
        assertTrue(Screens.waitFor(edit::isFinishing));
        assertFalse(lisi.memberUserIds(meet).contains(wangwu.userId));

        // another one canceled from its info: lisi has it no more
        schedule(chat, "Retro");
        MXStackActivity retro = meetInfo(chat, "Retro");
        // The second meet of the conversation is taken to be Retro, scheduled after Plan.
        String retroMeet = lisi.meetsIn(conversation).get(1);
        assertTrue(lisi.memberUserIds(retroMeet).contains(lisi.userId));
        retro.findViewById(R.id.btn_cancel_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("canceled, the info closes", Screens.waitFor(retro::isFinishing));
        // Once canceled, lisi is no longer a member of that meet.
        assertFalse(lisi.memberUserIds(retroMeet).contains(lisi.userId));

        // started from its info: the meet binder runs, with the host in it
        MXStackActivity again = meetInfo(chat, "Plan B");
        again.findViewById(R.id.btn_start_meet).performClick();
        // Starting sets is_meet_started on the meet's board, which lisi then reads as true.
        assertTrue("the meet starts", Screens.waitFor(() -> "true".equals(lisi.boardProperty(meet, "is_meet_started"))));
        assertTrue(Screens.waitFor(again::isFinishing));
        // The live meet manager must report a meet in progress once the info has closed.
        assertTrue(LiveMeetManager.isMeetInProgress());
        Intent screen = Screens.next(again);
        assertEquals(LiveMeetActivity.class.getName(), screen.getComponent().getClassName());
        Activity live = Screens.start(screen);
        // Non-digits are stripped from the shown meet number before comparing it with the session
        // key.
        assertTrue("the meet screen shows its number", Screens.waitFor(() -> ((TextView) live.findViewById(R.id.live_meet_number))
                .getText().toString().replaceAll("\\D", "").equals(lisi.boardProperty(meet, "meet_session_key"))));
    }

    /** A colleague the host invites in the info and then starts the meet, without saving, is invited. */
    @Test
    public void anInviteeAddedThenStartedIsInvited() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String conversation = lisi.startConversation(Session.user());
        BinderActivity chat = open(main, conversation);
        schedule(chat, "Plan");
        MXStackActivity info = meetInfo(chat, "Plan");
        String meet = lisi.meetsIn(conversation).get(0);
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        invite(info, wangwu.userId);
        // The info is not saved before starting, so wangwu must be added by the start alone.
        info.findViewById(R.id.btn_start_meet).performClick();
        assertTrue("the meet starts", Screens.waitFor(() -> "true".equals(lisi.boardProperty(meet, "is_meet_started"))));
        // Membership is read only after the meet has started.
        assertTrue("with him invited", lisi.memberUserIds(meet).contains(wangwu.userId));
    }

    @Test
    public void anInviteeCanStartButNotChangeOrCancel() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String conversation = lisi.startConversation(Session.user());
        long start = System.currentTimeMillis() + 3600 * 1000;
        // The meet is lisi's, so the user is only an invitee; scheduled one hour ahead for 30
        // minutes.
        lisi.scheduleMeet(conversation, "Lisi's sync", start, start + 1800 * 1000, Session.user());
        BinderActivity chat = open(main, conversation);

        MXStackActivity info = meetInfo(chat, "Lisi's sync");
        // An invitee's info is read-only: no topic editing, no save, no cancel.
        assertFalse(info.findViewById(R.id.et_topic).isEnabled());
        assertFalse(info.findViewById(R.id.btn_right_text).isShown());
        assertFalse(info.findViewById(R.id.btn_cancel_meet).isShown());
        info.findViewById(R.id.tv_start_time).performClick();
        // Tapping the start time adds no fragment tagged schedule_meet_date, so no date picker
        // opens.
        assertEquals("no picker", null, info.getFragmentManager().findFragmentByTag("schedule_meet_date"));
        String meet = lisi.meetsIn(conversation).get(0);
        info.findViewById(R.id.btn_start_meet).performClick();
        // Starting stays open to an invitee and marks the meet started on the server.
        assertTrue("the invitee starts it", Screens.waitFor(() -> "true".equals(lisi.boardProperty(meet, "is_meet_started"))));
    }
}
