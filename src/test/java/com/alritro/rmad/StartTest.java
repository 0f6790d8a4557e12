package com.alritro.rmad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alritro.nest.RmadApplication;
import com.alritro.nest.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The program starts as the phone starts it: the manifest's application, then its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationCreatedAndLauncherScreenShows() throws Exception {
        stubserver.StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RmadApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity welcome = Screens.start(launch);
        assertNotNull(welcome.findViewById(R.id.welcome_bg));
        System.out.println("== " + welcome.getClass().getSimpleName());
        for (String line : Screens.describe(welcome)) {
            System.out.println("   " + line);
        }
        for (String line : Screens.describeDialog()) {
            System.out.println("   (dialog) " + line);
        }
    }
}
