/*
 * Drives four widgets by hand in Robolectric activities. It taps keys on the popup keyboard of
 * NSMeapEncryptionEditText, turns the three wheels of NSMeapWheelView, reads a lyrics file that
 * sits next to a song through NSMeapMusicPlayerLrc.read, and writes a two-page TIFF with the
 * mil.nga.tiff writer for NSMeapTiffImageView to show and page through. Keys are found by their
 * label anywhere in the popup's view tree. Each TIFF page is a single colour, so the top-left
 * pixel tells which page is shown.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.meap.widget.NSMeapWheelView;
import com.alritro.meap.widget.encryptedittext.NSMeapEncryptionEditText;
import com.alritro.meap.widget.musicplayer.NSMeapMusicPlayerLrc;
import com.alritro.meap.widget.tiff.NSMeapTiffImageView;
import com.alritro.meap.widget.wheel.WheelView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mil.nga.tiff.FieldType;
import mil.nga.tiff.FileDirectory;
import mil.nga.tiff.Rasters;
import mil.nga.tiff.TIFFImage;
import mil.nga.tiff.TiffWriter;
import mil.nga.tiff.util.TiffConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The secure keyboard field, the province/city/district wheel, the lyrics reader and the TIFF viewer. */
@RunWith(RobolectricTestRunner.class)
public class InputsTest {

    /**
     * Depth-first search for the first Button whose text equals the label, checking the view
     * itself before its children. It returns null when nothing matches, so a missing key fails
     * with NullPointerException at the click.
     */
    private static Button key(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = key(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void secureKeyboardTypesIntoTheField() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapEncryptionEditText field = new NSMeapEncryptionEditText(host);
        host.setContentView(field);
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent. The keyboard is then taken as the latest popup Robolectric
        // has recorded, so no other popup may open before it.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        PopupWindow keyboard = shadowOf(host.getApplication()).getLatestPopupWindow();
        assertTrue(keyboard.isShowing());
        // Typing 4, 2 and 7 and then one delete (删除) removes the last digit and leaves 42.
        key(keyboard.getContentView(), "4").performClick();
        key(keyboard.getContentView(), "2").performClick();
        key(keyboard.getContentView(), "7").performClick();
        key(keyboard.getContentView(), "删除").performClick();
        assertEquals("42", field.getText().toString());
        // 完成 closes the keyboard popup.
        key(keyboard.getContentView(), "完成").performClick();
        assertTrue(!keyboard.isShowing());
    }

    @Test
    public void wheelPicksProvinceCityAndDistrict() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapWheelView picker = new NSMeapWheelView(host);
        host.setContentView(picker);
        Screens.idle();
        WheelView province = (WheelView) picker.findViewById(R.id.province);
        WheelView city = (WheelView) picker.findViewById(R.id.city);
        WheelView area = (WheelView) picker.findViewById(R.id.area);
        // Each wheel is set to index 1 and the looper idled before the next wheel is set, so
        // anything posted by the previous change has run first.
        province.setCurrentItem(1);
        Screens.idle();
        city.setCurrentItem(1);
        Screens.idle();
        area.setCurrentItem(1);
        Screens.idle();
        picker.findViewById(R.id.btn_ok).performClick();
        // The shown text is the three picked names joined with no separator.
        assertEquals("广东省深圳市福田区", ((TextView) picker.findViewById(R.id.txt_show_time)).getText().toString());
    }

    @Test
    public void readsTheLyricsOfASong() throws Exception {
        File dir = Files.createTempDirectory("songs").toFile();
        // The file holds two timed lines with no final newline. read is given the song's name, and
        // the expected output ends every line with a newline, including the last.
        Files.write(new File(dir, "moon.lrc").toPath(), "[00:01.00]月亮代表我的心\n[00:05.00]你问我爱你有多深".getBytes(StandardCharsets.UTF_8));
        assertEquals("[00:01.00]月亮代表我的心\n[00:05.00]你问我爱你有多深\n", NSMeapMusicPlayerLrc.read(dir, "moon.mp3"));
    }

    /** A page of the given size and colour, as a scanner writes it: 8-bit RGB, uncompressed. */
    private static FileDirectory page(int width, int height, int rgb) {
        // Fills each pixel with three byte samples of one colour: sample 0 takes bits 16–23,
        // sample 1 bits 8–15 and sample 2 bits 0–7, so 0x1E88E5 gives 0x1E, 0x88 and 0xE5.
        Rasters rasters = new Rasters(width, height, 3, FieldType.BYTE);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int sample = 0; sample < 3; sample++) {
                    rasters.setPixelSample(sample, x, y, (rgb >> (16 - 8 * sample)) & 0xFF);
                }
            }
        }
        // The directory's tags describe that raster: three unsigned 8-bit samples, interleaved RGB
        // and no compression. The library derives the rows per strip from the raster.
        FileDirectory page = new FileDirectory();
        page.setImageWidth(width);
        page.setImageHeight(height);
        page.setBitsPerSample(java.util.Arrays.asList(8, 8, 8));
        page.setSamplesPerPixel(3);
        page.setCompression(TiffConstants.COMPRESSION_NO);
        page.setPhotometricInterpretation(TiffConstants.PHOTOMETRIC_INTERPRETATION_RGB);
        page.setPlanarConfiguration(TiffConstants.PLANAR_CONFIGURATION_CHUNKY);
        page.setSampleFormat(TiffConstants.SAMPLE_FORMAT_UNSIGNED_INT);
        page.setRowsPerStrip(rasters.calculateRowsPerStrip(TiffConstants.PLANAR_CONFIGURATION_CHUNKY));
        page.setWriteRasters(rasters);
        return page;
    }

    /**
     * Returns pixel (0,0) as ARGB; each page is a single colour, so this identifies the page, as
     * in 0xFF1E88E5 for the first.
     */
    private static int shownPixel(NSMeapTiffImageView viewer) {
        return ((BitmapDrawable) viewer.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void tiffViewerShowsTheScanPageByPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File scan = new File(host.getCacheDir(), "scan.tif");
        TIFFImage tiff = new TIFFImage();
        tiff.add(page(40, 30, 0x1E88E5));
        tiff.add(page(20, 10, 0x43A047));
        // The two pages differ in both size and colour, so either the width or the pixel tells
        // which page is shown.
        TiffWriter.writeTiff(scan, tiff);
        NSMeapTiffImageView viewer = new NSMeapTiffImageView(host);
        host.setContentView(viewer);
        viewer.setImagePath(scan.getPath());
        // The first page is shown at its own size, 40 pixels wide.
        assertEquals(40, viewer.getDrawable().getIntrinsicWidth());
        assertEquals(0xFF1E88E5, shownPixel(viewer));

        // a swipe to the left turns to the next page
        long t = SystemClock.uptimeMillis();
        // Sends a 260-pixel drag to the left: a down at x 300, moves from 260 to 60 in 40-pixel
        // steps with 5 ms pauses so that event times advance, and an up at 40, all at y 100.
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int x = 260; x >= 60; x -= 40) {
            SystemClock.sleep(5);
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, 100, 0));
        // The second page, 20 pixels wide and green, is now shown.
        assertEquals(20, viewer.getDrawable().getIntrinsicWidth());
        assertEquals(0xFF43A047, shownPixel(viewer));
    }
}
