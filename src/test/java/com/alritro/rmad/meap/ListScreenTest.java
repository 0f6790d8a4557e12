package com.alritro.rmad.meap;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alritro.meap.core.NSMeapListActivity;
import com.alritro.meap.widget.gesturelock.NSMeapGestureLockActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list screen of the framework locks itself after five idle minutes behind the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    /** A screen of an app built on the framework's base list screen. */
    public static class NoticeListActivity extends NSMeapListActivity {
    }

    /** Draws a pattern through the given points (1 to 9, row by row) of the lock view. */
    private static void draw(View lock, int... points) {
        float cell = lock.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = cell * ((points[i] - 1) % 3) + cell / 2;
            float y = cell * ((points[i] - 1) / 3) + cell / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == points.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void idleScreenLocksAndThePatternIsSetThenAsked() {
        ActivityController<NoticeListActivity> list = Robolectric.buildActivity(NoticeListActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(null, shadowOf(list.get()).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent lockIntent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals(NSMeapGestureLockActivity.class.getName(), lockIntent.getComponent().getClassName());

        // first time: the pattern drawn becomes the password and the lock lets the screen go on
        Activity lock = Robolectric.buildActivity(NSMeapGestureLockActivity.class, lockIntent).setup().get();
        draw(lock.findViewById(R.id.gesture), 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("notNull", shadowOf(lock).getResultIntent().getStringExtra("LOCK_SCREEN"));

        // next time the same pattern is asked for
        Activity again = Robolectric.buildActivity(NSMeapGestureLockActivity.class, lockIntent).setup().get();
        draw(again.findViewById(R.id.gesture), 1, 2, 3, 5);
        Screens.idle();
        assertFalse(again.isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        draw(again.findViewById(R.id.gesture), 1, 2, 3, 6);
        assertTrue(again.isFinishing());
    }
}
