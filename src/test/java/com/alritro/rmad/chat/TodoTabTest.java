package com.alritro.rmad.chat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesAdapter;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The To-Do tab of a conversation (BinderFragment's tab bar, TodoFragment with
 * its new to-do panel and list): a to-do is made, the other member sees it, it opens in the to-do
 * detail, and a comment written there reaches the other member.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTabTest {

    /**
     * Set fresh in setUp; every ChatPeer of a test signs in against it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** The list of the To-Do tab (the to-do detail's comments are a list too). */
    private static ListView todoList(ChatDetailsActivity chat) {
        return (ListView) chat.findViewById(R.id.todo_container).findViewById(android.R.id.list);
    }

    /**
     * A null list gives false, so this can be polled before the tab has built its list. Each
     * adapter item is matched by its String.valueOf containing the text, so it depends on the
     * item's toString including the title.
     */
    private static boolean listShows(ChatDetailsActivity chat, String text) {
        ListView list = todoList(chat);
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aToDoMadeInTheTabReachesTheOtherMemberOpensAndTakesAComment() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());

        final ChatDetailsActivity chat = ConversationTest.open(main, board);
        // Switches the conversation to its To-Do tab, where the new to-do panel holds
        // et_todo_title.
        chat.findViewById(R.id.btn_todo).performClick();
        Screens.idle();

        EditText title = (EditText) chat.findViewById(R.id.et_todo_title);
        title.setText("book the room");
        // No idle here; the two waits below poll until the to-do reaches the peer and the tab.
        chat.findViewById(R.id.btn_add_todo).performClick();

        assertTrue("lisi has the to-do", Screens.waitFor(() -> lisi.todoNames(board).contains("book the room")));
        assertTrue("the tab lists it", Screens.waitFor(() -> listShows(chat, "book the room")));

        ListView list = todoList(chat);
        // Position 0 is the only to-do in this conversation, so the first child is the one just
        // made.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.idle();
        View details = chat.findViewById(R.id.todo_details);
        assertTrue("the to-do detail opens", details.getVisibility() == View.VISIBLE);
        // Waits until the detail has loaded the to-do, found anywhere in the chat's description.
        assertTrue(Screens.waitFor(() -> Screens.describe(chat).contains("book the room")));

        ((EditText) details.findViewById(R.id.edt_send_comment)).setText("the small one");
        details.findViewById(R.id.btn_send).performClick();
        assertTrue("lisi has the comment", Screens.waitFor(() -> lisi.todoComments(board).contains("the small one")));
        // the conversation tells of the to-do and its comment as to-do feeds, not as folders
        chat.findViewById(R.id.btn_chat).performClick();
        Screens.idle();
        assertFalse(ConversationTest.shows(chat, "a folder"));
        assertTrue("the to-do's line", Screens.waitFor(() -> ConversationTest.lists(chat, "Created this To-Do")));
    }

    /** An empty title adds nothing. */
    @Test
    public void anEmptyTitleIsNotAdded() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        chat.findViewById(R.id.btn_todo).performClick();
        Screens.idle();

        ((EditText) chat.findViewById(R.id.et_todo_title)).setText("   ");
        chat.findViewById(R.id.btn_add_todo).performClick();
        // The result is ignored. The wait acts as a bounded pause that gives a wrongly added to-do
        // time to reach the peer, and it ends early only if one arrives.
        Screens.waitFor(() -> !lisi.todoNames(board).isEmpty());
        // The first check names a to-do stored with an empty title; the second fails on any to-do
        // at all.
        assertFalse(lisi.todoNames(board).contains(""));
        assertTrue(lisi.todoNames(board).isEmpty());
    }

    /** Opens the to-do of the name from the To-Do tab; the detail. */
    private static View openDetail(ChatDetailsActivity chat, String name) {
        // Clicks the tab button first, so it works whether the chat or the tab is showing.
        chat.findViewById(R.id.btn_todo).performClick();
        Screens.idle();
        assertTrue("the tab lists " + name, Screens.waitFor(() -> listShows(chat, name)));
        ListView list = todoList(chat);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(name)) {
                // Clicks every row whose item text contains the name, not only the first.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Screens.idle();
        View details = chat.findViewById(R.id.todo_details);
        // Requiring the name inside the panel makes sure it shows this to-do and not one opened
        // earlier.
        assertTrue("the to-do detail opens", Screens.waitFor(() -> details.getVisibility() == View.VISIBLE
                && shows(details, name)));
        return details;
    }

    /** The view under the root that shows the text, or null. */
    private static View find(View root, String text) {
        // Unlike TeamsTest.withText, this matches a substring and only views that isShown reports
        // visible along with all their ancestors. As a result, text left in a hidden panel or row
        // is skipped. The search is depth-first and returns the first hit.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** Picks the entry of the latest popup menu, as a tap on it does. */
    private static void pick(String entry) {
        // Uses the popup shown last, matches the entry's title exactly and calls the menu's click
        // listener with that item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (entry.equals(String.valueOf(item.getTitle()))) {
                Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                Screens.idle();
                return;
            }
        }
        // Reached only when no title matched; the message names the missing entry.
        throw new AssertionError("no entry " + entry);
    }

    /** The detail's More menu, then its entry. */
    private static void more(View details, int entry) {
        // The More control is found by its label in the current resources, so it must be on screen
        // in the detail.
        find(details, details.getContext().getString(R.string.More)).performClick();
        Screens.idle();
        pick(details.getContext().getString(entry));
    }

    /** The edit dialog showing: its text typed, then its positive button. */
    private static void answer(String text) {
        // Reads the dialog shown last. A null text leaves the dialog's fields alone, as for the
        // delete confirmation, which is answered with null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** A date, then a time, picked in the pickers that show. */
    private static void pickTime(Calendar at) {
        // The date dialog must be confirmed before the time dialog exists, since each is read as
        // the latest dialog. Calendar's zero-based MONTH is what updateDate takes. Only year,
        // month, day, hour and minute are picked; seconds and milliseconds are not.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** The screen that the chat started (a chooser). */
    private static FragmentActivity started(ChatDetailsActivity chat) throws Exception {
        // The one-slot array lets the polling lambda keep the intent once Screens.next stops
        // returning null; that intent is then started as the chooser.
        Intent[] next = new Intent[1];
        assertTrue("a chooser opens", Screens.waitFor(() -> (next[0] = Screens.next(chat)) != null));
        return Screens.start(next[0]);
    }

    /** Copies or moves the detail's to-do to the binder, through the binder and folder choosers. */
    private static void copyTo(ChatDetailsActivity chat, View details, int entry, String binderId) throws Exception {
        // The entry is Copy_to or Move_to; both go through the same binder and folder choosers.
        more(details, entry);
        chooseBinder(started(chat), binderId, "the binder is offered");
    }

    /** In the binder chooser (the stack), picks the binder (told by the offered assertion) and the folder chooser's Done. */
    static void chooseBinder(FragmentActivity stack, String binderId, String offered) {
        // Keeps the last SelectBinderFragment among the stack's fragments; none is an assertion
        // failure.
        SelectBinderFragment binders = null;
        for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectBinderFragment) {
                binders = (SelectBinderFragment) f;
            }
        }
        assertNotNull(binders);
        SelectBinderFragment list = binders;
        // One-slot array so the lambda can record the row. The last adapter position holding the
        // binder wins, and polling goes on until the adapter has it.
        int[] at = {-1};
        assertTrue(offered, Screens.waitFor(() -> {
            ListAdapter a = list.getListAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (a.getItem(i) instanceof UserBinder && binderId.equals(((UserBinder) a.getItem(i)).getBinderId())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        // The adapter position is used as the child index as well, which holds while the list is
        // not scrolled.
        list.getListView().performItemClick(list.getListView().getChildAt(at[0]), at[0], at[0]);
        Screens.idle();
        assertTrue("the folder chooser opens", Screens.waitFor(() -> {
            Fragment f = stack.getSupportFragmentManager().findFragmentByTag(SelectFolderFragment.TAG);
            return f != null && f.getView() != null;
        }));
        // Once the folder chooser's view exists, the right button confirms the folder it opened
        // on.
        stack.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();
    }

    /**
     * The to-do detail's More renames the to-do, sets its due date and reminder, flags it,
     * attaches a file of the conversation (removed again from its row), copies and moves it to another
     * conversation, and deletes a to-do; its line tells the latest activity and how many; lisi sees each.
     */
    @Test
    public void theDetailRenamesDatesFlagsAttachesCopiesMovesAndDeletes() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        final String group = lisi.createGroup("项目组", Session.user());
        // A real temp file with content, so the peer can add it to the conversation as plan.txt.
        File file = File.createTempFile("plan", ".txt");
        Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        lisi.addFile(board, "plan.txt", file.getAbsolutePath());
        // The id is kept for property reads on the server; "order lunch" is made only to be
        // deleted.
        final String todo = lisi.createTodo(board, "book the room");
        lisi.createTodo(board, "order lunch");
        final ChatDetailsActivity chat = ConversationTest.open(main, board);

        View details = openDetail(chat, "order lunch");
        more(details, R.string.Delete);
        // A null answer just presses the confirmation's positive button.
        answer(null);
        assertTrue("lisi's to-do is gone", Screens.waitFor(() -> !lisi.todoNames(board).contains("order lunch")));
        assertTrue("the detail closes", Screens.waitFor(() -> details.getVisibility() != View.VISIBLE));
        assertTrue("the tab no longer lists it", Screens.waitFor(() -> !listShows(chat, "order lunch")));

        openDetail(chat, "book the room");
        more(details, R.string.Rename);
        answer("book the big room");
        assertTrue("lisi sees the name", Screens.waitFor(() -> lisi.todoNames(board).contains("book the big room")));
        assertTrue(Screens.waitFor(() -> shows(details, "book the big room")));

        Calendar due = Calendar.getInstance();
        // A fixed local time with milliseconds zeroed, so the millisecond value equals what
        // minute-precision pickers produce and can be compared with the server's due_date as a
        // string.
        due.set(2027, Calendar.JANUARY, 15, 9, 30, 0);
        due.set(Calendar.MILLISECOND, 0);
        more(details, R.string.todo_due_date);
        pickTime(due);
        String dueAt = String.valueOf(due.getTimeInMillis());
        assertTrue("lisi sees the due date", Screens.waitFor(() -> dueAt.equals(lisi.itemProperty(board, todo, "due_date"))));
        // The label followed by a space appears once a due date is shown after it.
        assertTrue(Screens.waitFor(() -> shows(details, chat.getString(R.string.todo_due_date) + " ")));
        more(details, R.string.todo_remind_me);
        // The reminder is one day before the due date.
        due.add(Calendar.DATE, -1);
        pickTime(due);
        assertTrue(Screens.waitFor(() -> shows(details, chat.getString(R.string.todo_remind_me) + " ")));
        // The peer's my_reminder_time must differ from the user's reminder, so a reminder set here
        // is not written as the peer's.
        assertNotEquals("the reminder is the user's own", String.valueOf(due.getTimeInMillis()),
                lisi.itemProperty(board, todo, "my_reminder_time"));
        more(details, R.string.todo_flag);
        assertTrue("lisi sees the flag", Screens.waitFor(() -> "true".equals(lisi.itemProperty(board, todo, "is_marked"))));
        // made, renamed, due, reminded, flagged; the same due date picked again sends nothing
        more(details, R.string.todo_due_date);
        // Moving a day forward again brings the calendar back to the due date already set.
        due.add(Calendar.DATE, 1);
        pickTime(due);
        assertTrue(Screens.waitFor(() -> shows(details, chat.getString(R.string.Activities) + " (5)")));

        more(details, R.string.todo_add_attachment);
        FragmentActivity files = started(chat);
        RecyclerView rv = (RecyclerView) files.findViewById(R.id.recyclerView);
        int[] row = {-1};
        assertTrue("the conversation's file is offered", Screens.waitFor(() -> {
            SelectFilesAdapter a = (SelectFilesAdapter) rv.getAdapter();
            for (int i = 0; a != null && i < a.getItemCount(); i++) {
                if (a.getItem(i) != null && "plan.txt".equals(a.getItem(i).getName())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        // Lays out a tall 480 by 4000 box so a view holder exists for the file's row;
        // findViewHolderForAdapterPosition gives none for a row that is not laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        // Confirms the picked file as the attachment.
        files.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();
        assertTrue("lisi sees the attachment", Screens.waitFor(() -> "true".equals(lisi.itemProperty(board, todo, "has_references"))));
        assertTrue("its row shows", Screens.waitFor(() -> shows(details, "plan.txt")));
        // the sixth activity: the due date picked again sent nothing
        assertTrue(Screens.waitFor(() -> shows(details, chat.getString(R.string.Activities) + " (6)")
                && shows(details, chat.getString(R.string.added_an_attachment))));
        // Remove on the attachment row takes it off the to-do again; removing it counts as the
        // seventh activity.
        find(details, chat.getString(R.string.Remove)).performClick();
        assertTrue("lisi sees it removed", Screens.waitFor(() -> "false".equals(lisi.itemProperty(board, todo, "has_references"))));
        assertTrue(Screens.waitFor(() -> !shows(details, "plan.txt") && shows(details, chat.getString(R.string.Activities) + " (7)")));

        copyTo(chat, details, R.string.Copy_to, group);
        assertTrue("lisi finds the copy", Screens.waitFor(() -> lisi.todoNames(group).contains("book the big room")));
        assertTrue(Screens.waitFor(() -> chat.getString(R.string.Copied_Successfully).equals(ShadowToast.getTextOfLatestToast())));
        // No wait: the copy was already seen in the group, and the original must still be in the
        // board.
        assertTrue("the to-do stays", lisi.todoNames(board).contains("book the big room"));

        copyTo(chat, details, R.string.Move_to, group);
        // Two in the group means the earlier copy plus the moved to-do. The board is empty because
        // "order lunch" was deleted and this one moved.
        assertTrue("lisi finds it moved", Screens.waitFor(() -> lisi.todoNames(group).size() == 2 && lisi.todoNames(board).isEmpty()));
        assertTrue(Screens.waitFor(() -> chat.getString(R.string.todo_moved).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("the detail closes", Screens.waitFor(() -> details.getVisibility() != View.VISIBLE));
        assertTrue("the tab no longer lists it", Screens.waitFor(() -> !listShows(chat, "book the big room")));
    }

    /** Of two to-dos made in the same millisecond, one renamed, the tab still lists the other. */
    @Test
    public void aToDoMadeInTheSameMillisecondAsAnotherStaysWhenThatIsRenamed() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        // lisi makes to-dos until the last two share their millisecond
        List<String> made = new ArrayList<>();
        // Keeps creating until the last two share a created_time, capped by the assertion at 100.
        // For example, if to-dos [2] and [3] share it, made holds four ids, other is "to-do [2]"
        // and "to-do [3]" is renamed.
        while (made.size() < 2 || !lisi.itemProperty(board, made.get(made.size() - 1), "created_time")
                .equals(lisi.itemProperty(board, made.get(made.size() - 2), "created_time"))) {
            assertTrue("two in one millisecond", made.size() < 100);
            made.add(lisi.createTodo(board, "to-do [" + made.size() + "]"));
        }
        String other = "to-do [" + (made.size() - 2) + "]";
        final ChatDetailsActivity chat = ConversationTest.open(main, board);

        View details = openDetail(chat, "to-do [" + (made.size() - 1) + "]");
        more(details, R.string.Rename);
        answer("renamed");
        assertTrue("the tab lists the new name", Screens.waitFor(() -> listShows(chat, "renamed")));
        // No wait: the tab has already refreshed with the new name, and the other to-do must still
        // be there.
        assertTrue("and the other to-do", listShows(chat, other));
    }

    /**
     * A long press on one's own comment in the to-do detail offers Edit and Delete; the
     * comment changes, then goes, for both members. Lisi's comment offers neither.
     */
    @Test
    public void aCommentIsEditedAndDeletedFromItsLongPress() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        String todo = lisi.createTodo(board, "book the room");
        final ChatDetailsActivity chat = ConversationTest.open(main, board);
        View details = openDetail(chat, "book the room");
        ((EditText) details.findViewById(R.id.edt_send_comment)).setText("the small one");
        details.findViewById(R.id.btn_send).performClick();
        // Inside the detail, android.R.id.list is the comment list.
        View comments = details.findViewById(android.R.id.list);
        assertTrue(Screens.waitFor(() -> shows(comments, "the small one")));
        lisi.commentTodo(board, todo, "a projector too");
        assertTrue(Screens.waitFor(() -> shows(comments, "a projector too")));
        ((View) find(comments, "a projector too").getParent()).performLongClick();
        assertEquals("lisi's comment is not the user's to change", 0, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());

        ((View) find(comments, "the small one").getParent()).performLongClick();
        Screens.idle();
        pick(chat.getString(R.string.Edit));
        answer("the big one");
        assertTrue("lisi sees it edited", Screens.waitFor(() -> lisi.todoComments(board).contains("the big one")));
        // Checked at once: once the new text is seen, the old one must be gone rather than kept
        // beside it.
        assertFalse(lisi.todoComments(board).contains("the small one"));
        assertTrue(Screens.waitFor(() -> shows(comments, "the big one") && !shows(comments, "the small one")));

        ((View) find(comments, "the big one").getParent()).performLongClick();
        Screens.idle();
        pick(chat.getString(R.string.Delete));
        assertTrue("lisi sees it gone", Screens.waitFor(() -> !lisi.todoComments(board).contains("the big one")));
        assertTrue(Screens.waitFor(() -> !shows(comments, "the big one")));
    }
}
