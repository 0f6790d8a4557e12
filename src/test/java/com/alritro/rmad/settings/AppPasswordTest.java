/*
 * Drives the app password screens by hand under Robolectric. After a login, setup opens
 * PasswordSetupActivity and picks PIN or pattern from its list. PINs are typed by clicking digit
 * buttons found by their label, and patterns are drawn as touch events over a 3 by 3 grid. The
 * tests check the title each step shows and what PasswordManager stores. They also check that a
 * screen-off state makes the next screen ask for the PIN, that a fifth wrong PIN leaves only a
 * re-login dialog, and that refused or cancelled patterns leave nothing behind.
 */
package com.alritro.rmad.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.apppassword.PasswordManager;
import com.alritro.apppassword.PasswordSetupActivity;
import com.alritro.apppassword.UnlockActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app password (com.alritro.apppassword): a PIN chosen and confirmed, asked for after the screen goes off, five failures; a pattern chosen. */
@RunWith(RobolectricTestRunner.class)
public class AppPasswordTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /** Presses the digits on the numeric pad of the fragment's view. */
    private static void type(View root, String digits) {
        // The screen is idled once, after all the digits, so it reacts to the whole entry rather
        // than to each key.
        for (char c : digits.toCharArray()) {
            Button key = find(root, String.valueOf(c));
            key.performClick();
        }
        Screens.idle();
    }

    /**
     * Depth-first search for the first Button whose text equals the given text. Returns null when
     * no Button matches.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Draws a pattern through the given circles (0 to 8, row by row) of the pattern view, once it takes input. */
    private static void draw(View root, int... circles) {
        View pad = root.findViewById(R.id.pattern_password_view);
        // Advances the main looper 2 s and waits on the view's canContinue field, so a draw after
        // a refused pattern waits out the pause first.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Screens.waitFor(() -> ReflectionHelpers.<Boolean>getField(pad, "canContinue")));
        // The pad is split into six bands each way, and circle centres sit in the odd bands:
        // circle n is at column n % 3 and row n / 3. For example, circle 5 gives x = cell *
        // (2*2+1) = 5 cells and y = cell * (1*2+1) = 3 cells.
        int cell = pad.getWidth() / 6;
        long t = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < circles.length; i++) {
            x = cell * (circles[i] % 3 * 2 + 1);
            y = cell * (circles[i] / 3 * 2 + 1);
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE, all with one timestamp.
            // ACTION_UP is then sent at the last point.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle();
    }

    /** From the main screen: the app password's setup, with the given kind (1 PIN, 2 pattern) chosen. */
    private static PasswordSetupActivity setup(MainAppActivity main, int kind) throws Exception {
        PasswordSetupActivity.startActivity(main);
        PasswordSetupActivity setup = Screens.start(Session.expectNext(main, PasswordSetupActivity.class));
        ListView choices = (ListView) setup.getFragmentManager().findFragmentByTag("TAG_FRAG_PASSWORD_SETTINGS")
                .getView().findViewById(android.R.id.list);
        // kind serves as both position and id, and the item's view comes from the adapter so the
        // click carries a real row.
        choices.performItemClick(choices.getAdapter().getView(kind, null, choices), kind, kind);
        Screens.idle();
        return setup;
    }

    private static View fragmentView(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static String title(AppCompatActivity activity) {
        return ((TextView) fragmentView(activity).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void setsAPinThatIsAskedForAfterTheScreenGoesOffAndLocksAfterFiveFailures() throws Exception {
        MainAppActivity main = Session.login();
        PasswordSetupActivity setup = setup(main, 1);
        assertEquals(setup.getString(R.string.password_setup_password), title(setup));

        type(fragmentView(setup), "1357");
        // The 2 s advance lets the setup move from the first entry to the confirm step before its
        // title is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(setup.getString(R.string.password_setup_password_again), title(setup));
        type(fragmentView(setup), "1357");
        assertTrue(PasswordManager.getInstance().hasAppPassword());
        assertEquals(PasswordManager.AppPasswordType.PIN, PasswordManager.getInstance().getAppPasswordType());

        // The screen goes off: the next screen that starts asks for the PIN.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "");
        // With the default display set to STATE_OFF and the looper idled, the next screen started,
        // here Settings, must hand over to UnlockActivity.
        Shadows.shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        Screens.idle();
        SettingsActivity settings = Session.openSettings(main);
        UnlockActivity unlock = Screens.start(Session.expectNext(settings, UnlockActivity.class));
        assertEquals(unlock.getString(R.string.password_verify_unlock_title), title(unlock));

        // A wrong PIN four times: an error each time, input again after the pause.
        for (int i = 0; i < 4; i++) {
            type(fragmentView(unlock), "2468");
            assertEquals(unlock.getString(R.string.password_verify_error), title(unlock));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Once the 2 s pause passes, no dialog is showing, so none of the first four failures
            // locks the app.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        // The fifth: only logging in again remains; the dialog can't be dismissed.
        type(fragmentView(unlock), "2468");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.describeDialog().contains(unlock.getString(R.string.password_forget_dialog_message)));
        // Back leaves the dialog open. Only its positive button goes on, and that clears the app
        // password and leads to LoginActivity.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(PasswordManager.getInstance().hasAppPassword());
        Session.expectNext(unlock, LoginActivity.class);
    }

    @Test
    public void setsAPatternOfAtLeastFourPointsDrawnTwice() throws Exception {
        MainAppActivity main = Session.login();
        PasswordSetupActivity setup = setup(main, 2);
        assertEquals(setup.getString(R.string.settings_password_set_input_pattern), title(setup));

        // Three circles are refused with the fewer-than-four message. Four circles are taken and
        // must then be drawn again to confirm.
        draw(fragmentView(setup), 0, 1, 2);
        assertEquals(setup.getString(R.string.settings_password_pattern_less_than_four_points), title(setup));
        draw(fragmentView(setup), 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.password_setup_password_again_pattern), title(setup));
        draw(fragmentView(setup), 0, 1, 2, 5);
        assertEquals(PasswordManager.AppPasswordType.PATTERN, PasswordManager.getInstance().getAppPasswordType());
        assertTrue(PasswordManager.getInstance().hasAppPassword());
    }

    /** A refused pattern and its error clear together after the pause; the pad then takes input again. */
    @Test
    public void aRefusedPatternClearsWithItsErrorAfterThePause() throws Exception {
        MainAppActivity main = Session.login();
        PasswordSetupActivity setup = setup(main, 2);
        draw(fragmentView(setup), 0, 1, 2);
        View pad = fragmentView(setup).findViewById(R.id.pattern_password_view);
        // Right after a refusal the pad takes no input (canContinue is false) until the pause
        // ends.
        assertFalse(ReflectionHelpers.<Boolean>getField(pad, "canContinue"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(setup.getString(R.string.settings_password_set_input_pattern), title(setup));
        assertTrue(ReflectionHelpers.<Boolean>getField(pad, "canContinue"));
        assertTrue(ReflectionHelpers.<java.util.List<?>>getField(pad, "linedCycles").isEmpty());
    }

    /** A gesture taken away midway (a parent intercepts it) leaves nothing behind: the next pattern starts afresh. */
    @Test
    public void aCancelledGestureLeavesNothingInTheNextPattern() throws Exception {
        PasswordSetupActivity setup = setup(Session.login(), 2);
        View pad = fragmentView(setup).findViewById(R.id.pattern_password_view);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int cell = pad.getWidth() / 6;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell, cell * 5, 0)); // circle 6
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cell * 3, cell * 5, 0)); // circle 7
        // If circles 6 and 7 from the cancelled gesture stayed, the four-point pattern drawn next
        // would not be taken as a fresh first entry asking for confirmation.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, cell * 3, cell * 5, 0));
        draw(fragmentView(setup), 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.password_setup_password_again_pattern), title(setup));
        draw(fragmentView(setup), 0, 1, 2, 5);
        assertTrue(PasswordManager.getInstance().hasAppPassword());
    }
}
