/*
 * Robolectric tests of the service another app binds to get the sign-in ticket. The token helper
 * creates AlritroTicketService, binds it with an empty intent, wraps the binder in the
 * SSoTicketService AIDL interface and asks for the token. After sign-in, the token must be a
 * ticket the stub server issued; before sign-in and after logout it must be an empty string.
 */
package com.alritro.rmad.account;

import android.content.Intent;
import android.widget.RadioButton;

import com.alritro.nest.AlritroTicketService;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.SSoTicketService;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another app binds the sign-in service and gets the current ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketServiceTest {

    /**
     * Each call sets up a new service instance, so every token is read from whatever state the app
     * has stored at that moment.
     */
    private static String token() throws Exception {
        return SSoTicketService.Stub.asInterface(
                Robolectric.setupService(AlritroTicketService.class).onBind(new Intent())).getToken();
    }

    @Test
    public void aBoundCallerGetsTheSignedInUsersTicket() throws Exception {
        StubServer server = StubServer.reset();
        Session.login();
        String token = token();
        // The token counts as valid only if it is a key in the server's ticket map.
        assertTrue(server.state.tickets.containsKey(token));
    }

    @Test
    public void noTicketBeforeSignInNorAfterLogout() throws Exception {
        StubServer.reset();
        Session.toLogin();
        // Before any sign-in the service answers with an empty string, not null.
        assertEquals("", token());

        MainAppActivity main = Session.login();
        ((RadioButton) main.findViewById(R.id.main_mine)).setChecked(true);
        Screens.idle();
        main.findViewById(R.id.button_logout).performClick();
        // Logs out through the same Mine tab button and confirmation dialog a user would use.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        Session.expectNext(main, LoginActivity.class);
        // After logout the ticket is cleared, so the service is back to answering with an empty
        // string.
        assertEquals("", token());
    }
}
