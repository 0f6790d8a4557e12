package com.alritro.rmad.meap;

import android.app.Activity;
import android.graphics.Bitmap;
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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 7: the secure keyboard field, the province/city/district wheel, the lyrics reader and the TIFF viewer. */
@RunWith(RobolectricTestRunner.class)
public class InputsTest {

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
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        PopupWindow keyboard = shadowOf(host.getApplication()).getLatestPopupWindow();
        assertTrue(keyboard.isShowing());
        key(keyboard.getContentView(), "4").performClick();
        key(keyboard.getContentView(), "2").performClick();
        key(keyboard.getContentView(), "7").performClick();
        key(keyboard.getContentView(), "删除").performClick();
        assertEquals("42", field.getText().toString());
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
        province.setCurrentItem(1);
        Screens.idle();
        city.setCurrentItem(1);
        Screens.idle();
        area.setCurrentItem(1);
        Screens.idle();
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("广东省深圳市福田区", ((TextView) picker.findViewById(R.id.txt_show_time)).getText().toString());
    }

    @Test
    public void readsTheLyricsOfASong() throws Exception {
        File dir = Files.createTempDirectory("songs").toFile();
        Files.write(new File(dir, "moon.lrc").toPath(), "[00:01.00]月亮代表我的心\n[00:05.00]你问我爱你有多深".getBytes(StandardCharsets.UTF_8));
        assertEquals("[00:01.00]月亮代表我的心\n[00:05.00]你问我爱你有多深\n", NSMeapMusicPlayerLrc.read(dir, "moon.mp3"));
    }

    @Test
    public void tiffViewerShowsThePicture() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(host.getCacheDir(), "scan.png");
        Bitmap page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        page.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NSMeapTiffImageView viewer = new NSMeapTiffImageView(host);
        host.setContentView(viewer);
        viewer.setImagePath(picture.getPath());
        assertNotNull(viewer.getDrawable());
        assertEquals(40, viewer.getDrawable().getIntrinsicWidth());
    }
}
