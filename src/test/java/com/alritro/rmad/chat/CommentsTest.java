/*
 * Drives the page-comments screen through the real UI under Robolectric, against a stub server and
 * a second signed-in member who creates the conversation and posts an image. Each test reaches the
 * comments the way a user does: it taps the file's message, which opens the viewer (openPage),
 * then taps the viewer's comments button (comments). What was actually sent is read back from the
 * other member's side of the server, and because delivery is asynchronous each check is polled
 * with Screens.waitFor. Voice tests stub the length the media reader reports before holding the
 * button, and every test ends by taking the viewer through pause, stop and destroy.
 */
package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.comment.CommentsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments on a page: a tap on a file's message in the conversation opens its page in the page
 * viewer, whose comments button shows the page's comments (CommentsFragment); a typed comment and a voice comment
 * (the voice button held while speaking) reach the other member.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Set again before every test; peers sign into it and read back what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Replaced before each test, so each test begins from the stub server's reset state.
        server = StubServer.reset();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string (an exact
     * match, unlike ConversationTest.holdsText, which accepts a substring); returns null when no
     * view matches.
     */
    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        // The instanceof check is part of the loop condition, so a view that is not a group skips
        // the loop and falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page viewer of the file's message in the conversation, opened by a tap on the message as the user does. */
    static ActivityController<PagerActivity> openPage(MainActivity main, String board, String name) throws Exception {
        // Waits until the conversation reaches the message list, then starts the chat screen on
        // it.
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        // A one-slot array, so the polling lambda can hand back the row it found; a captured local
        // variable can't be assigned inside it.
        TextView[] message = new TextView[1];
        // Polled because the history loads asynchronously; the search walks the ListView's
        // children, which are only the rows currently laid out.
        assertTrue("the file's message shows", Screens.waitFor(() -> (message[0] = textView(list, name)) != null));
        message[0].performClick();
        // Lets the work queued by the click run before the viewer is picked up from the chat.
        Screens.idle();
        return PagerTest.open(chat);
    }

    /**
     * Depth-first search over the manager's fragments and, for every added fragment, its child
     * manager; returns the first instance of the class, or null.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
            // The null check guards against empty entries in the fragment list, and only added
            // fragments are searched inside.
            if (f != null && f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), c);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The comments of the viewer's page, opened by its comments button. */
    static CommentsFragment comments(ActivityController<PagerActivity> viewer) {
        // The tap adds the comments fragment; idling lets that run before the search.
        viewer.get().findViewById(R.id.page_comments).performClick();
        Screens.idle();
        // find also looks inside child managers, so the fragment is found whether it is added
        // directly or nested under another fragment.
        CommentsFragment comments = find(viewer.get().getSupportFragmentManager(), CommentsFragment.class);
        assertNotNull(comments);
        return comments;
    }

    /** Each recording the app reads back lasts this long (ms), as the phone's media reader tells it. */
    static void recordingsLast(String millis) {
        // Maps every file descriptor to one data source key, so the duration below applies to
        // whatever file the recorder wrote, whatever its path.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        // The duration the app reads back is therefore this string; with "3200" the other member
        // later sees the comment as "voice 3200".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    /** Holds the voice button for the given time (ms) and lets it go, as the user records a voice comment. */
    static void holdToRecord(CommentsFragment comments, long millis) {
        View voice = comments.getView().findViewById(R.id.iv_voice);
        // The down event and the up event share this down time, as in one real gesture; the up
        // event's own time is read after the clock has moved on.
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper's clock by the hold time, so timers posted while the button is
        // down run as if it were held that long.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // A further 500 ms, so the work posted on release can run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aTextAndAVoiceCommentReachTheOtherMember() throws Exception {
        // Recording needs RECORD_AUDIO, so it is granted before the screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The other member opens a one-to-one conversation with the signed-in user and posts the
        // image whose page gets commented on.
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());

        ActivityController<PagerActivity> viewer = openPage(main, board, "plan.png");
        CommentsFragment comments = comments(viewer);
        ((EditText) comments.getView().findViewById(R.id.et_input)).setText("the door is too narrow");
        comments.getView().findViewById(R.id.btn_send).performClick();
        // The check is made on the other member's side of the server, so it passes only once the
        // comment has really been sent.
        assertTrue("lisi gets the comment", Screens.waitFor(() -> lisi.pageComments(board).contains("the door is too narrow")));

        // The stubbed length is 3200 ms and the hold 3500 ms, so the expected "voice 3200" below
        // shows that the sent length is the one the media reader reports.
        recordingsLast("3200");
        holdToRecord(comments, 3500);
        // Compared as an exact list, so order counts: the text comment first, then the voice
        // comment labelled with its length.
        assertTrue("lisi gets the voice comment", Screens.waitFor(() ->
                lisi.pageComments(board).equals(Arrays.asList("the door is too narrow", "voice 3200"))));
        // The commenter's own list shows both rows as well.
        assertTrue("both are listed", Screens.waitFor(() -> comments.getListView().getCount() == 2));
        viewer.pause().stop().destroy();
    }

    /** The entries of the latest list dialog (the comment menu), or none when no dialog shows. */
    private static List<String> menu() {
        // An empty result means no list dialog was showing; the dialog is dismissed after it is
        // read, so a later call finds nothing unless a new dialog has opened.
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a support AlertDialog that is still showing counts.
        if (d instanceof AlertDialog && d.isShowing()) {
            ListAdapter items = ((AlertDialog) d).getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                out.add(String.valueOf(items.getItem(i)));
            }
            d.dismiss();
        }
        return out;
    }

    /** The row of the comment at the position, laid out as the list shows it. */
    private static View row(ListView list, int position) {
        // Forces a measure and a layout at 480×2000, so the ListView creates child views for its
        // rows before one is fetched.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // getChildAt takes an index among the laid-out rows, so the first visible position is
        // subtracted from the adapter position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** My comment is changed (tap, Modify, Done) and deleted; the other member's comment offers only Copy. */
    @Test
    public void onlyMyOwnCommentIsModifiedOrDeleted() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());
        // The other member's comment exists before the page opens, so it is row 0 and the user's
        // own comment becomes row 1.
        lisi.commentOnPage(board, "too dark");

        ActivityController<PagerActivity> viewer = openPage(main, board, "plan.png");
        CommentsFragment comments = comments(viewer);
        ListView list = comments.getListView();
        assertTrue("lisi's comment shows", Screens.waitFor(() -> list.getCount() == 1));
        ((EditText) comments.getView().findViewById(R.id.et_input)).setText("brighter?");
        comments.getView().findViewById(R.id.btn_send).performClick();
        assertTrue("mine shows too", Screens.waitFor(() -> list.getCount() == 2));

        // The row is laid out first, so the click listener receives a real view.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("a tap on lisi's comment offers nothing", Arrays.asList(), menu());
        // The long press goes straight to the list's long-click listener with the row's view and
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertEquals(Arrays.asList("Copy"), menu());
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        // The user's own comment offers Copy, Delete and Modify, in that order.
        assertEquals(Arrays.asList("Copy", "Delete", "Modify"), menu());

        // A tap on the user's own comment opens a menu; choosing Modify turns the row into an
        // editor.
        list.performItemClick(row(list, 1), 1, 1);
        FilesTabTest.choose("Modify");
        // The row is fetched again after Modify; the test treats its second child as the edit box
        // and its third as the Done button.
        ViewGroup editing = (ViewGroup) row(list, 1);
        ((EditText) editing.getChildAt(1)).setText("brighter, please");
        editing.getChildAt(2).performClick();
        assertTrue("lisi sees it changed", Screens.waitFor(() ->
                lisi.pageComments(board).equals(Arrays.asList("too dark", "brighter, please"))));

        // The same tap now leads to Delete, after which the other member keeps only their own
        // comment.
        list.performItemClick(row(list, 1), 1, 1);
        FilesTabTest.choose("Delete");
        assertTrue("lisi sees it gone", Screens.waitFor(() -> lisi.pageComments(board).equals(Arrays.asList("too dark"))));
        // The commenter's list shrinks back to that one row too.
        assertTrue(Screens.waitFor(() -> list.getCount() == 1));
        viewer.pause().stop().destroy();
    }

    /** A voice recording that ends under a second is dropped, not sent. */
    @Test
    public void aRecordingUnderASecondIsNotSent() throws Exception {
        // Recording needs RECORD_AUDIO, so it is granted before the screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());

        ActivityController<PagerActivity> viewer = openPage(main, board, "plan.png");
        CommentsFragment comments = comments(viewer);
        // The length read back is 900 ms, under a second, although the button is held for 1000 ms.
        recordingsLast("900");
        holdToRecord(comments, 1000);
        Screens.idle();
        // Neither the server nor the local list gets an entry.
        assertEquals(Arrays.asList(), lisi.pageComments(board));
        assertEquals(0, comments.getListView().getCount());
        viewer.pause().stop().destroy();
    }

    /** The other member's voice comment plays from its row, which shows the time left, then its length again. */
    @Test
    public void theOtherMembersVoiceCommentPlays() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());
        // Posted with a 3000 ms length from an empty temporary file; the row shows that length as
        // 00:03.
        lisi.voiceCommentOnPage(board, java.io.File.createTempFile("voice", ".m4a").getAbsolutePath(), 3000);

        ActivityController<PagerActivity> viewer = openPage(main, board, "plan.png");
        ListView list = comments(viewer).getListView();
        assertTrue("lisi's voice comment shows", Screens.waitFor(() -> list.getCount() == 1));
        // The play label is the row's second child.
        TextView play = (TextView) ((ViewGroup) row(list, 0)).getChildAt(1);
        assertEquals("00:03", play.getText().toString());

        // Playback of any file resolves to this media entry: a 3000 ms clip with no preparation
        // delay.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("recording"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        play.performClick();
        // After one second the label shows the time left and the share played; the pattern accepts
        // 00:02 followed by two spaces and 20–39%, e.g. 1000 of 3000 ms is about 33%.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        String playing = ((TextView) ((ViewGroup) row(list, 0)).getChildAt(1)).getText().toString();
        assertTrue("time left and how far: " + playing, playing.matches("00:02  [23]\\d%"));
        // Another 2500 ms (3500 ms in all) runs past the end of the 3000 ms clip, so the label
        // shows the full length again.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("00:03", ((TextView) ((ViewGroup) row(list, 0)).getChildAt(1)).getText().toString());
        viewer.pause().stop().destroy();
    }

    /** In a half-hour zone (+5:30) the voice timer counts the recording from 0:00, not from the zone's 30:00. */
    @Test
    public void theVoiceTimerCountsFromNoughtInAHalfHourZone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The default zone is saved and restored in finally, so the change does not reach other
        // tests running in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        // A zone at +5:30, so a count that depended on the zone's offset would show the offset's
        // 30 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainActivity main = ChatSession.signIn();
            ChatPeer lisi = ChatPeer.signIn(server, "lisi");
            String board = lisi.startConversation(Session.user());
            lisi.addImage(board, "plan.png", PagerTest.picture());

            ActivityController<PagerActivity> viewer = openPage(main, board, "plan.png");
            CommentsFragment comments = comments(viewer);
            View voice = comments.getView().findViewById(R.id.iv_voice);
            long down = SystemClock.uptimeMillis();
            voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // One second passes while the button is held; the timer must still read exactly 0:00.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            assertEquals("0:00", ((TextView) comments.getView().findViewById(R.id.tv_record_timer)).getText().toString());
            // Releasing the button stops the recording before the viewer is torn down.
            voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            Screens.idle();
            viewer.pause().stop().destroy();
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

