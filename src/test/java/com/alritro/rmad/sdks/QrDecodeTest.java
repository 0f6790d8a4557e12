/*
 * Drives DecodeThread directly under Robolectric. A frame's grey plane is built from a code
 * encoded with ZXing and sent to the thread's decode handler, and replies come back on a handler
 * bound to the main looper. The test checks a success reply carrying the text and a bitmap, a
 * failure reply for a blank frame, and that a quit message ends the thread.
 */
package com.alritro.rmad.sdks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.rmad.Screens;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvivex.qrcode.decoding.DecodeThread;
import com.telnotra.qrcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** QR decoding: the decode thread turns a camera frame holding a QR code into its text, and says so when none is there. */
@RunWith(RobolectricTestRunner.class)
public class QrDecodeTest {

    /**
     * Width and height of the frame in pixels, sent as arg1 and arg2 of each decode message.
     */
    private static final int SIZE = 240;

    /** A camera frame's grey (Y) plane showing the code, black on white. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] y = new byte[SIZE * SIZE];
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                // BitMatrix.get takes x then y, so col comes first. Set modules become 0 (black)
                // and the rest become 255 (white).
                y[row * SIZE + col] = (byte) (code.get(col, row) ? 0 : 255);
            }
        }
        return y;
    }

    @Test
    public void decodesTheCodeInAFrame() throws Exception {
        List<Message> replies = new ArrayList<>();
        Handler capture = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because Looper recycles the message after handleMessage returns,
                // which would clear what, obj and data before the asserts read them.
                Message copy = Message.obtain(msg);
                replies.add(copy);
            }
        };
        DecodeThread thread = new DecodeThread(capture);
        thread.start();
        Handler decode = thread.getDecodeHandler();

        Message.obtain(decode, R.id.decode, SIZE, SIZE, frame("https://rmad.example/sign-in?ticket=42")).sendToTarget();
        assertTrue(Screens.waitFor(() -> replies.size() == 1));
        assertEquals(R.id.decode_succeeded, replies.get(0).what);
        assertEquals("https://rmad.example/sign-in?ticket=42", ((Result) replies.get(0).obj).getText());
        assertNotNull(replies.get(0).getData().getParcelable(DecodeThread.BARCODE_BITMAP));

        // An all-white frame holds no code, so the thread must answer decode_failed.
        byte[] blank = new byte[SIZE * SIZE];
        Arrays.fill(blank, (byte) 255);
        Message.obtain(decode, R.id.decode, SIZE, SIZE, blank).sendToTarget();
        assertTrue(Screens.waitFor(() -> replies.size() == 2));
        assertEquals(R.id.decode_failed, replies.get(1).what);

        Message.obtain(decode, R.id.quit).sendToTarget();
        // The 5 s limit makes a thread that ignores quit fail the assert instead of hanging the
        // test.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
