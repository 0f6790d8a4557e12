/*
 * Robolectric tests that drive the newer document screens and then check the server state in
 * DocumentServices, which StubServer.reset() restores before each test. host() logs in, starts
 * DocumentSelectActivity and waits for its personal list to load. detail() calls the list
 * fragment's viewDocument on a matching row and waits for the DocumentDetailActivity that opens.
 * The user picker and the folder picker are started from the intent the detail asked for, driven,
 * and their result is handed back to the detail through its shadow. Checks poll with
 * Screens.waitFor because the screens' server calls finish after the click returns.
 */
package com.alritro.rmad.documents;

import android.app.Activity;
import android.content.Intent;

import com.alritro.nest.document.activity.DocumentDetailActivity;
import com.alritro.nest.document.activity.DocumentShareRecordActivity;
import com.alritro.nest.document.activity.DocumentSelectActivity;
import com.alritro.nest.document.activity.MoveTargetFolderSelectActivity;
import com.alritro.nest.document.activity.fragment.PersonalDocumentListFragment;
import com.alritro.nest.document.activity.fragment.PublicDocumentListFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import stubserver.DocumentServices;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The newer document screens. Nothing in the program creates their lists, so they are hosted in
 * DocumentSelectActivity (the program's own host of a PersonalDocumentListFragment); the detail and its pickers are
 * opened from the list as the list opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerDocumentsTest {

    /**
     * Owner id the tests use for DocumentServices lookups such as docOf(ME, name) and folderOf(ME,
     * name).
     */
    private static final String ME = "U1001";

    private DocumentServices docs;

    @Before
    public void setUp() {
        // Each test gets fresh server state, so a document that one test renamed, moved or deleted
        // is back for the next; docs is read directly in the assertions.
        docs = StubServer.reset().service(DocumentServices.class);
    }

    /** DocumentSelectActivity with its personal list loaded. */
    private static DocumentSelectActivity host() throws Exception {
        // The intent's context is the activity DocFlow.login() returns, so the host screen starts
        // after login.
        Intent intent = new Intent(DocFlow.login(), DocumentSelectActivity.class);
        DocumentSelectActivity select = Robolectric.buildActivity(DocumentSelectActivity.class, intent).setup().get();
        // Waiting for "周报.txt" proves the personal list has loaded from the server before any test
        // taps or reads its rows.
        lists(select, "周报.txt");
        return select;
    }

    /** Waits until the document list on the screen holds the named document. */
    private static void lists(Activity a, String name) {
        // Polls instead of asserting once, because the list fills only after its request returns;
        // the name doubles as the failure message.
        assertTrue(name, Screens.waitFor(() -> DocFlow.names(DocFlow.list(a, R.id.document_list)).contains(name)));
    }

    private static void tap(Activity a, String name) {
        // Looks the row up by its text inside document_list anywhere in the window, so it works
        // for whichever fragment currently holds that list.
        DocumentSelectTest.tapRow(a.getWindow().getDecorView(), R.id.document_list, name);
    }

    @Test
    public void bothListsShowTheirDocumentsAFolderOpensAndARowOpensItsDetail() throws Exception {
        DocumentSelectActivity select = host();
        lists(select, "季度计划.pdf");
        // Tapping a folder row navigates into it; "需求说明.docx" is checked because only the folder's
        // contents hold it.
        tap(select, "项目资料");
        lists(select, "需求说明.docx");

        // commitNow runs the swap synchronously, so the public fragment's views exist before
        // lists() searches for its rows.
        select.getSupportFragmentManager().beginTransaction()
                .replace(R.id.document_select_container, new PublicDocumentListFragment()).commitNow();
        lists(select, "公司简介.txt");
        tap(select, "规章制度");
        lists(select, "员工手册.pdf");
        tap(select, "员工手册.pdf");
        // DocFlow.open picks up the activity the host started from the tapped row; waitShows then
        // confirms the detail loaded that file.
        DocumentDetailActivity detail = DocFlow.open(select, DocumentDetailActivity.class);
        DocFlow.waitShows(detail, "员工手册.pdf");
    }

    /** The detail of the named document, opened from the personal list as the list opens a row's detail. */
    private static DocumentDetailActivity detail(DocumentSelectActivity select, String name) throws Exception {
        // The cast holds only while the container still holds the personal list, so this helper
        // cannot follow a swap to the public list.
        PersonalDocumentListFragment list = (PersonalDocumentListFragment)
                select.getSupportFragmentManager().findFragmentById(R.id.document_select_container);
        android.widget.AdapterView<?> rows = DocFlow.list(select, R.id.document_list);
        // Walks every adapter position, not only the visible children, and skips items that are
        // not FileBean, so a row scrolled off screen can still be opened.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof FileBean && name.equals(((FileBean) rows.getItemAtPosition(i)).getName())) {
                list.viewDocument((FileBean) rows.getItemAtPosition(i));
            }
        }
        DocumentDetailActivity detail = DocFlow.open(select, DocumentDetailActivity.class);
        DocFlow.waitShows(detail, name);
        return detail;
    }

    @Test
    public void theDetailSharesWithAColleagueThenDeletes() throws Exception {
        DocumentSelectActivity select = host();
        // The id is read before anything changes, so the assertions can still find the document
        // after it is renamed, moved or deleted.
        String id = docs.docOf(ME, "周报.txt").id;
        DocumentDetailActivity detail = detail(select, "周报.txt");

        // The share button opens a dialog whose contact option asks the detail to start
        // SelectUserActivity.
        detail.findViewById(R.id.btn_doc_share).performClick();
        DocFlow.dialog().findViewById(R.id.contact_share).performClick();
        // The intent returned here is used twice: to start the picker and as the request passed to
        // receiveResult, so the result matches what the detail asked for.
        Intent pickAsked = Session.expectNext(detail, SelectUserActivity.class);
        SelectUserActivity pick = Screens.start(pickAsked);
        DocFlow.waitShows(pick, "李四");
        DocFlow.tapText(pick, "李四");
        // The confirm control is in the fragment's own title bar, so it is looked up in the
        // fragment's view and not in the activity.
        pick.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView()
                .findViewById(R.id.title_right_layout).performClick();
        // Hands the picker's result intent to the detail as if the picker had closed; the share
        // assertion below only runs after this delivery.
        Shadows.shadowOf(detail).receiveResult(pickAsked, Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
        // Passes once a share of this document to user "U1002", the colleague picked above, is
        // recorded on the server.
        assertTrue(Screens.waitFor(() -> docs.shares.stream().anyMatch(s -> s.itemId.equals(id) && "U1002".equals(s.toUser))));

        // the share record lists him
        detail.findViewById(R.id.btn_doc_more).performClick();
        // The more button shows a PopupWindow; the application shadow returns the latest one so
        // its share-records entry can be clicked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_doc_share_records).performClick();
        DocumentShareRecordActivity record = Screens.start(Session.expectNext(detail, DocumentShareRecordActivity.class));
        DocFlow.waitShows(record, "李四");

        // then deletes it
        detail.findViewById(R.id.btn_doc_more).performClick();
        // Delete goes through the popup and then a confirmation dialog, which is cast to the
        // support AlertDialog so its positive button can be reached.
        DocFlow.clickInPopup(R.id.btn_doc_delete);
        ((android.support.v7.app.AlertDialog) DocFlow.dialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions must hold together: the document is gone from the server map and the
        // detail has finished.
        assertTrue(Screens.waitFor(() -> !docs.docs.containsKey(id) && detail.isFinishing()));
    }

    @Test
    public void theDetailMovesThroughTheFolderPicker() throws Exception {
        DocumentSelectActivity select = host();
        String id = docs.docOf(ME, "周报.txt").id;
        DocumentDetailActivity detail = detail(select, "周报.txt");
        // The move button asks for MoveTargetFolderSelectActivity; its intent is kept for the
        // result delivered below.
        detail.findViewById(R.id.btn_doc_move).performClick();
        Intent moveAsked = Session.expectNext(detail, MoveTargetFolderSelectActivity.class);
        MoveTargetFolderSelectActivity move = Screens.start(moveAsked);
        // The picker opens at the library root; entering the folder and waiting for its content
        // makes that folder the picker's current target when move is clicked.
        lists(move, "项目资料");
        tap(move, "项目资料");
        lists(move, "需求说明.docx");
        move.findViewById(R.id.move).performClick();
        Shadows.shadowOf(detail).receiveResult(moveAsked, Activity.RESULT_OK, Shadows.shadowOf(move).getResultIntent());
        // The move is proven by the document's parentId now equalling the folder's id.
        assertTrue(Screens.waitFor(() -> docs.folderOf(ME, "项目资料").id.equals(docs.docs.get(id).parentId)));
    }

    @Test
    public void theDetailRenamesAndTheListMakesAFolder() throws Exception {
        DocumentSelectActivity select = host();
        String id = docs.docOf(ME, "周报.txt").id;
        PersonalDocumentListFragment list = (PersonalDocumentListFragment)
                select.getSupportFragmentManager().findFragmentById(R.id.document_select_container);
        // createFolder is called on the fragment directly and shows a dialog with a text input.
        list.createFolder();
        DocFlow.typeInDialog(R.id.text_input, "新建资料", R.id.positive);
        assertTrue(Screens.waitFor(() -> docs.folderOf(ME, "新建资料") != null));

        DocumentDetailActivity detail = detail(select, "周报.txt");
        detail.findViewById(R.id.btn_doc_rename).performClick();
        DocFlow.typeInDialog(R.id.text_input, "月报", R.id.positive);
        // Only the base name is typed; the server name becomes "月报.txt", so the rename keeps the
        // extension.
        assertTrue(Screens.waitFor(() -> "月报.txt".equals(docs.docs.get(id).name)));

    }
}
