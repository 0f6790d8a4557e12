package com.alritro.rmad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.mine.MineFragment;
import com.alritro.nest.setting.activity.SettingsActivity;

import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/**
 * Test helper: brings the app from its launcher through registration, the tenant binding and the login of the
 * seeded test user (through the program's own screens) to the main screen. Start the stand-in first
 * (StubServer.reset()).
 */
public final class Session {

    private Session() {
    }

    /** The test user's login name. */
    public static String user() {
        return State.TEST_USER;
    }

    /** The test user's password. */
    public static String password() {
        return State.TEST_PASSWORD;
    }

    /** From the launcher to the logged-in main screen, with the test user. */
    public static MainAppActivity login() throws Exception {
        return login(toLogin(), user(), password());
    }

    /** From the launcher to the login screen: splash, registration, the automatic tenant binding. */
    public static LoginActivity toLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return Screens.start(expectNext(welcome, LoginActivity.class));
    }

    /** Types the name and password into the login screen, taps login and gives the main screen that opens. */
    public static MainAppActivity login(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_user_id_edit)).setText(user);
        ((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        return Screens.start(expectNext(login, MainAppActivity.class));
    }

    /** From the main screen: the Mine tab, then its settings icon; gives the settings screen. */
    public static SettingsActivity openSettings(MainAppActivity main) throws Exception {
        ((RadioButton) main.findViewById(R.id.main_mine)).setChecked(true);
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                f.getView().findViewById(R.id.title_left_layout).performClick();
            }
        }
        return Screens.start(expectNext(main, SettingsActivity.class));
    }

    /** Waits until the given activity (or any screen) starts another one, which must be of the given class. */
    public static Intent expectNext(Activity from, Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Screens.next(from)) != null);
        if (next[0] == null || next[0].getComponent() == null
                || !expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened "
                    + (next[0] == null ? "nothing" : next[0].getComponent()) + ", not " + expected.getSimpleName()
                    + "; screen: " + Screens.describe(from) + " dialog: " + Screens.describeDialog());
        }
        return next[0];
    }
}
