/*
 * Drives a lunar CalendarView inside a Robolectric activity using hand-built touch events. It
 * checks that the header shows the current year and month, swipes to the next month, then taps the
 * cell of the 15th and checks both the listener and the header. The helpers walk the whole view
 * tree to reach the ViewFlipper, whose in-animation has to be run to its end, and the shown
 * GridView, whose cells carry Date tags. The listener is set only after the swipe, so it records
 * the tap alone, and the cell is looked up only once the flipper has settled.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alritro.meap.widget.calendar_lunar.CalendarView;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The lunar calendar: the month it opens on, a swipe to the next month, a tapped day reported. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Builds one MotionEvent stamped with the current uptime and the given down time, and sends it
     * through the view's dispatch path so children and gesture handling see it. It then recycles
     * the event, which obtain took from the shared pool.
     */
    private static void touch(View target, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Runs the slide to its end with no frame clock: the animation is sized for a 320x240 view and
     * parent and its start is pinned at time 0. Asking for the transformation at duration + 1 puts
     * it past its end (a 300 ms slide would be sampled at 301 ms), so it reports itself finished.
     */
    private static void finish(Animation slide) {
        slide.initialize(320, 240, 320, 240);
        slide.setStartTime(0);
        slide.getTransformation(slide.getDuration() + 1, new Transformation());
    }

    /**
     * The header is taken as the first child of the calendar's first child. The casts assume that
     * layout and throw ClassCastException if it changes.
     */
    private static String title(CalendarView calendar) {
        return ((TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void swipesToTheNextMonthAndReportsTheTappedDay() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendar = new CalendarView(host);
        host.setContentView(calendar);
        Screens.idle();
        Calendar now = Calendar.getInstance();
        // The header shows the year, a dash and the month padded to two digits; Calendar.MONTH is
        // zero-based, hence + 1, so month index 2 is shown as 03.
        assertEquals(String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), title(calendar));

        swipeToNextMonth(calendar);
        Calendar next = (Calendar) now.clone();
        // The day is set to 1 before the month step so the step starts from a day every month has;
        // the day is replaced by the 15th further down.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(String.format("%d-%02d", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1), title(calendar));

        // a tap on the cell of the 15th
        List<String> picked = new ArrayList<>();
        // The month arrives zero-based and is shifted by one without padding, so month index 3 and
        // day 15 are recorded as year-4-15.
        calendar.setOnDateChangeListener((view, year, month, day) -> picked.add(year + "-" + (month + 1) + "-" + day));
        Calendar fifteenth = (Calendar) next.clone();
        fifteenth.set(Calendar.DAY_OF_MONTH, 15);
        // cell returns null when no shown cell carries that date, and the location calls below
        // would then throw.
        View cell = cell(calendar, fifteenth);
        int[] at = new int[2];
        int[] origin = new int[2];
        cell.getLocationInWindow(at);
        calendar.getLocationInWindow(origin);
        // The tap point is the cell's centre in the calendar's own coordinates: the cell's window
        // offset minus the calendar's, plus half the cell. A 40-wide cell at window x 120 in a
        // calendar at x 0 gives x = 140.
        float x = at[0] - origin[0] + cell.getWidth() / 2f;
        float y = at[1] - origin[1] + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at one point with one down time form a tap with no movement.
        touch(calendar, MotionEvent.ACTION_DOWN, x, y, t);
        touch(calendar, MotionEvent.ACTION_UP, x, y, t);
        Screens.idle();
        // The expected text uses the listener's unpadded form, and after the tap the header must
        // show that same full date.
        String expected = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-15";
        assertEquals(List.of(expected), picked);
        assertEquals(expected, title(calendar));
    }

    /** A swipe from right to left; Robolectric's flipper shows the next child without its slide, which runs to its end here. */
    private static void swipeToNextMonth(CalendarView calendar) {
        // Sends a down at x 280, six moves from 240 to 40 in 40-pixel steps and an up at 20, all
        // at y 150: a 260-pixel drag to the left. The 5 ms sleeps give each move a later event
        // time.
        long t = SystemClock.uptimeMillis();
        touch(calendar, MotionEvent.ACTION_DOWN, 280, 150, t);
        for (int x = 240; x >= 40; x -= 40) {
            SystemClock.sleep(5);
            touch(calendar, MotionEvent.ACTION_MOVE, x, 150, t);
        }
        touch(calendar, MotionEvent.ACTION_UP, 20, 150, t);
        // Every ViewFlipper in the tree has its in-animation run to its end, so the change of
        // month has completed before the header is read.
        for (View v : allViews(calendar)) {
            if (v instanceof ViewFlipper) {
                finish(((ViewFlipper) v).getInAnimation());
            }
        }
        Screens.idle();
    }

    /** The shown grid's cell of the day. */
    private static View cell(CalendarView calendar, Calendar day) {
        // Searches each visible GridView and matches cells on year and day of year, read from the
        // Date in each child's tag, so grid cells of neighbouring months are told apart from the
        // target. Every child's tag must be a Date; the method returns null when nothing matches.
        for (View v : allViews(calendar)) {
            // isShown requires the view and all its ancestors to be visible, which skips grids
            // that the flipper keeps hidden.
            if (v instanceof GridView && v.isShown()) {
                GridView grid = (GridView) v;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    Calendar c = Calendar.getInstance();
                    c.setTime((java.util.Date) grid.getChildAt(i).getTag());
                    if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                        return grid.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lists the view and all its descendants in pre-order, each parent before its children,
     * building a new list at each level of the recursion.
     */
    private static List<View> allViews(View v) {
        List<View> all = new ArrayList<>();
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(allViews(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }
}
