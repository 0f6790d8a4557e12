/*
 * Robolectric tests of the transfer queues. A download or upload requested while the network is
 * down waits, goes on when its row's progress bar is tapped after the network returns, and
 * download records can be deleted. online() flips the connectivity shadow, and row() finds a
 * transfer row by its name. One test seeds a paused half-download through NSMeapDownloadHelper to
 * show that finishing another download leaves it untouched. Server state is reset before each
 * test, and file lengths are compared with the server's recorded sizes.
 */
package com.alritro.rmad.documents;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.document.activity.EditDocumentPersonalActivity;
import com.alritro.nest.document.activity.EditTransferListActivity;
import com.alritro.nest.document.activity.LocalUploadDocumentActivity;
import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.document.activity.TransferListActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubserver.DocumentServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The transfer queues: downloads and uploads that wait, go on when tapped, and their records deleted. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private static final String ME = "U1001";

    private DocumentServices docs;

    @Before
    public void setUp() {
        docs = StubServer.reset().service(DocumentServices.class);
    }

    /** Takes the phone off the network, or puts it back. */
    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the detailed and plain states switch between connected and disconnected; the
        // network stays WiFi and marked available either way.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The row of the transfer list that shows the name. */
    private static View row(View list, String name) {
        // Searches only the direct children of ll_download_container and throws AssertionError, so
        // a missing row fails the test with its name.
        ViewGroup rows = list.findViewById(R.id.ll_download_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.item_document_download_name);
            if (t != null && name.equals(t.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aDownloadWaitsOfflineGoesOnWhenTappedAndItsRecordIsDeleted() throws Exception {
        PersonalDocumentActivity p = DocFlow.personal();
        p.findViewById(R.id.button_document_edit).performClick();
        EditDocumentPersonalActivity edit = DocFlow.open(p, EditDocumentPersonalActivity.class);
        DocFlow.waitShows(edit, "周报.txt");
        DocFlow.click(DocFlow.list(edit, R.id.list_document_edit), "周报.txt");
        // Going offline before the download tap keeps the queued download from starting; the toast
        // and the missing file confirm this.
        online(false);
        edit.findViewById(R.id.button_download).performClick();
        TransferListActivity transfers = DocFlow.open(edit, TransferListActivity.class);
        View list = DocFlow.shown(transfers);
        File saved = new File(FilePathUtil.getAppPath(transfers) + "/document/" + ME + "/周报.txt");
        assertTrue(Screens.waitFor(() -> "网络不可用".equals(DocFlow.toast())));
        assertFalse(saved.exists());

        online(true);
        // Tapping the row's progress bar resumes the waiting download once the network is back.
        row(list, "周报.txt").findViewById(R.id.item_document_download_progress_bar).performClick();
        assertTrue(Screens.waitFor(() -> saved.isFile() && saved.length() == docs.docOf(ME, "周报.txt").size));

        // The title button opens the transfer edit screen, where the row is selected, deleted and
        // confirmed.
        transfers.findViewById(R.id.title_right_layout).performClick();
        EditTransferListActivity editTransfers = DocFlow.open(transfers, EditTransferListActivity.class);
        View editList = DocFlow.shown(editTransfers);
        DocFlow.click(DocFlow.list(editList, R.id.list_document_download), "周报.txt");
        editList.findViewById(R.id.button_delete).performClick();
        DocFlow.confirmAlert();
        assertFalse(DocFlow.shows(editTransfers, "周报.txt"));
        // The download record database must be empty after the delete, not just the row hidden.
        assertTrue(NSMeapDownloadHelper.getInstance(editTransfers,
                UcManager.getInstance(editTransfers).getDatabasePath()).getAllDownloadBean().isEmpty());
    }

    @Test
    public void aFinishedDownloadLeavesAPausedOneAsItIs() throws Exception {
        PersonalDocumentActivity p = DocFlow.personal();
        // 季度计划.pdf: half downloaded on an earlier visit and paused, as its record and its file tell
        DocumentServices.Doc plan = docs.docOf(ME, "季度计划.pdf");
        // The partial file holds the first 5 bytes of the server's data for this document.
        File planFile = new File(FilePathUtil.getAppPath(p) + "/document/" + ME + "/季度计划.pdf");
        planFile.getParentFile().mkdirs();
        java.nio.file.Files.write(planFile.toPath(),
                java.util.Arrays.copyOf(StubServer.start().files.get(plan.fileToken).data, 5));
        // The record uses the download URL the app builds from the file token, the full size and
        // the partial file's path, so the transfer list shows it as paused.
        NSMeapDownloadHelper.getInstance(p, UcManager.getInstance(p).getDatabasePath()).insertDownLoadInfo(
                NSMeapDownLoadUtil.getDownloadBean(DocumentBaseActivity.getFileDownloadUrl(p, plan.fileToken, ""),
                        (int) plan.size, 5, 5, planFile.getPath(), null));
        p.findViewById(R.id.button_document_edit).performClick();
        EditDocumentPersonalActivity edit = DocFlow.open(p, EditDocumentPersonalActivity.class);
        DocFlow.waitShows(edit, "周报.txt");
        DocFlow.click(DocFlow.list(edit, R.id.list_document_edit), "周报.txt");
        online(false);
        edit.findViewById(R.id.button_download).performClick();
        TransferListActivity transfers = DocFlow.open(edit, TransferListActivity.class);
        View list = DocFlow.shown(transfers);
        assertTrue(Screens.waitFor(() -> "网络不可用".equals(DocFlow.toast())));

        online(true);
        File saved = new File(FilePathUtil.getAppPath(transfers) + "/document/" + ME + "/周报.txt");
        row(list, "周报.txt").findViewById(R.id.item_document_download_progress_bar).performClick();
        assertTrue(Screens.waitFor(() -> saved.isFile() && saved.length() == docs.docOf(ME, "周报.txt").size));
        // After the other download completes, a 1500 ms settle gives any wrongly resumed transfer
        // time to grow the paused file; it must still be 5 bytes.
        DocFlow.settle(1500);
        assertEquals(5, planFile.length());

        row(list, "季度计划.pdf").findViewById(R.id.item_document_download_progress_bar).performClick();
        // Tapping the paused row resumes it until the file reaches the server's full size.
        assertTrue(Screens.waitFor(() -> planFile.length() == plan.size));
    }

    @Test
    public void anUploadWaitsOfflineAndGoesOnWhenTapped() throws Exception {
        java.nio.file.Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "报销单.txt").toPath(),
                "报销单：出租车 58 元".getBytes("UTF-8"));
        PersonalDocumentActivity p = DocFlow.personal();
        p.findViewById(R.id.button_upload_file).performClick();
        LocalUploadDocumentActivity upload = DocFlow.open(p, LocalUploadDocumentActivity.class);
        DocFlow.click(DocFlow.list(upload, R.id.list_document_upload), "报销单.txt");
        upload.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(upload::isFinishing));
        // The network is cut after the upload screen finishes but before the library receives its
        // result, so the upload started by that result cannot reach the server.
        online(false);
        org.robolectric.shadows.ShadowActivity s = Shadows.shadowOf(upload);
        Shadows.shadowOf(p).receiveResult(upload.getIntent(), s.getResultCode(), s.getResultIntent());
        // The row appears in the local list, while after a one-second settle the server still has
        // no such document.
        DocFlow.waitShows(p, "报销单.txt");
        DocFlow.settle(1000);
        assertTrue(docs.docOf(ME, "报销单.txt") == null);

        online(true);
        android.widget.AdapterView<?> list = DocFlow.list(p, R.id.list_document_personal);
        // ListView children cover only the visible rows, so the child index is the adapter
        // position minus the first visible position.
        View row = list.getChildAt(DocFlow.position(list, "报销单.txt") - list.getFirstVisiblePosition());
        row.findViewById(R.id.item_document_download_progress_bar).performClick();
        assertTrue(Screens.waitFor(() -> docs.docOf(ME, "报销单.txt") != null));
    }
}
