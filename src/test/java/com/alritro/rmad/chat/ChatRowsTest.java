/*
 * Robolectric tests for the rows of a conversation list: a second user (a ChatPeer) posts
 * messages, files, to-dos and meetings to a board shared with the signed-in session, the
 * conversation opens, and each test taps, long-presses or presses labelled buttons in rows, then
 * checks the intent, menu, dialog or view state that follows. The helpers find, rowOrNull, row,
 * offers and tap locate a row by the text it shows. When that row is not laid out they scroll the
 * ListView toward it, and they retry through Screens.waitFor until it shows. opened and viewer
 * pick the next started activity by its fragment-class extra or by its component. setUp resets
 * StubServer before every test and keeps the result for the peers' sign-ins.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatListViewAdapter;
import com.belrazo.binder.ui.chat.ChatPopupMenu;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.settings.BinderEmailFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import chatcore.ChatServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rows of a conversation (ChatListViewAdapter): each kind of message offers what the
 * conversation screen (ChatFragment.onItemClick) does with it, by a tap, a long press or a small
 * labelled button of its row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    /**
     * Server returned by StubServer.reset() in setUp; every test signs its ChatPeer in against
     * this instance.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before every test, so each test's peers use the server from this test's reset.
        server = StubServer.reset();
    }

    /** The view of v (or v) whose text is the given one (or holds it, when whole is false), or null. */
    private static View find(View v, String text, boolean whole) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match in child order. With whole true the text must equal the shown text; with false it
        // only has to be contained, so "plan" matches a view showing "plan.png" only when whole is
        // false.
        if (v instanceof TextView) {
            String shown = ((TextView) v).getText().toString();
            if (whole ? text.equals(shown) : shown.contains(text)) {
                return v;
            }
        }
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup ends
        // the search with no children visited.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, whole);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The newest row of the conversation that shows the text, once scrolled to and shown; else null. */
    private static View rowOrNull(Activity chat, String text) {
        // Walks adapter positions from the last to the first. Each position gets a fresh view from
        // getView(i, null, list) only to test its text, so rows that are off screen are still
        // found.
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            if (find(list.getAdapter().getView(i, null, list), text, false) != null) {
                // the newest such row, not the newest of those on the screen
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                if (shown != null && find(shown, text, false) != null) {
                    return shown;
                }
                // The matching row isn't on screen yet, so the list scrolls toward it and null is
                // returned; a caller polling through waitFor finds the laid-out child on a later
                // try.
                list.setSelection(i);
                // Stops at the newest match even after scrolling, so older rows with the same text
                // are never checked.
                return null;
            }
        }
        return null;
    }

    /** The row of the conversation that shows the text, once it shows. */
    static View row(Activity chat, String text) {
        // One-element array, because the lambda can only capture effectively final locals but must
        // hand back the row it found.
        View[] row = new View[1];
        // Each poll may scroll the list; the assertion fails, naming the text, if no row ever
        // shows it.
        assertTrue("a row shows " + text, Screens.waitFor(() -> (row[0] = rowOrNull(chat, text)) != null));
        return row[0];
    }

    /** Whether the row that shows the text offers the control of the label. */
    private static boolean offers(Activity chat, String rowText, String label) {
        // False while the row isn't laid out, so a waitFor around offers keeps polling while
        // rowOrNull scrolls.
        View row = rowOrNull(chat, rowText);
        return row != null && find(row, label, true) != null;
    }

    /** Taps the control (the message, or a button) of the label in the row that shows the text. */
    public static void tap(Activity chat, String rowText, String label) {
        // The row is matched by substring and the label exactly. Because waitFor only yields a
        // boolean, the row and control are looked up again after it succeeds.
        assertTrue(rowText + "'s row offers " + label, Screens.waitFor(() -> offers(chat, rowText, label)));
        find(rowOrNull(chat, rowText), label, true).performClick();
        // Lets the work posted by the click run before the caller's next check.
        Screens.idle();
    }

    /** The screen (a fragment in its own activity) that the conversation opens next. */
    private static Intent opened(Activity chat, Class<?> fragment) {
        Intent[] next = new Intent[1];
        // An intent whose fragment-class extra names another class doesn't end the wait; polling
        // goes on until one names the given class, and the first such intent is kept.
        assertTrue(fragment.getSimpleName() + " opens", Screens.waitFor(() -> {
            Intent intent = Screens.next(chat);
            // Compares the fully qualified class name, while the failure message uses the simple
            // name.
            if (intent != null && fragment.getName().equals(intent.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS))) {
                next[0] = intent;
            }
            return next[0] != null;
        }));
        return next[0];
    }

    /** The page viewer that the conversation opens next. */
    private static Intent viewer(Activity chat) {
        Intent[] next = new Intent[1];
        assertTrue("the page viewer opens", Screens.waitFor(() -> {
            Intent intent = Screens.next(chat);
            // Matched by the explicit component's class name; intents with no component are passed
            // over.
            if (intent != null && intent.getComponent() != null
                    && PagerActivity.class.getName().equals(intent.getComponent().getClassName())) {
                next[0] = intent;
            }
            return next[0] != null;
        }));
        return next[0];
    }

    /** A voice message plays and a second tap stops it; a video plays; a page takes a voice note. */
    @Test
    public void aVoiceMessagePlaysAndStopsAVideoPlaysAndAPageTakesANote() throws Exception {
        // the phone's player knows the recording (2 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Lisi posts a voice message of 2000 ms, a video and an image to the board, in that order,
        // before the conversation opens.
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.sendVoice(board, SigningTest.aFile(".m4a"), 2000);
        lisi.addVideo(board, "trip.mp4", SigningTest.aFile(".mp4"));
        lisi.addImage(board, "plan.png", PagerTest.picture());
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        // Play and Stop serve as both row text and button label; at this point only the voice
        // message's row shows Play, so tap(chat, play, play) presses its button.
        String play = chat.getString(R.string.Play);
        String stop = chat.getString(R.string.Stop_Playing);
        tap(chat, play, play);
        // After the tap, the same row's label turns to Stop, and waitFor polls until it shows.
        assertTrue("it plays", Screens.waitFor(() -> offers(chat, stop, stop)));
        tap(chat, stop, stop);
        assertTrue("a second tap stops it", Screens.waitFor(() -> offers(chat, play, play)));

        tap(chat, "trip.mp4", "trip.mp4");
        // The video's intent is read straight from the application's shadow, not through
        // Screens.next, and only an ACTION_VIEW one is kept.
        Intent[] video = new Intent[1];
        assertTrue("the video goes to the player", Screens.waitFor(() -> {
            Intent next = shadowOf(chat.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                video[0] = next;
            }
            return video[0] != null;
        }));
        assertEquals("video/*", video[0].getType());
        assertTrue(video[0].getData().getPath().endsWith(".mp4"));

        // The image row's Note button opens the page viewer with startRecording set to true.
        tap(chat, "plan.png", chat.getString(R.string.Note));
        assertTrue("the page opens recording", viewer(chat).getBooleanExtra("startRecording", false));

        // a voice comment on a page (the binder's first, the video's; its row names the file) plays and stops too
        lisi.voiceCommentOnPage(board, SigningTest.aFile(".m4a"), 2000);
        // The comment's row names the file, and rowOrNull takes the newest row that shows
        // "trip.mp4", so this picks the comment's row over the video's own row.
        tap(chat, "trip.mp4", play);
        assertTrue("the comment plays", Screens.waitFor(() -> offers(chat, "trip.mp4", stop)));
        tap(chat, "trip.mp4", stop);
        assertTrue("a second tap stops it", Screens.waitFor(() -> offers(chat, "trip.mp4", play)));
    }

    /** A comment on a page and one on a to-do show their text in the chat. */
    @Test
    public void aCommentOnAPageAndOnATodoShowItsText() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "seating-plan.png", PagerTest.picture());
        lisi.commentOnPage(board, "move the door");
        lisi.commentTodo(board, lisi.createTodo(board, "Buy milk"), "two litres");
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        // Passes only when each comment text shows in some row, scrolling if needed.
        row(chat, "move the door");
        row(chat, "two litres");
    }

    /** A page opens from its row and is annotated, commented on and shared there; a web note is edited. */
    @Test
    public void aPageOpensAndIsAnnotatedCommentedSharedAndEditedFromItsRow() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());
        lisi.addWebNote(board, "minutes.html", SigningTest.aFile(".html"));
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        // Tapping the name opens the viewer with no "open" extra; the Annotate, Comments and Edit
        // buttons set it to "annotation", "comments" and "edit", and Edit here belongs to the web
        // note.
        tap(chat, "plan.png", "plan.png");
        assertEquals(null, viewer(chat).getStringExtra("open"));
        tap(chat, "plan.png", chat.getString(R.string.Annotate));
        assertEquals("annotation", viewer(chat).getStringExtra("open"));
        tap(chat, "plan.png", chat.getString(R.string.Comments));
        assertEquals("comments", viewer(chat).getStringExtra("open"));
        tap(chat, "minutes.html", chat.getString(R.string.Edit));
        assertEquals("edit", viewer(chat).getStringExtra("open"));

        // Share first shows a dialog of options. Choosing Share starts a chooser whose
        // EXTRA_INTENT carries the link text, which must contain "/view/".
        tap(chat, "plan.png", chat.getString(R.string.Share));
        assertTrue("the share options show", Screens.waitFor(() ->
                Screens.describeDialog().toString().contains(chat.getString(R.string.Share))));
        FilesTabTest.choose(chat.getString(R.string.Share));
        Intent[] shared = new Intent[1];
        assertTrue("the link goes to the share chooser", Screens.waitFor(() -> {
            Intent next = Screens.next(chat);
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                shared[0] = next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            return shared[0] != null;
        }));
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).contains("/view/"));
    }

    /** A file's More menu; long presses on a sender (a mention), a message and a to-do (their menus). */
    @Test
    public void theMoreMenuAndTheLongPressesOfRows() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "hello from lisi");
        lisi.createTodo(board, "Buy milk");
        lisi.addImage(board, "plan.png", PagerTest.picture());
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        // the unread marker is a line over the new messages, without sender, date or controls
        String unread = chat.getString(R.string._New_Messages, "").trim();
        // Formatted with an empty argument and trimmed, so only the fixed part of the label is
        // searched, by substring. The row's tag is the adapter's ViewHolder, and the marker's
        // holder has an empty name, a GONE time and no buttons.
        ChatListViewAdapter.ViewHolder marker = (ChatListViewAdapter.ViewHolder) row(chat, unread).getTag();
        assertEquals("", marker.tvName.getText().toString());
        assertEquals(View.GONE, marker.tvTime.getVisibility());
        assertEquals(0, marker.buttons.getChildCount());

        tap(chat, "plan.png", chat.getString(R.string.More));
        // The More button shows a PopupMenu, whose copy item is clicked through the listener the
        // shadow records.
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("the file's menu shows", menu);
        android.view.MenuItem forward = menu.getMenu().findItem(ChatPopupMenu.BTN_COPY);
        assertNotNull("it offers the copy to another chat", forward);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(forward);
        Screens.idle();
        // Copying to another chat starts SelectBinderFragment in its own activity.
        opened(chat, SelectBinderFragment.class);

        // The long press goes to the message's own text view, not to the whole row.
        View message = find(row(chat, "hello from lisi"), "hello from lisi", true);
        message.performLongClick();
        Screens.idle();
        assertTrue("the message's menu shows", Screens.describeDialog().toString().contains(chat.getString(R.string.Copy)));
        // Each menu dialog is dismissed before the next long press.
        ShadowDialog.getLatestDialog().dismiss();

        String todo = chat.getString(R.string.created_this_to_do);
        find(row(chat, todo), todo, true).performLongClick();
        Screens.idle();
        assertTrue("the to-do's menu shows", Screens.describeDialog().toString().contains(chat.getString(R.string.Forward)));
        ShadowDialog.getLatestDialog().dismiss();

        // A long press on the sender's name adds "@" and the trimmed name to the input field.
        TextView sender = ((ChatListViewAdapter.ViewHolder) row(chat, "hello from lisi").getTag()).tvName;
        sender.performLongClick();
        Screens.idle();
        String input = ((EditText) chat.findViewById(R.id.et_input)).getText().toString();
        assertTrue("lisi is mentioned: " + input, input.contains("@" + sender.getText().toString().trim()));
    }

    /** A to-do's row opens the to-do, and its activities. */
    @Test
    public void aTodosRowOpensTheTodoAndItsActivities() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        String todo = lisi.createTodo(board, "Buy milk");
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        String line = chat.getString(R.string.created_this_to_do);
        tap(chat, line, line);
        assertEquals("the to-do opens", View.VISIBLE, chat.findViewById(R.id.todo_details).getVisibility());
        tap(chat, line, chat.getString(R.string.Activities));
        Intent activities = opened(chat, TodoCommentsFragment.class);
        assertEquals(todo, activities.getBundleExtra(UIDevice.KEY_FRAGMENT_ARGS).getString("todo_id"));
    }

    /** A meeting started from the conversation is joined from its row while it runs. */
    @Test
    public void aMeetingInProgressIsJoinedFromItsRow() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        String number = lisi.startMeet(board, "Standup", Session.user());
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        // The row's Join_the_Meet button starts MeetJoinFragment, carrying the meet number from
        // startMeet in ARG_JOIN_MEET_ID.
        tap(chat, "Standup", chat.getString(R.string.Join_the_Meet));
        Intent join = opened(chat, MeetJoinFragment.class);
        assertEquals(number, join.getBundleExtra(UIDevice.KEY_FRAGMENT_ARGS).getString(MeetJoinFragment.ARG_JOIN_MEET_ID));
        // Meet now's join (type 2): the number shown, Join joins it and the meet screen opens
        MXStackActivity joining = Screens.start(join);
        assertTrue("its number shows", Screens.describe(joining).toString().contains(number));
        // The first child of the fragment's root view must be disabled.
        assertFalse("and can't be changed", ((ViewGroup) RenameTest.top(joining, MeetJoinFragment.class).getView()).getChildAt(0).isEnabled());
        // Pressing btn_right_text joins; peekNextStartedActivity reads the next intent without
        // taking it, and LiveMeetManager must then report a meet in progress.
        joining.findViewById(R.id.btn_right_text).performClick();
        assertTrue("the meet screen opens", Screens.waitFor(() -> {
            Intent started = shadowOf(joining).peekNextStartedActivity();
            return started != null && LiveMeetActivity.class.getName().equals(started.getComponent().getClassName());
        }));
        assertTrue("the meet is joined", LiveMeetManager.isMeetInProgress());
    }

    /** A meeting started at once shows in its info when it started, and once over when it ended. */
    @Test
    public void aMeetingStartedAtOnceTellsWhenItStartedAndEnded() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.startMeet(board, "Standup", Session.user());
        String meet = lisi.meetsIn(board).get(0);
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        // Expected text is the Starts label, two spaces, then the meet_start_time board property
        // parsed as a long and formatted by DateFormatUtil.
        String starts = chat.getString(R.string.Starts) + "  "
                + DateFormatUtil.formatDateTime(Long.parseLong(lisi.boardProperty(meet, "meet_start_time")));

        tap(chat, "Standup", "Standup");
        MXStackActivity info = Screens.start(opened(chat, MeetInfoFragment.class));
        assertEquals(starts, ((TextView) info.findViewById(R.id.tv_start_time)).getText().toString());
        // While the meet runs, the end-time view isn't shown.
        assertFalse("no end while it runs", info.findViewById(R.id.tv_end_time).isShown());
        // The server's clock moves on 30 × 60 × 1000 = 1,800,000 ms before lisi ends the meet.
        ChatServer.get().passTime(30 * 60 * 1000);
        lisi.endMeet(meet);
        // Tapping again opens a fresh info screen, and its start time must still match.
        tap(chat, "Standup", "Standup");
        MXStackActivity over = Screens.start(opened(chat, MeetInfoFragment.class));
        assertEquals(starts, ((TextView) over.findViewById(R.id.tv_start_time)).getText().toString());
        String ends = chat.getString(R.string.Ends) + "  "
                + DateFormatUtil.formatDateTime(Long.parseLong(lisi.boardProperty(meet, "meet_end_time")));
        String shown = ((TextView) over.findViewById(R.id.tv_end_time)).getText().toString();
        // Pattern.quote makes the end text literal, and the pattern then requires " (30 mins)" or
        // " (31 mins)" after it.
        assertTrue(shown, over.findViewById(R.id.tv_end_time).isShown()
                && shown.matches(java.util.regex.Pattern.quote(ends) + " \\(3[01] mins\\)"));
    }

    /** A signing request opens the document; an upload is cancelled; a favourite is undone. */
    @Test
    public void aSigningRequestOpensAnUploadIsCancelledAndAFavouriteUndone() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        String file = lisi.addFile(board, "contract.pdf", SigningTest.aFile(".pdf"));
        lisi.sendForSigning(board, file, SigningTest.otherMember(lisi, board));
        lisi.sendText(board, "keep this");
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        // Tapping the document sent for signing opens the viewer with sign_stage VIEW.
        tap(chat, "contract.pdf", "contract.pdf");
        assertEquals("VIEW", viewer(chat).getStringExtra("sign_stage"));

        // Marking the message a favourite through its menu gives its row an Unfavorite button, and
        // tapping that button removes it.
        ConversationTest.messageMenu(chat, "keep this", chat.getString(R.string.Favorite));
        String unfavorite = chat.getString(R.string.Unfavorite);
        tap(chat, "keep this", unfavorite);
        assertTrue("it is no longer a favourite", Screens.waitFor(() -> !offers(chat, "keep this", unfavorite)));

        // over a slow line the photo stays uploading
        ChatServer.get().setUploadRate(16);
        ConversationTest.takePhoto(chat);
        String cancel = chat.getString(R.string.Cancel);
        // Two files while the photo uploads (contract.pdf and the photo); after the cancel the
        // count must drop back to one and no row may show Cancel.
        assertTrue("the photo is uploading", Screens.waitFor(() -> lisi.names(board, "", "files").size() == 2));
        tap(chat, cancel, cancel);
        Screens.idle();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the upload is gone", Screens.waitFor(() -> lisi.names(board, "", "files").size() == 1
                && rowOrNull(chat, cancel) == null));
    }

    /** The conversation's first row adds members, edits the description and shows its e-mail address. */
    @Test
    public void theFirstRowAddsMembersEditsTheDescriptionAndShowsTheEmailAddress() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Plans", Session.user());
        lisi.describe(board, "Where the plans are made");
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        // created_this_topic is the text of the group's first row, which carries the member,
        // description and e-mail buttons.
        String first = chat.getString(R.string.created_this_topic);
        tap(chat, first, chat.getString(R.string.Add_Members_to_Chat));
        // Only checks that some activity starts.
        assertNotNull("the invite opens", Screens.next(chat));
        tap(chat, first, chat.getString(R.string.Edit_the_Description));
        assertTrue("the description's editor shows it",
                Screens.waitFor(() -> Screens.describeDialog().toString().contains("Where the plans are made")));
        ShadowDialog.getLatestDialog().dismiss();

        // The e-mail button starts BinderEmailFragment, which must show the board id followed by
        // "@binder.local".
        tap(chat, first, chat.getString(R.string.Email_Address_of_Binder));
        Activity email = Screens.start(opened(chat, BinderEmailFragment.class));
        assertTrue(Screens.describe(email).toString(), Screens.describe(email).toString().contains(board + "@binder.local"));
    }

    /** A group's settings offer its e-mail address, which is shown and copied. */
    @Test
    public void aGroupsSettingsShowItsEmailAddressToCopy() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Plans", Session.user());

        // Opened by link; waitFor polls until the group's name "Plans" shows.
        BinderActivity chat = RenameTest.openByLink(main, board);
        assertTrue("the binder loads", Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        // Clicking the title starts the settings screen, and BinderSettingsFragment is taken from
        // its top.
        chat.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = Screens.start(Screens.next(chat));
        BinderSettingsFragment fragment = RenameTest.top(settings, BinderSettingsFragment.class);
        View row = find(fragment.getView(), chat.getString(R.string.Email_Address_of_Binder), true);
        assertNotNull("the settings offer the e-mail address", row);
        ((View) row.getParent()).performClick();
        Screens.idle();
        BinderEmailFragment email = RenameTest.top(settings, BinderEmailFragment.class);
        assertNotNull("the address shows", email);
        assertNotNull(find(email.getView(), board + "@binder.local", true));
        // Copy puts the address on the clipboard, and the first item of the primary clip must
        // equal it.
        find(email.getView(), chat.getString(R.string.Copy), true).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                settings.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(board + "@binder.local", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
