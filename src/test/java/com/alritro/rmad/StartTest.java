package com.alritro.rmad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alritro.nest.RmadApplication;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.bind.activity.BindTenantActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The program starts as the phone starts it: the manifest's application, then its launcher screen; on a fresh
 * install it registers, binds the tenant and asks to log in. The run enters the seeded tenant alias and test user
 * like a person would and prints each screen that comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String line : Screens.describe(screen)) {
            System.out.println("   " + line);
        }
        for (String line : Screens.describeDialog()) {
            System.out.println("   (dialog) " + line);
        }
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        Shadows.shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    @Test
    public void applicationCreatedAndLauncherScreenShows() throws Exception {
        stubserver.StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RmadApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        // splash; the device and app register, the tenant is bound, then the login screen opens
        Activity welcome = Screens.start(launch);
        assertNotNull(welcome.findViewById(R.id.welcome_bg));
        print(welcome);
        LoginActivity login = Screens.start(Session.expectNext(welcome, LoginActivity.class));
        print(login);

        // the company logo leads to the tenant binding: the person enters the company's alias
        login.findViewById(R.id.app_logo).performClick();
        BindTenantActivity bind = Screens.start(Session.expectNext(login, BindTenantActivity.class));
        print(bind);
        type(bind, R.id.tenantId, State.TENANT_ALIAS);
        bind.findViewById(R.id.button_tenant_confirm).performClick();
        Screens.waitFor(() -> bind.findViewById(R.id.button_tenant_next).getVisibility() == View.VISIBLE);
        print(bind);
        bind.findViewById(R.id.button_tenant_next).performClick();
        login = Screens.start(Session.expectNext(bind, LoginActivity.class));

        // the person logs in with the test user
        type(login, R.id.login_user_id_edit, Session.user());
        type(login, R.id.login_passwd_edit, Session.password());
        print(login);
        login.findViewById(R.id.login_login_btn).performClick();
        MainAppActivity main = Screens.start(Session.expectNext(login, MainAppActivity.class));
        long settle = System.currentTimeMillis() + 2000; // the tabs load their lists from the server
        Screens.waitFor(() -> System.currentTimeMillis() > settle);
        print(main);
    }
}
