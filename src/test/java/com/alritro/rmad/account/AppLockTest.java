/*
 * Drives the app through login, settings and the safety screens to set a local lock, then checks
 * that the lock screen appears and accepts only the stored secret. One test sets a four-digit PIN,
 * then fakes a stay in the background. It pauses and stops every tracked visible activity, moves
 * the application's private stop time back by 61 s and restarts the main screen. The other test
 * sets a gesture drawn with synthetic touch events, then relaunches from the launcher, which goes
 * straight to the main screen and then to the gesture lock. The Tracker callback fills the visible
 * set that the first test stops.
 */
package com.alritro.rmad.account;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alritro.nest.RmadApplication;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.GesturePasswordSetActivity;
import com.alritro.nest.setting.activity.LocalePasswordActivity;
import com.alritro.nest.setting.activity.SafeDefendActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A local PIN or gesture set from the safety settings, asked for when the app comes back or starts again. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** The activities on screen (resumed and not stopped), as the system would stop them. */
    private final Set<Activity> visible = new LinkedHashSet<>();

    /**
     * Fills the four single-digit cells in order, one character each. Digits must have at least
     * four characters or substring throws. For example, "2580" puts 2, 5, 8 and 0 into cells one
     * to four.
     */
    private static void typePin(Activity pin, String digits) {
        int[] cells = {R.id.locale_password_digital_edittext_one, R.id.locale_password_digital_edittext_two,
                R.id.locale_password_digital_edittext_three, R.id.locale_password_digital_edittext_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(cells[i])).setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void pinSetInSettingsIsAskedAfterAMinuteInTheBackground() throws Exception {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Registered before login, so every activity resumed from here on lands in the visible set
        // that is used to send the app to the background below.
        app.registerActivityLifecycleCallbacks(new Tracker());
        MainAppActivity main = Session.login();

        SettingsActivity settings = Session.openSettings(main);
        settings.findViewById(R.id.settings_safe_defend).performClick();
        SafeDefendActivity safe = Screens.start(Session.expectNext(settings, SafeDefendActivity.class));
        ((Switch) safe.findViewById(R.id.safe_defend_locale_password)).setChecked(true);
        LocalePasswordActivity choose = Screens.start(Session.expectNext(safe, LocalePasswordActivity.class));
        choose.findViewById(R.id.locale_password_digital).performClick();
        DigitalPasswordSetActivity set = Screens.start(Session.expectNext(choose, DigitalPasswordSetActivity.class));
        // The same PIN is entered twice. The warn label's text is checked between the two entries,
        // and only after the second are the type and PIN read from the shared preferences.
        typePin(set, "2580");
        assertEquals("请再次输入以确认", ((TextView) set.findViewById(R.id.locale_password_digital_warn)).getText().toString());
        typePin(set, "2580");
        // Type 1 is what the digit PIN stores; the gesture test expects 2.
        assertEquals(1, SharePreferenceUtil.getInstance(app).getLocalePasswordType());
        assertEquals("2580", SharePreferenceUtil.getInstance(app).getLocalePassword());

        // the app goes to the background: the system stops what is on screen
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Iterates over a copy because callActivityOnStop fires onActivityStopped, which removes
        // from the set while the loop runs and would otherwise throw
        // ConcurrentModificationException.
        for (Activity a : new ArrayList<>(visible)) {
            instrumentation.callActivityOnPause(a);
            instrumentation.callActivityOnStop(a);
        }
        // 61 s pass: the time the app noted when it went away moves back by that much
        Field stopped = RmadApplication.class.getDeclaredField("mStopDate");
        stopped.setAccessible(true);
        // Reads the Date the application saved on stop and writes back one 61,000 ms earlier, so
        // the gap seen on return is over a minute without the test sleeping.
        stopped.set(app, new Date(((Date) stopped.get(app)).getTime() - 61_000));
        // Restart, start and resume, in this order, mirror the system bringing main back, which is
        // when the lock screen is expected to be started.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);

        DigitalPasswordSetActivity lock = Screens.start(Session.expectNext(main, DigitalPasswordSetActivity.class));
        // A wrong PIN keeps the lock open and shows the error text; the stored PIN finishes it.
        typePin(lock, "1111");
        assertEquals("密码错误，请重新输入", ((TextView) lock.findViewById(R.id.locale_password_digital_warn)).getText().toString());
        assertFalse(lock.isFinishing());
        typePin(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    /** Draws a pattern through the given points (1 to 9, row by row) of the 3x3 lock view. */
    private static void draw(Activity screen, String points) {
        View lock = screen.findViewById(R.id.settings_password_gesture_view);
        // Each cell is a third of the shorter side. For a 300x300 view the cell is 100, so point 5
        // (p = 4) lands at x = 100*1 + 50 = 150 and y = 100*1 + 50 = 150.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length(); i++) {
            int p = points.charAt(i) - '1';
            // The first point presses down and the others move, each event 1 ms after the last; an
            // up event at the last point ends the stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = cell * (p % 3) + cell / 2f;
            float y = cell * (p / 3) + cell / 2f;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == points.length() - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void gestureSetInSettingsIsAskedWhenTheAppStartsAgain() throws Exception {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        MainAppActivity main = Session.login();
        SettingsActivity settings = Session.openSettings(main);
        settings.findViewById(R.id.settings_safe_defend).performClick();
        SafeDefendActivity safe = Screens.start(Session.expectNext(settings, SafeDefendActivity.class));
        ((Switch) safe.findViewById(R.id.safe_defend_locale_password)).setChecked(true);
        LocalePasswordActivity choose = Screens.start(Session.expectNext(safe, LocalePasswordActivity.class));
        choose.findViewById(R.id.locale_password_guesture).performClick();
        GesturePasswordSetActivity set = Screens.start(Session.expectNext(choose, GesturePasswordSetActivity.class));
        // Two different patterns make the screen show its mismatch text; two equal ones then store
        // gesture type 2.
        draw(set, "1235");
        draw(set, "1478");
        assertEquals("两次绘制的图案不一致，请重新设置", warn(set));
        draw(set, "1235");
        draw(set, "1235");
        assertEquals(2, SharePreferenceUtil.getInstance(app).getLocalePasswordType());

        // Launching again while still logged in goes past the login screen to the main screen,
        // which then opens the gesture lock.
        Activity welcome = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainAppActivity again = Screens.start(Session.expectNext(welcome, MainAppActivity.class));
        GesturePasswordSetActivity lock = Screens.start(
                Session.expectNext(again, GesturePasswordSetActivity.class));
        draw(lock, "1478");
        assertEquals("密码错误，请重新输入", warn(lock));
        draw(lock, "1235");
        assertTrue(lock.isFinishing());
    }

    private static String warn(Activity gesture) {
        return ((TextView) gesture.findViewById(R.id.settings_password_gesture_view_warn)).getText().toString();
    }

    /**
     * Only resume adds; stop and destroy remove. The set therefore holds the activities resumed
     * and not yet stopped, in resume order.
     */
    private final class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity a) {
            visible.add(a);
        }

        @Override
        public void onActivityStopped(Activity a) {
            visible.remove(a);
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            visible.remove(a);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle b) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }
    }
}
