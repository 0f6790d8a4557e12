/*
 * Hosts FileOptionDialog over a conversation's Files tab and reads the option rows it lists. It
 * then clicks the first row and checks that the tab's create-folder dialog makes a folder the peer
 * can see on the stub server.
 */
package com.alritro.rmad.chat;

import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.files.FileOptionDialog;
import com.belrazo.binder.ui.files.FilesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * FileOptionDialog, which nothing opens, hosted over a conversation's Files tab with the tab
 * (FilesFragment.onItemClick, which dispatches its ITEM_ ids) as its listener: the options not
 * enabled (Add File, Select all files) are left out, and New folder makes a folder that reaches
 * the other member.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOptionDialogTest {

    @Test
    public void theOptionsListedActOnTheConversationsFiles() throws Exception {
        StubServer server = StubServer.reset();
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = FilesTabTest.filesTab(chat);

        // The seven flags decide which options are listed; with these, the dialog lists exactly
        // the two rows asserted below.
        FileOptionDialog dialog = FileOptionDialog.newInstance(false, true, true, false, true, true, true);
        dialog.setOnItemClickListener(files);
        // The tag is how the dialog is looked up afterwards to see that it has closed.
        dialog.show(chat.getSupportFragmentManager(), "file_options");
        Screens.idle();
        ListView list = (ListView) dialog.getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Each item is turned into text with String.valueOf so it can be compared with the
        // resource strings.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // Order counts: New folder comes first, Select files second.
        assertEquals(java.util.Arrays.asList(chat.getString(R.string.New_Folder), chat.getString(R.string.Select_Files)), rows);

        // No view is passed; the id comes from the adapter for row 0, the New folder row.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Screens.idle();
        assertNull("the dialog closes", chat.getSupportFragmentManager().findFragmentByTag("file_options"));
        // The click reaches the tab, which opens its create-folder dialog under that tag; answer
        // types the name and confirms.
        FilesTabTest.answer(files, "create_folder_dlg", "Docs");
        assertTrue("lisi sees the folder", Screens.waitFor(() -> lisi.names(board, "", "folders").contains("Docs")));
    }
}
