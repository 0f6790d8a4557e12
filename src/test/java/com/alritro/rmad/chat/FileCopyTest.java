/*
 * Drives copying a conversation file to a group from start to finish under Robolectric. The peer
 * signs in on the stub server, starts a conversation with the app user, adds a file and makes a
 * group. The test then opens the Files tab, takes Forward from the file's info menu, picks the
 * group in the binder chooser and confirms the folder chooser without choosing a folder. The
 * results are read back from the peer's side of the stub server. Finally the jump dialog is
 * followed through the home screen into the group's BinderActivity.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.files.FilesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Copying a file: the Files tab's Forward entry (the copy, action 125) goes
 * through the binder and folder choosers; the group gets a copy at its top, told in its chat, and the
 * conversation keeps the file; Jump then opens the group's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCopyTest {

    /**
     * Set in setUp before the test; the peer signs in against it and reads the binders' contents
     * from it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Taken from StubServer.reset() before the test, so the conversation, file and group are
        // made on the stub as reset.
        server = StubServer.reset();
    }

    @Test
    public void aFileIsForwardedToAGroupAndStays() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The conversation id that the Files tab and the later checks are keyed on.
        final String board = lisi.startConversation(Session.user());
        File f = File.createTempFile("upload", ".txt");
        // try-with-resources closes the stream, so the bytes are written before the peer uploads
        // from the path.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("the plan".getBytes(StandardCharsets.UTF_8));
        }
        lisi.addFile(board, "plan.txt", f.getAbsolutePath());
        // The user is made a member here so that the binder chooser has the group to offer.
        final String group = lisi.createGroup("项目组", Session.user());

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = FilesTabTest.filesTab(chat);
        assertTrue(Screens.waitFor(() -> FilesTabTest.row(files, "plan.txt") >= 0));
        // true taps the row's info icon, which opens the list dialog that choose then picks
        // Forward from.
        FilesTabTest.tap(files, "plan.txt", true);
        FilesTabTest.choose(chat.getString(R.string.Forward));

        // One-slot arrays let the lambdas below hand a result out, since captured locals must stay
        // effectively final.
        Intent[] chooser = new Intent[1];
        assertTrue("the binder chooser opens", Screens.waitFor(() -> {
            // Drains every activity started from the chat and keeps the last one with an explicit
            // component; intents with none are passed over.
            for (Intent next; (next = Screens.next(chat)) != null; ) {
                if (next.getComponent() != null) {
                    chooser[0] = next;
                }
            }
            return chooser[0] != null;
        }));
        FragmentActivity stack = Screens.start(chooser[0]);
        SelectBinderFragment binders = null;
        // If more than one SelectBinderFragment is present, the last one in the manager's list is
        // used.
        for (Fragment fr : stack.getSupportFragmentManager().getFragments()) {
            if (fr instanceof SelectBinderFragment) {
                binders = (SelectBinderFragment) fr;
            }
        }
        assertNotNull(binders);
        final SelectBinderFragment list = binders;
        int[] at = {-1};
        assertTrue("the group is offered", Screens.waitFor(() -> {
            ListAdapter a = list.getListAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                Object item = a.getItem(i);
                // Rows are matched on binder id, not on the name shown.
                if (item instanceof UserBinder && group.equals(((UserBinder) item).getBinderId())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        ListView lv = list.getListView();
        // The child at the row's index is passed as the row's view, and the position doubles as
        // its id.
        lv.performItemClick(lv.getChildAt(at[0]), at[0], at[0]);
        Screens.idle();
        // The folder chooser counts as open once the fragment under its TAG has a view.
        assertTrue("the folder chooser opens", Screens.waitFor(() -> {
            Fragment fr = stack.getSupportFragmentManager().findFragmentByTag(SelectFolderFragment.TAG);
            return fr != null && fr.getView() != null;
        }));
        // The right button confirms with no folder picked; the check below looks at the group's
        // top level.
        stack.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();

        assertTrue("the group has a copy at its top", Screens.waitFor(() -> lisi.names(group, "", "files").contains("plan.txt")));
        // Checked without waiting, once the group has the copy: the source is kept, unlike the
        // move in FilesTabTest.
        assertTrue("the conversation keeps it", lisi.names(board, "", "files").contains("plan.txt"));
        assertTrue("it says so", Screens.waitFor(() -> chat.getString(R.string.Forwarded_successfully).equals(ShadowToast.getTextOfLatestToast())));

        // Jump opens the group's conversation (the chat's home screen hands it on to BinderActivity)
        DialogFragment[] jump = new DialogFragment[1];
        // The dialog fragment is found by tag, and its dialog must exist before its positive
        // button can be pressed.
        assertTrue("it offers the jump", Screens.waitFor(() -> (jump[0] = (DialogFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("jump_to_target_binder")) != null && jump[0].getDialog() != null));
        ((AlertDialog) jump[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The positive button starts the app's home screen from the chat; that screen is started
        // here to see what it does next.
        Activity home = Screens.start(Screens.next(chat));
        Intent[] open = new Intent[1];
        // The home screen hands the request on by starting another activity and finishing itself.
        assertTrue("the conversation opens", Screens.waitFor(() -> (open[0] = Screens.next(home)) != null));
        assertTrue("the home screen closes", home.isFinishing());
        BinderActivity target = Screens.start(open[0]);
        // The group's name appearing in the screen's text shows that the right binder opened.
        assertTrue("it is the group", Screens.waitFor(() -> Screens.describe(target).contains("项目组")));
        // The copy is told in the group's chat, as a new file is
        assertTrue("its message shows there", Screens.waitFor(() -> ConversationTest.lists(target, "plan.txt")));
    }
}
