/*
 * Checks that the drawing pad turns a touch stroke into a saved PNG and returns its path as the
 * activity result. find() walks the view tree depth first from the decor view and returns the
 * first view of the given type, optionally one whose button text matches. The stroke is a down,
 * move and up on the paint view, then the "保存" button is clicked and the file at the returned path
 * is decoded.
 */
package com.alritro.rmad.meap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alritro.meap.widget.paint.NSMeapPaintActivity;
import com.alritro.meap.widget.paint.NSMeapPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawing pad takes a stroke and saves the picture as a PNG, handing its path back. */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    private static View find(View v, Class<?> type, String text) {
        // When a text is given the view is cast to Button, so the text filter is only meant for
        // Button types.
        if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void drawsAStrokeAndSavesThePicture() {
        NSMeapPaintActivity pad = Robolectric.buildActivity(NSMeapPaintActivity.class).setup().get();
        View root = pad.getWindow().getDecorView();
        // The canvas is found by its type, searching the whole decor view with no text filter.
        NSMeapPaintView canvas = (NSMeapPaintView) find(root, NSMeapPaintView.class, null);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 120, 0));

        // The save button is found by its label among the pad's buttons.
        find(root, Button.class, "保存").performClick();

        // The result code and the filePath extra are what a caller receives once the pad has
        // saved.
        assertEquals(222, shadowOf(pad).getResultCode());
        File saved = new File(shadowOf(pad).getResultIntent().getStringExtra("filePath"));
        assertTrue(saved.getName().endsWith(".png"));
        // decodeFile returns null for a file that cannot be decoded as an image, so the check
        // below proves a readable picture was written.
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(picture);
        assertTrue(picture.getWidth() > 0);
    }
}
