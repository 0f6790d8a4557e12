/*
 * Robolectric tests of the public library and of files colleagues share, both opened from the Mine
 * tab of the main screen. One test saves a public file into the personal root and checks that a
 * second save asks before overwriting. The other follows a colleague's share list and conversation
 * to the single-document screen and saves the file there. Assertions compare DocumentServices
 * records, chiefly file tokens, between owners after a server reset per test.
 */
package com.alritro.rmad.documents;

import android.widget.AdapterView;

import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.PublicDocumentActivity;
import com.alritro.nest.document.activity.ShareConversationDocumentActivity;
import com.alritro.nest.document.activity.ShareDocumentActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DocumentServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The public library and the files colleagues share with me, reached from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class PublicAndSharedTest {

    private static final String ME = "U1001";

    private DocumentServices docs;

    @Before
    public void setUp() {
        docs = StubServer.reset().service(DocumentServices.class);
    }

    private static MainAppActivity mine() throws Exception {
        MainAppActivity main = DocFlow.login();
        // Opens the Mine tab; idle lets the tab's views appear before the library buttons are
        // clicked.
        main.findViewById(R.id.main_mine).performClick();
        Screens.idle();
        return main;
    }

    @Test
    public void savesAPublicFileToMyFolderOverwritingOnlyWhenConfirmed() throws Exception {
        MainAppActivity main = mine();
        main.findViewById(R.id.radio_button_document_public).performClick();
        PublicDocumentActivity pub = DocFlow.open(main, PublicDocumentActivity.class);
        DocFlow.waitShows(pub, "规章制度");
        AdapterView<?> list = DocFlow.list(pub, R.id.list_document_public);
        DocFlow.click(list, "规章制度");
        DocFlow.waitShows(pub, "员工手册.pdf");

        // Swipe-menu item 0 saves the public file into my library's root.
        DocFlow.swipeMenu(list, "员工手册.pdf", 0);
        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "员工手册.pdf") != null));
        String token = docs.docOf(DocumentServices.PUBLIC, "员工手册.pdf").fileToken;
        // The saved copy carries the public file's token, so it refers to the same stored file and
        // no upload happens.
        assertEquals(token, docs.docOf(ME, "员工手册.pdf").fileToken);
        assertEquals("", docs.docOf(ME, "员工手册.pdf").parentId);

        DocFlow.swipeMenu(list, "员工手册.pdf", 0);
        assertTrue(Screens.waitFor(() -> Screens.describeDialog().contains("文件“员工手册.pdf”已存在，是否覆盖？")));
        // The createTime before cancelling is kept to prove that cancel changed nothing.
        java.util.Date saved = docs.docOf(ME, "员工手册.pdf").createTime;
        DocFlow.dialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        Screens.idle();
        assertEquals(saved, docs.docOf(ME, "员工手册.pdf").createTime);

        DocFlow.swipeMenu(list, "员工手册.pdf", 0);
        assertTrue(Screens.waitFor(() -> Screens.describeDialog().contains("文件“员工手册.pdf”已存在，是否覆盖？")));
        DocFlow.dialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        // Confirming gives the record a later createTime, and the count below stays at one record,
        // so overwriting replaces the file and does not add one.
        assertTrue(Screens.waitFor(() -> saved.before(docs.docOf(ME, "员工手册.pdf").createTime)));
        assertEquals(1, docs.docs.values().stream().filter(x -> ME.equals(x.owner) && "员工手册.pdf".equals(x.name)).count());
    }

    @Test
    public void opensAFileAColleagueShared() throws Exception {
        MainAppActivity main = mine();
        main.findViewById(R.id.radio_button_document_share).performClick();
        ShareDocumentActivity share = DocFlow.open(main, ShareDocumentActivity.class);
        DocFlow.waitShows(share, "李四");
        // The share list groups files by colleague; tapping the colleague opens a conversation
        // listing what they shared.
        DocFlow.click(DocFlow.list(share, R.id.list_document_share), "李四");

        ShareConversationDocumentActivity talk = DocFlow.open(share, ShareConversationDocumentActivity.class);
        DocFlow.waitShows(talk, "季度总结.xlsx");
        DocFlow.click(DocFlow.list(talk, R.id.list_document_share), "季度总结.xlsx");
        DownloadSingleDocumentActivity one = DocFlow.open(talk, DownloadSingleDocumentActivity.class);
        DocFlow.waitShows(one, "季度总结.xlsx");

        one.findViewById(R.id.button_document_save).performClick();
        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "季度总结.xlsx") != null));
        // Saving copies the record of "U1002"'s file into ME's library with the same token.
        assertEquals(docs.docOf("U1002", "季度总结.xlsx").fileToken, docs.docOf(ME, "季度总结.xlsx").fileToken);
    }
}
