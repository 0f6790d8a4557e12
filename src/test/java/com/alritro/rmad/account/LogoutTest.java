/*
 * A Robolectric test that signs in, logs out from the Mine tab and follows the effects. It checks
 * that the server's tickets are gone and that the stored user id and password are cleared. A
 * relaunch must then stop at the login form, and so must a request from another app to be signed
 * in.
 */
package com.alritro.rmad.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging out from the Mine tab ends the server's session and the stored one, the ticket with it. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromMineEndsTheSessionAndTheNextStartAsksToLogIn() throws Exception {
        // A fresh stub server, so an empty ticket map after logout can only mean this session's
        // ticket was ended.
        StubServer server = StubServer.reset();
        MainAppActivity main = Session.login();
        ((RadioButton) main.findViewById(R.id.main_mine)).setChecked(true);
        Screens.idle();
        main.findViewById(R.id.button_logout).performClick();
        // Logout asks for confirmation in a dialog; the confirm button of the latest dialog shown
        // is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();

        Session.expectNext(main, LoginActivity.class);
        assertTrue(server.state.tickets.isEmpty());
        // Mode 0 is Context.MODE_PRIVATE. Reading with an empty default means a removed key and a
        // key cleared to "" both pass.
        SharedPreferences stored = main.getSharedPreferences("imusername", 0);
        assertEquals("", stored.getString("nid", ""));
        assertEquals("", stored.getString("password", ""));

        Application app = RuntimeEnvironment.getApplication();
        // A relaunch from the launcher must now lead to the login screen, since nothing stored
        // allows a direct start.
        Activity welcome = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Session.expectNext(welcome, LoginActivity.class);

        // another app that asks to be signed in gets the login form, not the grant of the ended ticket
        LoginActivity asked = Screens.start(new Intent(app, LoginActivity.class)
                .putExtra("_mmessage_fromPackage", "com.example.partner").putExtra("_nsmapi_command_type", 1)
                .putExtra("_nsmapi_transaction", "tx-2"));
        // The request extras are given, yet no authorisation button appears; the normal user field
        // is shown instead.
        assertNull(asked.findViewById(R.id.button_app_auth));
        assertNotNull(asked.findViewById(R.id.login_user_id_edit));
    }
}
