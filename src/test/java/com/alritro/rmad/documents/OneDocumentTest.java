/*
 * Robolectric tests of the single-document screen opened from the personal library: downloading a
 * file into the app folder and opening it in an outside viewer, previewing a PDF in the screen's
 * WebView, and decoding the QR code the screen draws. open() taps a row in the personal list and
 * waits for DownloadSingleDocumentActivity to show that name. Server state is reset before each
 * test, and assertions read it back through DocumentServices.
 */
package com.alritro.rmad.documents;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import stubserver.DocumentServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One document: its screen opened from the personal library, preview, download and open, QR code. */
@RunWith(RobolectricTestRunner.class)
public class OneDocumentTest {

    private static final String ME = "U1001";

    private DocumentServices docs;

    @Before
    public void setUp() {
        docs = StubServer.reset().service(DocumentServices.class);
    }

    private static DownloadSingleDocumentActivity open(PersonalDocumentActivity p, String name) throws Exception {
        AdapterView<?> list = DocFlow.list(p, R.id.list_document_personal);
        DocFlow.click(list, name);
        DownloadSingleDocumentActivity one = DocFlow.open(p, DownloadSingleDocumentActivity.class);
        // Waiting for the name proves the screen has loaded the chosen document before the test
        // clicks anything.
        DocFlow.waitShows(one, name);
        return one;
    }

    @Test
    public void downloadsIntoTheAppsFolderAndOpensInTheViewer() throws Exception {
        PersonalDocumentActivity p = DocFlow.personal();
        DownloadSingleDocumentActivity one = open(p, "周报.txt");
        // The download lands at the app path plus /document/, the user id and the file name; the
        // test builds this path to check the file's bytes.
        File saved = new File(FilePathUtil.getAppPath(one) + "/document/" + ME + "/周报.txt");
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(saved), mime == null ? "*/*" : mime);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.ViewActivity";
        // Registers a viewer activity for this intent with the package manager shadow, so an app
        // exists that can handle the open request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);

        one.findViewById(R.id.button_document_download_open).performClick();
        // The first tap starts a download only after the confirmation alert is accepted.
        DocFlow.confirmAlert();
        // A size equal to the server's recorded size shows the download finished, not just that
        // the file was created.
        assertTrue(Screens.waitFor(() -> saved.isFile() && saved.length() == docs.docOf(ME, "周报.txt").size));
        assertEquals("本周完成：文档库联调。\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // The hidden progress layout marks the end of the download; after that the same button
        // opens the file.
        assertTrue(Screens.waitFor(() ->
                one.findViewById(R.id.layout_document_download_progress).getVisibility() == View.INVISIBLE));
        one.findViewById(R.id.button_document_download_open).performClick();
        // Screens.next returns the intent the screen started last, which must be ACTION_VIEW on
        // the saved file's Uri.
        Intent started = Screens.next(one);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(saved), started.getData());
    }

    @Test
    public void previewsAPdfAndShowsTheQrCodeOfTheFile() throws Exception {
        DownloadSingleDocumentActivity one = open(DocFlow.personal(), "季度计划.pdf");
        String token = docs.docOf(ME, "季度计划.pdf").fileToken;
        WebView web = one.findViewById(R.id.webView);
        // The preview URL is the file token plus the document's extension, here ".pdf".
        assertEquals("http://127.0.0.1:18080/preview/?file=" + token + ".pdf",
                Shadows.shadowOf(web).getLastLoadedUrl());

        one.findViewById(R.id.title_right_layout).performClick();
        // Idle lets the QR dialog finish showing before its image is read.
        Screens.idle();
        ImageView qr = DocFlow.dialog().findViewById(R.id.image_qr);
        // The QR bitmap is the ImageView's background, not its image source.
        Bitmap b = ((BitmapDrawable) qr.getBackground()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing decodes the bitmap's ARGB pixels through a luminance source and a hybrid
        // binarizer.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        String id = docs.docOf(ME, "季度计划.pdf").id;
        // The decoded text must begin with SCAN_URL plus "/w/" and end with the document id after
        // either "/" or ":", so both separators are accepted.
        assertTrue(text, text.startsWith(ScanExpenUtils.SCAN_URL + "/w/")
                && (text.endsWith("/" + id) || text.endsWith(":" + id)));
    }
}
