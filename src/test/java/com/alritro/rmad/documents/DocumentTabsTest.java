/*
 * Tests DocumentActivity's personal, public and shared tabs against DocumentServices. documents()
 * logs in and starts the screen, more() opens the visible tab's menu panel, and saveInto()
 * confirms a SaveDocumentActivity in a chosen folder. The tests create folders and reject a
 * duplicate name. They copy a public or a shared document into the user's space and list shared
 * documents by category, then check the server's record of the user's documents.
 */
package com.alritro.rmad.documents;

import android.content.Intent;
import android.view.View;

import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.document.activity.EditDocumentCategoryActivity;
import com.alritro.nest.document.activity.EditDocumentPublicActivity;
import com.alritro.nest.document.activity.EditDocumentShareActivity;
import com.alritro.nest.document.activity.SaveDocumentActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.DocumentServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The document screen with its personal, public and shared tabs (nothing in the app's start opens it: it is started
 * as the system would, for the logged-in user), and the edit, save and category screens its tabs open.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTabsTest {

    /**
     * User id of the logged-in account, owner of the created folders and saved copies.
     */
    private static final String ME = "U1001";

    private DocumentServices docs;

    @Before
    public void setUp() {
        docs = StubServer.reset().service(DocumentServices.class);
    }

    /**
     * Started directly with an application intent; waiting for a personal document means the first
     * tab has loaded.
     */
    private static DocumentActivity documents() throws Exception {
        DocFlow.login();
        DocumentActivity d = Screens.start(new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class));
        DocFlow.waitShows(d, "周报.txt");
        return d;
    }

    /** Opens the tab's "more" panel and taps the entry of the id. */
    private static void more(DocumentActivity d, int entry) {
        // DocFlow.shown returns the last added visible fragment, so the menu of the current tab is
        // used.
        View tab = DocFlow.shown(d);
        tab.findViewById(R.id.title_right_menu_icon).performClick();
        tab.findViewById(entry).performClick();
        Screens.idle();
    }

    /** The save screen: opens the folder of the given name (none: my top level) and confirms. */
    private static void saveInto(SaveDocumentActivity save, String folder) {
        // A top-level folder name shows that the save list has loaded.
        DocFlow.waitShows(save, "项目资料");
        if (folder != null) {
            // Opening the folder is confirmed by waiting for a document inside it.
            DocFlow.click(DocFlow.list(save, R.id.list_document), folder);
            DocFlow.waitShows(save, "需求说明.docx");
        }
        save.findViewById(R.id.title_right_layout).performClick();
        // Waits until the save screen finishes before the caller reads the server's state.
        assertTrue(Screens.waitFor(save::isFinishing));
    }

    @Test
    public void createsAFolderAndOpensIt() throws Exception {
        DocumentActivity d = documents();
        more(d, R.id.button_create_new_folder);
        // The dialog's text field id comes from the com.cjj library's resources, not the app's.
        DocFlow.typeInDialog(com.cjj.R.id.text, "合同", R.id.confirm);
        DocFlow.waitShows(d, "合同");
        assertNotNull(docs.folderOf(ME, "合同"));

        more(d, R.id.button_create_new_folder);
        DocFlow.typeInDialog(com.cjj.R.id.text, "项目资料", R.id.confirm);
        // Creating a folder whose name already exists only shows a toast.
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("已存在同名文件夹")));

        // Tapping the folder opens it inside the same tab, which then lists its document.
        DocFlow.click(DocFlow.list(DocFlow.shown(d), R.id.list_document_personal), "项目资料");
        DocFlow.waitShows(d, "需求说明.docx");
    }

    @Test
    public void savesAPublicFileIntoMyFolder() throws Exception {
        DocumentActivity d = documents();
        d.findViewById(R.id.radio_button_document_public).performClick();
        DocFlow.waitShows(d, "公司简介.txt");
        more(d, R.id.button_document_edit);
        EditDocumentPublicActivity edit = DocFlow.open(d, EditDocumentPublicActivity.class);
        DocFlow.waitShows(edit, "公司简介.txt");
        DocFlow.click(DocFlow.list(edit, R.id.list_document_edit), "公司简介.txt");
        edit.findViewById(R.id.button_save).performClick();

        saveInto(DocFlow.open(edit, SaveDocumentActivity.class), "项目资料");
        DocumentServices.Doc copy = docs.docOf(ME, "公司简介.txt");
        // The copy must sit in the chosen folder and carry the same fileToken as the public
        // original.
        assertEquals(docs.folderOf(ME, "项目资料").id, copy.parentId);
        assertEquals(docs.docOf(DocumentServices.PUBLIC, "公司简介.txt").fileToken, copy.fileToken);
    }

    @Test
    public void savesAFileAColleagueShared() throws Exception {
        DocumentActivity d = documents();
        d.findViewById(R.id.radio_button_document_share).performClick();
        // The shared tab first lists the colleagues who shared; opening one lists their files.
        DocFlow.waitShows(d, "李四");
        DocFlow.click(DocFlow.list(DocFlow.shown(d), R.id.list_document_share), "李四");
        DocFlow.waitShows(d, "季度总结.xlsx");
        more(d, R.id.button_document_edit);
        EditDocumentShareActivity edit = DocFlow.open(d, EditDocumentShareActivity.class);
        DocFlow.waitShows(edit, "季度总结.xlsx");
        DocFlow.click(DocFlow.list(edit, R.id.list_document_edit), "季度总结.xlsx");
        edit.findViewById(R.id.button_save).performClick();

        saveInto(DocFlow.open(edit, SaveDocumentActivity.class), null);
        // An empty parentId records the copy at the user's top level.
        assertEquals("", docs.docOf(ME, "季度总结.xlsx").parentId);
    }

    @Test
    public void listsSharedFilesByCategoryAndSavesOne() throws Exception {
        DocumentActivity d = documents();
        d.findViewById(R.id.radio_button_document_share).performClick();
        DocFlow.waitShows(d, "李四");
        // The category view must show both shared documents.
        more(d, R.id.button_inspect_category);
        DocFlow.waitShows(d, "调研报告.docx");
        assertTrue(DocFlow.shows(d, "季度总结.xlsx"));

        View category = DocFlow.shown(d);
        category.findViewById(R.id.radio_button_document_category_image).performClick();
        // The image category has no documents, so the no_document view appears.
        assertTrue(Screens.waitFor(() -> category.findViewById(R.id.no_document).isShown()));
        category.findViewById(R.id.radio_button_document_category_document).performClick();
        DocFlow.waitShows(d, "调研报告.docx");

        // In the category view the title menu icon opens the edit screen directly, with no menu
        // panel.
        category.findViewById(R.id.title_right_menu_icon).performClick();
        EditDocumentCategoryActivity edit = DocFlow.open(d, EditDocumentCategoryActivity.class);
        DocFlow.waitShows(edit, "调研报告.docx");
        DocFlow.click(DocFlow.list(edit, R.id.list_document_recent), "调研报告.docx");
        edit.findViewById(R.id.button_save).performClick();

        saveInto(DocFlow.open(edit, SaveDocumentActivity.class), null);
        // Saving from the category edit screen must create the user's own copy.
        assertNotNull(docs.docOf(ME, "调研报告.docx"));
    }
}
