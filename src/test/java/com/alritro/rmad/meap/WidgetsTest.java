/*
 * Robolectric tests of the layout widgets, each built on a bare Activity so that only the widget's
 * own behaviour is measured. They cover tab checking and tap callbacks, the validity mark the
 * filter field paints at its right edge (read as real pixels), the text the loading and progress
 * dialogs show, and starting and stopping a frame animation from its buttons.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.widget.NSMeapFilterEditText;
import com.alritro.meap.widget.NSMeapImageAnimView;
import com.alritro.meap.widget.loading.NSMeapLoading;
import com.alritro.meap.widget.loading.NSMeapProgressDialog;
import com.alritro.meap.widget.tab_bar.NSMeapTabBarItem;
import com.alritro.meap.widget.tab_bar.NSMeapTabBarView;
import com.alritro.rmad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Layout widgets and dialogs: the tab bar, the filter field's mark, the loading and progress dialogs, the frame animation. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void tabBarChecksTheFirstTabAndAnswersTaps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapTabBarView bar = new NSMeapTabBarView(host);
        host.setContentView(bar);
        List<String> tapped = new ArrayList<>();
        NSMeapTabBarItem news = new NSMeapTabBarItem(host, null, "新闻", v -> tapped.add("新闻"));
        NSMeapTabBarItem mail = new NSMeapTabBarItem(host, null, "邮件", v -> tapped.add("邮件"));
        bar.add(news);
        bar.add(mail);
        // The first tab added to the bar is checked without any tap.
        assertTrue(news.isChecked());
        mail.performClick();
        assertTrue(mail.isChecked());
        assertFalse(news.isChecked());
        // Only mail's listener fires: checking the first tab when it was added did not call news's
        // listener.
        assertEquals(List.of("邮件"), tapped);
    }

    /** The colour in the middle of the mark the field draws at its right edge. */
    private static int mark(NSMeapFilterEditText field) {
        // A bitmap the size of the laid-out field; the field must be measured and laid out before
        // this, or its width and height are 0.
        Bitmap shot = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(shot));
        // The sample point lies 5 dp plus 12 px in from the right edge; at density 1.0 and width
        // 600 that gives x = 600 − 5 − 12 = 583.
        int x = field.getWidth() - (int) (5 * field.getResources().getDisplayMetrics().density) - 12;
        // Sampled at half the height, 40 for an 80 px field.
        return shot.getPixel(x, field.getHeight() / 2);
    }

    /**
     * Native graphics mode makes draw() produce real pixels, which the colour checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void idCardFieldMarksWrongAndRightNumbers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapFilterEditText field = new NSMeapFilterEditText(host);
        LinearLayout box = new LinearLayout(host);
        box.addView(field, new LinearLayout.LayoutParams(600, 80));
        host.setContentView(box);
        field.chooseFilterType(NSMeapFilterEditText.TYPE_IDCARD);
        field.setText("110105194912310020");
        // Measure and layout are run by hand so the field has its 600×80 size before mark() draws
        // it.
        box.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 600, 80);
        // Or-ing in 0xFF000000 forces full alpha, so only the red, green and blue of the mark are
        // compared; this number must get the red mark.
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), mark(field) | 0xFF000000);
        field.setText("11010519491231002X");
        // Changing only the last character to X must turn the mark green; the size stays the same,
        // so no new layout is needed.
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), mark(field) | 0xFF000000);
    }

    @Test
    public void loadingAndProgressDialogsShowTheirText() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapLoading loading = NSMeapLoading.createDialog(host);
        loading.setText("正在同步");
        loading.show();
        assertTrue(loading.isShowing());
        // setText before show() must reach the dialog's text view once it is shown.
        assertEquals("正在同步", ((TextView) loading.findViewById(R.id.nsmeap_loading_tv)).getText().toString());
        loading.dismiss();
        assertFalse(loading.isShowing());

        // The progress dialog is built with a null second argument and the horizontal layout; its
        // text view has a different id from the loading dialog's.
        NSMeapProgressDialog progress = NSMeapProgressDialog.createDialog(host, null, NSMeapProgressDialog.LAYOUT_HORIZONTAL);
        progress.setText("正在下载");
        progress.show();
        assertEquals("正在下载", ((TextView) progress.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        progress.dismiss();
    }

    @Test
    public void frameAnimationStartsAndStopsFromItsButtons() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapImageAnimView view = new NSMeapImageAnimView(host);
        host.setContentView(view);
        // Two frames of 100 ms each, enough for isRunning to mean something.
        android.graphics.drawable.AnimationDrawable frames = new android.graphics.drawable.AnimationDrawable();
        frames.addFrame(new android.graphics.drawable.ColorDrawable(Color.RED), 100);
        frames.addFrame(new android.graphics.drawable.ColorDrawable(Color.BLUE), 100);
        view.setImageAnimaitonResource(frames);
        view.findViewById(R.id.bt_start).performClick();
        // The start button in the view's layout runs the animation it was given.
        assertTrue(frames.isRunning());
        view.findViewById(R.id.bt_stop).performClick();
        assertFalse(frames.isRunning());
    }
}
