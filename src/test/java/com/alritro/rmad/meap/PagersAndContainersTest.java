/*
 * Exercises the framework's pagers and containers, each mounted in code on a bare Activity from
 * host(), with single-colour bitmaps from picture() standing in for photos. The first test checks
 * that the image pager's caption and dots follow the page, that a tap toggles the caption, that
 * the combo pager's title works the same way, and that the guide uses its views as its pages. The
 * second test covers the scroll container, the looping slide show, the draggable view and the
 * expandable list. The last two check that slide shows each keep their own picture width and that
 * setDrawables replaces earlier pictures.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.alritro.meap.widget.NSMeapComboPagerView;
import com.alritro.meap.widget.NSMeapDraggableView;
import com.alritro.meap.widget.NSMeapExpandableListView;
import com.alritro.meap.widget.NSMeapImagePagerView;
import com.alritro.meap.widget.NSMeapScrollContainer;
import com.alritro.meap.widget.NSMeapScrollMotionView;
import com.alritro.meap.widget.NSMeapUseGuideView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The image and combo pagers and the guide; the scroll, slide-show and drag containers; the expandable list. */
@RunWith(RobolectricTestRunner.class)
public class PagersAndContainersTest {

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Drawable picture(Activity host, int colour) {
        // A 40 by 30 bitmap filled with one colour, so each picture can be told apart by identity
        // and has a known small width.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return new BitmapDrawable(host.getResources(), b);
    }

    @Test
    public void pagersFollowThePageWithTextAndDotAndATapHidesTheText() {
        Activity host = host();
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        NSMeapImagePagerView images = new NSMeapImagePagerView(host);
        NSMeapComboPagerView combo = new NSMeapComboPagerView(host);
        NSMeapUseGuideView guide = new NSMeapUseGuideView(host);
        // -1 is MATCH_PARENT; each pager gets a fixed height of 150 so all three can be laid out
        // in the column.
        page.addView(images, new LinearLayout.LayoutParams(-1, 150));
        page.addView(combo, new LinearLayout.LayoutParams(-1, 150));
        page.addView(guide, new LinearLayout.LayoutParams(-1, 150));
        host.setContentView(page);
        // The resource ids and the captions are paired by index: page 2 shows the third drawable
        // with "数据中心".
        images.initData(host, new int[]{R.drawable.circleblock, R.drawable.squareblock, R.drawable.triangleblock},
                new String[]{"总部", "研发中心", "数据中心"});
        TextView described = (TextView) images.findViewById(R.id.tv_description_of_imagePagerView);
        ViewPager pager = (ViewPager) images.findViewById(R.id.viewpager_of_imagePagerView);
        // The pager only builds its pages and first caption once the main looper runs.
        Screens.idle();
        assertEquals("总部", described.getText().toString());

        pager.setCurrentItem(2);
        Screens.idle();
        assertEquals("数据中心", described.getText().toString());
        // The dot drawables are read as ColorDrawables, so a dot's state is compared by its
        // colour.
        int focus = ((android.graphics.drawable.ColorDrawable) host.getResources().getDrawable(R.drawable.dot_focus)).getColor();
        int normal = ((android.graphics.drawable.ColorDrawable) host.getResources().getDrawable(R.drawable.dot_normal)).getColor();
        assertEquals(focus, ((android.graphics.drawable.ColorDrawable) images.findViewById(R.id.dot_2).getBackground()).getColor());
        assertEquals(normal, ((android.graphics.drawable.ColorDrawable) images.findViewById(R.id.dot_0).getBackground()).getColor());
        // ViewPager keeps neighbouring pages as children too, so child 0 need not be the current
        // page; the page on screen is the one whose left edge matches the pager's scroll offset.
        View shown = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        // A first tap on the shown page hides the caption and a second tap brings back the caption
        // of the current page.
        shown.performClick();
        assertEquals("", described.getText().toString());
        shown.performClick();
        assertEquals("数据中心", described.getText().toString());

        TextView first = new TextView(host);
        first.setText("第一页");
        TextView second = new TextView(host);
        second.setText("第二页");
        combo.initData(host, new View[]{first, second}, new String[]{"公告", "活动"});
        ViewPager comboPager = (ViewPager) combo.findViewById(R.id.viewpager_of_comboPagerView);
        comboPager.setCurrentItem(1);
        Screens.idle();
        assertEquals("活动", ((TextView) combo.findViewById(R.id.tv_title_of_comboView)).getText().toString());
        // The combo pager's pages are the caller's own views, so tapping the page view itself
        // clears the title.
        second.performClick();
        assertEquals("", ((TextView) combo.findViewById(R.id.tv_title_of_comboView)).getText().toString());

        TextView welcome = new TextView(host);
        TextView start = new TextView(host);
        guide.initData(host, new View[]{welcome, start});
        ViewPager guidePager = (ViewPager) guide.findViewById(R.id.viewpager_of_use_guide);
        Screens.idle();
        assertEquals(2, guidePager.getAdapter().getCount());
        // The guide attaches the given views directly as the pager's children, with no wrapper
        // between them.
        assertSame(guidePager, welcome.getParent());
        guidePager.setCurrentItem(1);
        Screens.idle();
        assertSame(guidePager, start.getParent());
    }

    @Test
    public void containersHoldScrollAndDragTheirContent() {
        Activity host = host();
        FrameLayout page = new FrameLayout(host);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        NSMeapScrollContainer scroll = new NSMeapScrollContainer(host);
        NSMeapScrollMotionView slides = new NSMeapScrollMotionView(host);
        NSMeapExpandableListView groups = new NSMeapExpandableListView(host);
        column.addView(scroll, new LinearLayout.LayoutParams(-1, 100));
        column.addView(slides, new LinearLayout.LayoutParams(-1, 100));
        column.addView(groups, new LinearLayout.LayoutParams(-1, 200));
        page.addView(column);
        NSMeapDraggableView drag = new NSMeapDraggableView(host);
        page.addView(drag, new FrameLayout.LayoutParams(60, 60));
        host.setContentView(page);

        TextView note = new TextView(host);
        scroll.addViewToContainer(note);
        // ScrollView holds a single direct child, so the note sits in a holder view that is that
        // child, making the ScrollView its grandparent.
        assertTrue(note.getParent().getParent() instanceof ScrollView);

        // the slide show: scrolling its strip changes the picture; past the last one it starts again
        Drawable[] pictures = {picture(host, 0xFFE53935), picture(host, 0xFF43A047), picture(host, 0xFF1E88E5)};
        // Loop is set before the pictures, so the scroll past the end below wraps to the first
        // picture.
        slides.setLoop(true);
        slides.setDrawables(pictures);
        Screens.idle();
        ImageView shown = null;
        HorizontalScrollView strip = null;
        // The slide show has an ImageView showing the current picture and a HorizontalScrollView
        // strip; they are told apart by type, and any other child type would fail the cast.
        for (int i = 0; i < slides.getChildCount(); i++) {
            if (slides.getChildAt(i) instanceof ImageView) {
                shown = (ImageView) slides.getChildAt(i);
            } else {
                strip = (HorizontalScrollView) slides.getChildAt(i);
            }
        }
        assertSame(pictures[0], shown.getDrawable());
        strip.scrollTo(5, 0);
        assertSame(pictures[1], shown.getDrawable());
        // With loop on, a scroll to 150, past the last picture, sends the strip back to 0 and
        // shows the first picture again.
        strip.scrollTo(150, 0);
        assertEquals(0, strip.getScrollX());
        assertSame(pictures[0], shown.getDrawable());

        // the draggable view follows the finger
        Screens.idle();
        long t = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 60, 0));
        // The view moves by the finger's travel: down at (20,20), move to (50,60) gives a shift of
        // 30 across and 40 down from 0,0.
        assertEquals(30, drag.getLeft());
        assertEquals(40, drag.getTop());

        // the expandable list opens a tapped group
        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(host,
                List.of(Map.of("name", "研发部")), android.R.layout.simple_expandable_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1},
                List.of(List.of(Map.of("name", "张三"), Map.of("name", "李四"))), android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1});
        // One group holding two children, both rows using the platform's text1 view.
        groups.setAdapter(adapter);
        Screens.idle();
        // Collapsed, only the group row is shown.
        assertEquals(1, groups.getChildCount());
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Screens.idle();
        // Once opened, the group row plus its two children make three rows, the third being the
        // second child.
        assertEquals(3, groups.getChildCount());
        assertEquals("李四", ((TextView) groups.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void twoSlideShowsEachSwitchAtTheirOwnPictureWidth() {
        Activity host = host();
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        NSMeapScrollMotionView small = new NSMeapScrollMotionView(host);
        NSMeapScrollMotionView wide = new NSMeapScrollMotionView(host);
        column.addView(small, new LinearLayout.LayoutParams(-1, 100));
        column.addView(wide, new LinearLayout.LayoutParams(-1, 300));
        host.setContentView(column);
        Drawable[] pictures = {picture(host, 0xFFE53935), picture(host, 0xFF43A047), picture(host, 0xFF1E88E5)};
        small.setDrawables(pictures);
        // The wide show's first picture is 400 by 200, far wider than the small show's 40-pixel
        // pictures.
        Bitmap big = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.setDrawables(new Drawable[]{new BitmapDrawable(host.getResources(), big), picture(host, 0xFF43A047)});
        Screens.idle();
        ImageView shown = null;
        HorizontalScrollView strip = null;
        // The same search by child type as above finds the small show's picture view and strip.
        for (int i = 0; i < small.getChildCount(); i++) {
            if (small.getChildAt(i) instanceof ImageView) {
                shown = (ImageView) small.getChildAt(i);
            } else {
                strip = (HorizontalScrollView) small.getChildAt(i);
            }
        }
        // the small pictures' show moves on at its own pictures' step, not at the wide picture's
        strip.scrollTo(5, 0);
        // A 5-pixel scroll still moves the small show to its second picture, so its step was not
        // taken from the wide show's picture.
        assertSame(pictures[1], shown.getDrawable());
    }

    @Test
    public void aSlideShowTakesNewPictures() {
        Activity host = host();
        NSMeapScrollMotionView slides = new NSMeapScrollMotionView(host);
        host.setContentView(slides);
        Drawable[] next = {picture(host, 0xFF1E88E5)};
        // The first two pictures are replaced before any layout runs.
        slides.setDrawables(new Drawable[]{picture(host, 0xFFE53935), picture(host, 0xFF43A047)});
        slides.setDrawables(next);
        Screens.idle();
        // Still only two children, the picture view and the strip, so the first call left no extra
        // views behind.
        assertEquals(2, slides.getChildCount());
        assertSame(next[0], ((ImageView) slides.getChildAt(0)).getDrawable());
    }
}
