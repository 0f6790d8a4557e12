/*
 * Robolectric tests of the personal library: swipe-menu rename and delete, sorting, moving through
 * the move picker, uploads from phone storage and the SD card, sharing, and refused renames.
 * edit() enters edit mode with rows selected, movePicker() opens the move picker from there,
 * pickForUpload() picks local files and taps upload, and returnResult() hands the upload screen's
 * result back to the library. The upload to the server only happens after that result is
 * delivered, so every upload test calls returnResult before checking DocumentServices. Server
 * state is reset before each test, and uploaded bytes are read back from StubServer.start().files
 * by file token.
 */
package com.alritro.rmad.documents;

import android.widget.AdapterView;

import com.alritro.nest.document.activity.EditDocumentPersonalActivity;
import com.alritro.nest.document.activity.LocalUploadDocumentActivity;
import com.alritro.nest.document.activity.MoveDocumentActivity;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.DocumentServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My documents: the personal library reached from the Mine tab, its list and what is done to its rows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDocumentTest {

    private static final String ME = "U1001";

    private DocumentServices docs;

    @Before
    public void setUp() {
        docs = StubServer.reset().service(DocumentServices.class);
    }

    @Test
    public void renamesAndDeletesThroughTheRowMenu() throws Exception {
        PersonalDocumentActivity p = DocFlow.personal();
        AdapterView<?> list = DocFlow.list(p, R.id.list_document_personal);

        String id = docs.docOf(ME, "周报.txt").id;
        // The last argument is the swipe-menu item index: 0 renames here, and 2 deletes below.
        DocFlow.swipeMenu(list, "周报.txt", 0);
        // The rename dialog's text field id comes from the com.cjj library's R; typing "日报" yields
        // "日报.txt", so the extension is kept.
        DocFlow.typeInDialog(com.cjj.R.id.text, "日报", R.id.confirm);
        DocFlow.waitShows(p, "日报.txt");
        assertEquals("日报.txt", docs.docs.get(id).name);

        DocFlow.swipeMenu(list, "季度计划.pdf", 2);
        DocFlow.confirmAlert();
        // Polls until the row is gone, then confirms the server no longer has the document.
        assertTrue(Screens.waitFor(() -> !DocFlow.shows(p, "季度计划.pdf")));
        assertNull(docs.docOf(ME, "季度计划.pdf"));
    }

    @Test
    public void sortsByNameAndByTime() throws Exception {
        PersonalDocumentActivity p = DocFlow.personal();
        AdapterView<?> list = DocFlow.list(p, R.id.list_document_personal);

        // Each tap of the title checkbox switches the order. The first order rises by the first
        // character's code (会 < 周 < 团 < 季 < 项), with folders and files mixed; the second is the
        // time order.
        p.findViewById(R.id.title_right_checkbox).performClick();
        assertEquals(java.util.Arrays.asList("会议纪要", "周报.txt", "团队合影.png", "季度计划.pdf", "项目资料"),
                DocFlow.names(list));
        p.findViewById(R.id.title_right_checkbox).performClick();
        assertEquals(java.util.Arrays.asList("项目资料", "会议纪要", "季度计划.pdf", "团队合影.png", "周报.txt"),
                DocFlow.names(list));
    }

    /** The edit screen of the personal library with the rows of the given names selected. */
    private static EditDocumentPersonalActivity edit(PersonalDocumentActivity p, String... names) throws Exception {
        p.findViewById(R.id.button_document_edit).performClick();
        EditDocumentPersonalActivity edit = DocFlow.open(p, EditDocumentPersonalActivity.class);
        // Waiting for the first name proves the edit list has loaded; each click below selects one
        // row.
        DocFlow.waitShows(edit, names[0]);
        for (String name : names) {
            DocFlow.click(DocFlow.list(edit, R.id.list_document_edit), name);
        }
        return edit;
    }

    /** The move picker for the personal library's row of the given name, once it lists the library's folder. */
    private static MoveDocumentActivity movePicker(String name) throws Exception {
        EditDocumentPersonalActivity edit = edit(DocFlow.personal(), name);
        // Move is behind the More popup, so the popup's button is clicked after the popup opens.
        edit.findViewById(R.id.button_more).performClick();
        DocFlow.clickInPopup(R.id.button_move);
        MoveDocumentActivity move = DocFlow.open(edit, MoveDocumentActivity.class);
        // The picker opens at the root; seeing "项目资料" means it has loaded.
        DocFlow.waitShows(move, "项目资料");
        return move;
    }

    @Test
    public void movesAFileIntoAFolder() throws Exception {
        MoveDocumentActivity move = movePicker("周报.txt");

        // Tapping the folder enters it, and the title button then moves the file into the folder
        // the picker is showing.
        DocFlow.click(DocFlow.list(move, R.id.list_document), "项目资料");
        DocFlow.waitShows(move, "需求说明.docx");
        move.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(move::isFinishing));
        // The file's parentId equals the folder's id once the picker has finished.
        assertEquals(docs.folderOf(ME, "项目资料").id, docs.docOf(ME, "周报.txt").parentId);
    }

    @Test
    public void aFolderCannotMoveIntoItself() throws Exception {
        MoveDocumentActivity move = movePicker("项目资料");

        // Entering the same folder that is being moved makes the target the folder itself, which
        // the app refuses.
        DocFlow.click(DocFlow.list(move, R.id.list_document), "项目资料");
        DocFlow.waitShows(move, "需求说明.docx");
        move.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(DocFlow.toast()).contains("不能移动到自身或其子文件夹中")));
        // parentId "" means the root, so the refused folder stayed where it was.
        assertEquals("", docs.folderOf(ME, "项目资料").parentId);
    }

    @Test
    public void aNewFolderCancelledInTheMovePickerLeavesNoLoadingOver() throws Exception {
        MoveDocumentActivity move = movePicker("周报.txt");

        move.findViewById(R.id.button_create_new_folder).performClick();
        // The new-folder dialog is cancelled. After settling for 500 ms, every ProgressDialog
        // still in the shown list must no longer be showing.
        DocFlow.dialog().findViewById(R.id.cancel).performClick();
        DocFlow.settle(500);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertTrue("no loading left over the picker", !(d instanceof android.app.ProgressDialog) || !d.isShowing());
        }
    }

    /** A file on the phone's storage, as the upload screen lists it. */
    private static java.io.File localFile(String name, String text) throws Exception {
        // Writes into the external storage root, which the upload screen lists.
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
        java.nio.file.Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** Upload button, the local files screen, the files of the given names picked, upload tapped. */
    private static LocalUploadDocumentActivity pickForUpload(PersonalDocumentActivity p, String... names)
            throws Exception {
        p.findViewById(R.id.button_upload_file).performClick();
        LocalUploadDocumentActivity upload = DocFlow.open(p, LocalUploadDocumentActivity.class);
        for (String name : names) {
            DocFlow.click(DocFlow.list(upload, R.id.list_document_upload), name);
        }
        // The title button starts the upload; idle runs queued work so any toast or dialog it
        // raises exists before the caller checks.
        upload.findViewById(R.id.title_right_layout).performClick();
        Screens.idle();
        return upload;
    }

    /** The upload screen's result handed back to the personal library, as the system does when it closes. */
    private static void returnResult(PersonalDocumentActivity p, LocalUploadDocumentActivity upload) {
        org.robolectric.shadows.ShadowActivity s = org.robolectric.Shadows.shadowOf(upload);
        // The upload screen's own start intent serves as the request, paired with the result code
        // and intent the screen set before finishing.
        org.robolectric.Shadows.shadowOf(p).receiveResult(upload.getIntent(), s.getResultCode(), s.getResultIntent());
        Screens.idle();
    }

    @Test
    public void uploadsFilesFromThePhoneAndTheSdCard() throws Exception {
        localFile("出差申请.txt", "出差申请：上海三天。");
        // The app's first external files dir is marked removable and mounted so it counts as an SD
        // card; cardRoot cuts the path at "/Android/data" to reach the card's root.
        java.io.File card = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowEnvironment.setExternalStorageState(card, android.os.Environment.MEDIA_MOUNTED);
        java.io.File cardRoot = new java.io.File(card.getPath().substring(0, card.getPath().indexOf("/Android/data")));
        java.nio.file.Files.write(new java.io.File(cardRoot, "发票.pdf").toPath(), "%PDF 发票".getBytes("UTF-8"));
        PersonalDocumentActivity p = DocFlow.personal();
        p.findViewById(R.id.button_upload_file).performClick();
        LocalUploadDocumentActivity upload = DocFlow.open(p, LocalUploadDocumentActivity.class);
        // One pick comes from phone storage and one from the card after the sdcard button switches
        // the list, and both go up together. The list is found again through DocFlow.shown each
        // time.
        DocFlow.click(DocFlow.list(DocFlow.shown(upload), R.id.list_document_upload), "出差申请.txt");
        upload.findViewById(R.id.button_document_sdcard).performClick();
        DocFlow.click(DocFlow.list(DocFlow.shown(upload), R.id.list_document_upload), "发票.pdf");
        upload.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(upload::isFinishing));
        returnResult(p, upload);

        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "出差申请.txt") != null && docs.docOf(ME, "发票.pdf") != null));
        DocumentServices.Doc d = docs.docOf(ME, "出差申请.txt");
        assertEquals("出差申请：上海三天。", new String(StubServer.start().files.get(d.fileToken).data, "UTF-8"));
        // parentId "" means the upload went to the library root.
        assertEquals("", d.parentId);
        AdapterView<?> list = DocFlow.list(p, R.id.list_document_personal);
        assertTrue(Screens.waitFor(() -> DocFlow.names(list).containsAll(java.util.Arrays.asList("出差申请.txt", "发票.pdf"))));
    }

    @Test
    public void filesPickedInTwoFoldersAllGoUp() throws Exception {
        localFile("纪要.txt", "会议纪要正文");
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "报销");
        folder.mkdir();
        localFile("报销/发票.txt", "发票一张");
        PersonalDocumentActivity p = DocFlow.personal();
        p.findViewById(R.id.button_upload_file).performClick();
        LocalUploadDocumentActivity upload = DocFlow.open(p, LocalUploadDocumentActivity.class);
        DocFlow.click(DocFlow.list(upload, R.id.list_document_upload), "纪要.txt");
        // Picks span the root and the "报销" subfolder; entering the folder must not drop the pick
        // already made at the root.
        DocFlow.click(DocFlow.list(upload, R.id.list_document_upload), "报销");
        DocFlow.waitShows(upload, "发票.txt");
        DocFlow.click(DocFlow.list(upload, R.id.list_document_upload), "发票.txt");
        upload.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(upload::isFinishing));
        returnResult(p, upload);

        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "发票.txt") != null));
        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "纪要.txt") != null));
    }

    @Test
    public void anEmptyFileIsRefusedTheOthersGoUp() throws Exception {
        // A zero-length file is refused with a toast, but the other picked file still uploads and
        // the empty one never reaches the server.
        localFile("空白.txt", "");
        localFile("纪要.txt", "会议纪要正文");
        PersonalDocumentActivity p = DocFlow.personal();
        LocalUploadDocumentActivity upload = pickForUpload(p, "空白.txt", "纪要.txt");
        assertEquals("此文件为空，无法上传", DocFlow.toast());
        assertTrue(Screens.waitFor(upload::isFinishing));
        returnResult(p, upload);

        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "纪要.txt") != null));
        assertNull(docs.docOf(ME, "空白.txt"));
    }

    @Test
    public void theSameFileUploadedAgainGoesUpAgain() throws Exception {
        localFile("纪要.txt", "会议纪要初稿");
        PersonalDocumentActivity p = DocFlow.personal();
        LocalUploadDocumentActivity upload = pickForUpload(p, "纪要.txt");
        assertTrue(Screens.waitFor(upload::isFinishing));
        returnResult(p, upload);
        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "纪要.txt") != null));
        // The first upload's token is kept, so the re-upload can be shown to produce a different
        // token.
        String first = docs.docOf(ME, "纪要.txt").fileToken;

        localFile("纪要.txt", "会议纪要定稿");
        LocalUploadDocumentActivity again = pickForUpload(p, "纪要.txt");
        // A name already on the server asks for confirmation before overwriting, even when that
        // file came from an earlier upload.
        assertTrue(Screens.waitFor(() -> Screens.describeDialog().contains("文件“纪要.txt”已存在，是否覆盖？")));
        DocFlow.dialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertTrue(Screens.waitFor(again::isFinishing));
        returnResult(p, again);
        assertTrue(Screens.waitFor(() -> !first.equals(docs.docOf(ME, "纪要.txt").fileToken)));
        assertEquals("会议纪要定稿",
                new String(StubServer.start().files.get(docs.docOf(ME, "纪要.txt").fileToken).data, "UTF-8"));
    }

    @Test
    public void aFileOfTheSameNameIsOverwrittenOnlyWhenConfirmed() throws Exception {
        localFile("周报.txt", "新的周报");
        PersonalDocumentActivity p = DocFlow.personal();
        String oldToken = docs.docOf(ME, "周报.txt").fileToken;
        LocalUploadDocumentActivity upload = pickForUpload(p, "周报.txt");
        assertTrue(Screens.waitFor(() -> Screens.describeDialog().contains("文件“周报.txt”已存在，是否覆盖？")));

        // Cancelling leaves the upload screen open and the server token unchanged; tapping upload
        // again asks once more.
        DocFlow.dialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        Screens.idle();
        assertTrue(!upload.isFinishing());
        assertEquals(oldToken, docs.docOf(ME, "周报.txt").fileToken);

        upload.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(() -> Screens.describeDialog().contains("文件“周报.txt”已存在，是否覆盖？")));
        DocFlow.dialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertTrue(Screens.waitFor(upload::isFinishing));
        returnResult(p, upload);

        // Confirming replaces the file: the token changes and the new token's bytes hold the new
        // text.
        assertTrue(Screens.waitFor(() -> !oldToken.equals(docs.docOf(ME, "周报.txt").fileToken)));
        DocumentServices.Doc d = docs.docOf(ME, "周报.txt");
        assertEquals("新的周报", new String(StubServer.start().files.get(d.fileToken).data, "UTF-8"));
    }

    @Test
    public void sharesAFileWithAColleague() throws Exception {
        EditDocumentPersonalActivity edit = edit(DocFlow.personal(), "周报.txt");
        edit.findViewById(R.id.button_share).performClick();
        DocFlow.dialog().findViewById(R.id.dialog_document_share_contact).performClick();
        com.alritro.nest.message.activity.SelectUserActivity pick =
                DocFlow.open(edit, com.alritro.nest.message.activity.SelectUserActivity.class);
        DocFlow.waitShows(pick, "李四");
        DocFlow.tapText(pick, "李四");
        pick.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView()
                .findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(edit::isFinishing));
        // The edit screen finishes with a success toast; the newest share must be from ME to
        // "U1002" for this document.
        assertEquals("分享成功", DocFlow.toast());
        DocumentServices.Share s = docs.shares.get(docs.shares.size() - 1);
        assertEquals(ME, s.fromUser);
        assertEquals("U1002", s.toUser);
        assertEquals(docs.docOf(ME, "周报.txt").id, s.itemId);
    }

    @Test
    public void aRenameToNothingOrToATakenNameIsRefused() throws Exception {
        PersonalDocumentActivity p = DocFlow.personal();
        AdapterView<?> list = DocFlow.list(p, R.id.list_document_personal);
        String id = docs.folderOf(ME, "会议纪要").id;
        DocFlow.swipeMenu(list, "会议纪要", 0);
        // An empty name is refused without closing the dialog, so the next try types into the same
        // dialog.
        DocFlow.typeInDialog(com.cjj.R.id.text, "", R.id.confirm);
        assertEquals("名称不能为空", DocFlow.toast());
        assertTrue(DocFlow.dialog().isShowing());

        DocFlow.typeInDialog(com.cjj.R.id.text, "项目资料", R.id.confirm);
        // A name already used by another folder is refused with a toast; waitFor polls for it, and
        // the folder keeps its old name on the server.
        assertTrue(Screens.waitFor(() -> "已存在同名文件夹".equals(DocFlow.toast())));
        assertEquals("会议纪要", docs.folders.get(id).name);
    }
}
