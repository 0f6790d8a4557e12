/*
 * Exercises a conversation's Files tab against the stub server and supplies static helpers that
 * other chat tests share. filesTab finds the tab's FilesFragment, row and names read its
 * RecyclerView adapter, and tap clicks a row or its info icon. choose picks an entry in the latest
 * list dialog, and answer fills and confirms a tagged edit dialog. Each test has the peer set up
 * the binder, drives the app as a user would, then checks the result on the peer's side or in the
 * tab's rows. Screens.idle follows each click so queued work runs before the next look.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.importer.FileImportPresenter;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.vo.FileImportEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Files tab of a conversation (BinderFragment's tab bar, FilesFragment): the
 * other member's file is listed; a folder is made (its public link copied), the file renamed, moved into the folder
 * (the binder and folder choosers), and the folder deleted, each reaching the other member.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    /**
     * Set before each test; the peer signs in on it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /**
     * Clicks the Files button and searches the activity's fragments until a FilesFragment turns
     * up. The waitFor result is not asserted, so if none appears null is returned and the caller
     * fails on first use.
     */
    static FilesFragment filesTab(FragmentActivity chat) {
        chat.findViewById(R.id.btn_files).performClick();
        Screens.idle();
        FilesFragment[] found = new FilesFragment[1];
        Screens.waitFor(() -> (found[0] = find(chat.getSupportFragmentManager())) != null);
        return found[0];
    }

    /**
     * Depth-first: each fragment is tested, then, if it is added, its child fragments, so a tab
     * nested inside another fragment is still found. A null list from getFragments is treated as
     * empty, and the first match wins.
     */
    private static FilesFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments() == null ? new java.util.ArrayList<Fragment>() : fm.getFragments()) {
            if (f instanceof FilesFragment) {
                return (FilesFragment) f;
            }
            if (f != null && f.isAdded()) {
                FilesFragment inner = find(f.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static RecyclerView list(FilesFragment files) {
        // Needs the tab's view to exist; the rows live in this RecyclerView.
        return (RecyclerView) files.getView().findViewById(R.id.recyclerView);
    }

    /** The position of the row of the given name in the Files tab, or -1. */
    static int row(FilesFragment files, String name) {
        // An adapter that is not set yet reads as no rows; null items are skipped, and the first
        // row with the name wins.
        FilesAdapter adapter = (FilesAdapter) list(files).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null && name.equals(adapter.getItem(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    static java.util.List<String> names(FilesFragment files) {
        // Null items stay in as null, so index i here is the same position row() would give;
        // callers use this in failure messages.
        java.util.List<String> out = new java.util.ArrayList<>();
        FilesAdapter adapter = (FilesAdapter) list(files).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            out.add(adapter.getItem(i) == null ? null : adapter.getItem(i).getName());
        }
        return out;
    }

    /** Taps the row (or, with info, its info icon) as the user does. */
    static void tap(FilesFragment files, String name, boolean info) {
        RecyclerView rv = list(files);
        int pos = row(files, name);
        // Scrolling plus a forced measure and a layout at a fixed 480 by 4000 size make the
        // RecyclerView bind a view holder for the row, which findViewHolderForAdapterPosition
        // needs.
        rv.scrollToPosition(pos);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        // The message lists the tab's names, so a missing row shows what was there instead.
        assertNotNull("row shows: " + name + " at " + pos + " of " + names(files), holder);
        (info ? holder.itemView.findViewById(R.id.iv_info) : holder.itemView).performClick();
        Screens.idle();
    }

    /** Picks the entry of the given text in the latest list dialog. */
    static void choose(String text) {
        // Works on whatever dialog Robolectric showed last, so it must be called right after the
        // action that opens the list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are compared as text; the first equal one is clicked, and if none matches an
            // AssertionError names the text.
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Types the text in the edit dialog of the tag and presses its positive button. */
    static void answer(FilesFragment files, String tag, String text) {
        DialogFragment[] f = new DialogFragment[1];
        // Looks the dialog fragment up by tag in the tab's fragment manager and waits until its
        // dialog is built, since the button lookup needs the AlertDialog.
        assertTrue(tag, Screens.waitFor(() -> (f[0] = (DialogFragment) files.getFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null));
        AlertDialog dialog = (AlertDialog) f[0].getDialog();
        // Null leaves the edit field alone, for confirm dialogs such as the folder delete.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static String textFile(String name, String text) throws Exception {
        // The name is only the temp file's suffix; the peer gives the upload its own name in
        // addFile.
        File f = File.createTempFile("upload", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f.getAbsolutePath();
    }

    @Test
    public void aFolderIsMadeTheFileRenamedAndTheFolderDeleted() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.addFile(board, "plan.txt", textFile(".txt", "the plan"));

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = filesTab(chat);
        assertTrue("lisi's file is listed", Screens.waitFor(() -> row(files, "plan.txt") >= 0));

        // The new-folder entry is itself a row of the adapter, named with a plus sign before the
        // string.
        tap(files, "+ " + chat.getString(R.string.New_Folder), false);
        answer(files, "create_folder_dlg", "Docs");
        // The folder is checked on the peer's side, at the conversation's top level.
        assertTrue("lisi sees the folder", Screens.waitFor(() -> lisi.names(board, "", "folders").contains("Docs")));
        // the new folder opens; back at the top the file shows again
        assertTrue(Screens.waitFor(() -> row(files, "plan.txt") < 0));
        // The back-to-parent button returns the tab to the conversation's top, where both rows are
        // listed.
        files.getView().findViewById(R.id.btn_back_to_parent).performClick();
        assertTrue(Screens.waitFor(() -> row(files, "plan.txt") >= 0 && row(files, "Docs") >= 0));

        tap(files, "Docs", true);
        // Share opens a second list dialog, so Copy is chosen from the latest one.
        choose(chat.getString(R.string.Share));
        choose(chat.getString(R.string.Copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must hold the /view/ path of a public link.
        assertTrue("the folder's public link is copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/view/"));

        tap(files, "plan.txt", true);
        choose(chat.getString(R.string.Rename_File));
        // Only the base name is typed and the extension is kept, so plan-v2 becomes plan-v2.txt on
        // the peer's side.
        answer(files, "rename_file_dlg", "plan-v2");
        assertTrue("lisi sees the new name", Screens.waitFor(() -> lisi.names(board, "", "files").contains("plan-v2.txt")));
        assertTrue("the tab shows it", Screens.waitFor(() -> row(files, "plan-v2.txt") >= 0));

        tap(files, "Docs", true);
        choose(chat.getString(R.string.Delete_Folder));
        // The delete dialog has nothing to type, so null only presses its positive button.
        answer(files, "delete_file_dlg", null);
        // The peer's folder list coming back empty shows that the delete reached the stub.
        assertTrue("lisi no longer has the folder", Screens.waitFor(() -> lisi.names(board, "", "folders").isEmpty()));
        assertTrue("the tab drops it", Screens.waitFor(() -> row(files, "Docs") < 0));
    }

    /** A folder opened and left again: after the phone turns (the conversation, opened by its link, recreated) the tab stays at the top. */
    @Test
    public void theTopLevelStaysAfterThePhoneTurns() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.addFile(board, "plan.txt", textFile(".txt", "the plan"));
        lisi.addFolder(board, "Docs");
        // A deep link to the conversation, sent explicitly to SplashActivity so the splash screen
        // routes it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://open?binderid=" + board));
        link.setClassName(main, SplashActivity.class.getName());
        SplashActivity splash = Screens.start(link);
        Intent[] next = new Intent[1];
        assertTrue("the conversation opens", Screens.waitFor(() -> (next[0] = Screens.next(splash)) != null));
        // Built through an ActivityController rather than Screens.start so the same activity can
        // be recreated later; setup runs it through to resumed.
        ActivityController<BinderActivity> controller = Robolectric.buildActivity(BinderActivity.class, next[0]).setup();

        FilesFragment files = filesTab(controller.get());
        assertTrue(Screens.waitFor(() -> row(files, "Docs") >= 0));
        // A plain tap opens the folder; plan.txt leaving the rows shows the tab is inside it.
        tap(files, "Docs", false);
        assertTrue(Screens.waitFor(() -> row(files, "plan.txt") < 0));
        files.getView().findViewById(R.id.btn_back_to_parent).performClick();
        assertTrue(Screens.waitFor(() -> row(files, "plan.txt") >= 0));

        // recreate tears the activity down and builds a new one, as a rotation does, so the tab is
        // looked up again on the new instance.
        controller.recreate();
        FilesFragment turned = filesTab(controller.get());
        assertTrue("the tab still shows the top level", Screens.waitFor(() -> row(turned, "Docs") >= 0 && row(turned, "plan.txt") >= 0));
    }

    /** The tab lists files oldest first: a renamed file (changed just now) moves to the end. */
    @Test
    public void aRenamedFileMovesToItsNewPlace() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.addFile(board, "plan.txt", textFile(".txt", "the plan"));
        lisi.addFile(board, "notes.txt", textFile(".txt", "the notes"));

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = filesTab(chat);
        // Waits until both files are listed with notes.txt after plan.txt, the order they were
        // added in.
        assertTrue(Screens.waitFor(() -> row(files, "notes.txt") > row(files, "plan.txt") && row(files, "plan.txt") >= 0));
        tap(files, "plan.txt", true);
        choose(chat.getString(R.string.Rename_File));
        answer(files, "rename_file_dlg", "plan-v2");
        assertTrue(Screens.waitFor(() -> row(files, "plan-v2.txt") >= 0));
        // Read once more after the rename shows: plan-v2.txt must now sit after notes.txt.
        assertTrue("the renamed file is now last: " + names(files), row(files, "plan-v2.txt") > row(files, "notes.txt"));
    }

    /** Taps Web in the add-file panel shown in the view, types the address and presses Done. */
    private static void clip(ChatDetailsActivity chat, android.view.View panel, String url) throws Exception {
        LocationShareTest.withText(panel, chat.getString(R.string.web)).performClick();
        Screens.idle();
        // Web starts the clip screen from the chat, whichever panel it was tapped in.
        android.content.Intent open = Screens.next(chat);
        assertNotNull("the web clip screen opens", open);
        android.support.v4.app.FragmentActivity clip = Screens.start(open);
        ((EditText) clip.getSupportFragmentManager().getFragments().get(0).getView()).setText(url);
        // The right-hand button is Done; the screen finishing shows that the address was taken.
        clip.findViewById(R.id.btn_right_text).performClick();
        assertTrue("the screen closes", Screens.waitFor(clip::isFinishing));
    }

    /** The add-file panel's Web saves the address typed to the conversation, or the Files tab's folder, as a link file. */
    @Test
    public void anAddressTypedInWebIsSavedAsALinkFile() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        // addFolder returns the folder's id, used at the end to look inside it.
        final String folder = lisi.addFolder(board, "Links");
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        // The chat's add button shows its add-file panel, layout_chat_buttons, which clip searches
        // for Web.
        chat.findViewById(R.id.iv_addbutton).performClick();
        Screens.idle();
        clip(chat, chat.findViewById(R.id.layout_chat_buttons), "http://127.0.0.1:18080/plan");
        // A link is listed under its address as the file name.
        assertTrue("lisi gets the link", Screens.waitFor(() -> lisi.names(board, "", "files").contains("http://127.0.0.1:18080/plan")));
        assertTrue("a link page", lisi.pages(board).get(0).startsWith("60 "));

        FilesFragment files = filesTab(chat);
        assertTrue(Screens.waitFor(() -> row(files, "Links") >= 0));
        tap(files, "Links", false);
        // Inside the Links folder, the first link, saved at the top, is not listed.
        assertTrue(Screens.waitFor(() -> row(files, "http://127.0.0.1:18080/plan") < 0));
        // The tab's own add button shows the add-file panel inside the tab's view, so the second
        // address is saved into the open folder.
        files.getView().findViewById(R.id.btn_add_file).performClick();
        Screens.idle();
        clip(chat, files.getView(), "http://127.0.0.1:18080/minutes");
        // Checked under the folder's id rather than at the top.
        assertTrue("the link goes in the folder", Screens.waitFor(() -> lisi.names(board, folder, "files").contains("http://127.0.0.1:18080/minutes")));
    }

    /** A file is moved from the conversation into a folder of a group (the binder and folder choosers). */
    @Test
    public void aFileIsMovedIntoAFolderOfAnotherBinder() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.addFile(board, "plan.txt", textFile(".txt", "the plan"));
        final String group = lisi.createGroup("项目组", "zhangsan");
        // The id of the group's one folder here, used to check where the file lands.
        final String archive = lisi.addFolder(group, "Archive");

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = filesTab(chat);
        assertTrue(Screens.waitFor(() -> row(files, "plan.txt") >= 0));
        tap(files, "plan.txt", true);
        choose(chat.getString(R.string.Move_to));

        android.content.Intent[] chooser = new android.content.Intent[1];
        assertTrue("the binder chooser opens", Screens.waitFor(() -> {
            // Drains the chat's started activities through the Robolectric shadow directly and
            // keeps the last one with an explicit component.
            for (android.content.Intent next; (next = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    chooser[0] = next;
                }
            }
            return chooser[0] != null;
        }));
        android.support.v4.app.FragmentActivity stack = Screens.start(chooser[0]);
        com.belrazo.binder.ui.chooser.binder.SelectBinderFragment binders = null;
        for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.belrazo.binder.ui.chooser.binder.SelectBinderFragment) {
                binders = (com.belrazo.binder.ui.chooser.binder.SelectBinderFragment) f;
            }
        }
        assertNotNull(binders);
        final com.belrazo.binder.ui.chooser.binder.SelectBinderFragment list = binders;
        int[] at = {-1};
        assertTrue("the group is offered", Screens.waitFor(() -> {
            android.widget.ListAdapter a = list.getListAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                Object item = a.getItem(i);
                if (item instanceof com.belrazo.binder.model.entity.UserBinder
                        && group.equals(((com.belrazo.binder.model.entity.UserBinder) item).getBinderId())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        ListView lv = list.getListView();
        // Picking the group moves the chooser on to that group's folders.
        lv.performItemClick(lv.getChildAt(at[0]), at[0], at[0]);
        Screens.idle();

        com.belrazo.binder.ui.chooser.folder.SelectFolderFragment[] folders = new com.belrazo.binder.ui.chooser.folder.SelectFolderFragment[1];
        assertTrue("the folder chooser opens", Screens.waitFor(() -> {
            Fragment f = stack.getSupportFragmentManager().findFragmentByTag(
                    com.belrazo.binder.ui.chooser.folder.SelectFolderFragment.TAG);
            folders[0] = (com.belrazo.binder.ui.chooser.folder.SelectFolderFragment) f;
            // The folder list counts as loaded once it has exactly one row, the Archive folder.
            return f != null && f.getView() != null && ((ListView) f.getView()).getCount() == 1;
        }));
        ListView folderList = (ListView) folders[0].getView();
        // Row 0 is picked as the target folder before the right button confirms the move.
        folderList.performItemClick(folderList.getChildAt(0), 0, 0);
        Screens.idle();
        stack.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();

        assertTrue("the file is in the group's folder", Screens.waitFor(() -> lisi.names(group, archive, "files").contains("plan.txt")));
        // The conversation's top has no files left: Move takes the file out, unlike the copy in
        // FileCopyTest.
        assertTrue("and gone from the conversation", Screens.waitFor(() -> lisi.names(board, "", "files").isEmpty()));
    }

    /** More of the tab's add-file panel lists only the sources that panel shows: each, switched on, is in it. */
    @Test
    public void moreListsOnlyTheSourcesThePanelShows() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatDetailsActivity chat = ConversationTest.open(main, lisi.startConversation(Session.user()));
        FilesFragment files = filesTab(chat);
        // Opens the tab's add-file panel, which add_page_container holds.
        files.getView().findViewById(R.id.btn_add_file).performClick();
        Screens.idle();
        ViewGroup panel = (ViewGroup) files.getView().findViewById(R.id.add_page_container);
        LocationShareTest.withText(panel, "More").performClick();
        Screens.idle();
        // More starts the sources screen from the chat; its RepositoriesFragment lists each source
        // as an entry.
        Activity stack = Screens.start(Screens.next(chat));
        ListView list = RenameTest.top((FragmentActivity) stack, RepositoriesFragment.class).getListView();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 0));
        // Sorted sets, so the two sides compare by content regardless of order or repeats.
        Set<Long> listed = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(list.getAdapter().getItemId(i));
            // Each entry that is switched off is clicked to switch it on, so after confirming,
            // every listed source should show in the panel.
            if (!((FileImportEntry) list.getAdapter().getItem(i)).isActive()) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // The right button confirms the choice and closes the sources screen.
        stack.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();

        Set<Long> shown = new TreeSet<>();
        // The panel's entries sit two levels down, each tagged with its Integer entry id.
        ViewGroup entries = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            int id = (Integer) entries.getChildAt(i).getTag();
            // the gallery shows as photos and videos, the camera as a photo to take; More is the panel's own
            if (id != FileImportPresenter.ENTRY_ID_MORE) {
                // Panel ids are mapped back to the listed ones. Choose photo and choose video both
                // count as the gallery, and take photo counts as the camera, so a panel showing
                // both photo and video adds the gallery id once. The cast to long matches the Long
                // ids from getItemId.
                shown.add((long) (id == FileImportPresenter.ENTRY_ID_CHOOSE_PHOTO || id == FileImportPresenter.ENTRY_ID_CHOOSE_VIDEO
                        ? FileImportPresenter.ENTRY_ID_GALLERY : id == FileImportPresenter.ENTRY_ID_TAKE_PHOTO ? FileImportPresenter.ENTRY_ID_CAMERA : id));
            }
        }
        assertEquals(listed, shown);
    }
}
