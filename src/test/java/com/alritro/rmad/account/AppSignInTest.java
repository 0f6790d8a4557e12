/*
 * Logs in the test user, then acts as a partner app that starts the login screen for a result,
 * with sign-in request extras. The first test moves the stored login time back by an hour, waits
 * for the grant button to enable and taps it. It then checks the result intent, the broadcast to
 * the partner package and the access-token content provider. The second test builds the request
 * with the SDK's NSMSendAuth.Req and no package, and expects the result to go back to the calling
 * activity.
 */
package com.alritro.rmad.account;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alritro.meap.portals.server.sdk.openapi.NSMSendAuth;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app asks this one to sign it in (an hour after login); the token provider then answers only with the ticket. */
@RunWith(RobolectricTestRunner.class)
public class AppSignInTest {

    private static final String PARTNER = "com.example.partner";
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void grantReturnsTicketToCallerAndProviderAnswersOnlyThatTicket() throws Exception {
        StubServer.reset();
        Session.login();
        Application app = RuntimeEnvironment.getApplication();
        String ticket = NSIMService.getInstance(app).getSSoTicket();
        // the login was an hour ago (the phone's clock here is the host's)
        SharedPreferences stored = app.getSharedPreferences("imusername", 0);
        // Moves the saved login time back one hour. commit writes synchronously, so the screen
        // started next reads the new value.
        stored.edit().putLong("time", stored.getLong("time", 0) - HOUR).commit();

        // the request as the partner's SDK sends it (NSMSendAuth.Req)
        Intent request = new Intent(app, LoginActivity.class).putExtra("_mmessage_fromPackage", PARTNER)
                .putExtra("_nsmapi_command_type", 1).putExtra("_nsmapi_transaction", "tx-1");
        LoginActivity grant = startForResult(request);
        View button = grant.findViewById(R.id.button_app_auth);
        // The button starts disabled and is enabled once 5 s of main-looper time have run.
        assertFalse(button.isEnabled());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        button.performClick();

        assertTrue(grant.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());
        Intent result = shadowOf(grant).getResultIntent();
        assertEquals(ticket, result.getStringExtra("_nsmapi_sendauth_resp_token"));
        assertEquals("tx-1", result.getStringExtra("_nsmapi_transaction"));
        assertEquals("张三", result.getStringExtra("_nsmapi_sendauth_resp_user_name"));
        long left = result.getLongExtra("_nsmapi_sendauth_resp_expire_date", 0);
        // The remaining lifetime must fall in (TICKET_LIFE - HOUR - 60000, TICKET_LIFE - HOUR]:
        // the hour taken off the login time, with up to a minute of slack for the time the test
        // itself takes.
        assertTrue(left + " ms left", left <= State.TICKET_LIFE - HOUR && left > State.TICKET_LIFE - HOUR - 60000);
        // get() throws if no broadcast was aimed at the partner package.
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> PARTNER.equals(i.getPackage())).findFirst().get();
        assertEquals(ticket, sent.getStringExtra("_nsmapi_sendauth_resp_token"));

        Uri user = Uri.parse("content://com.alritro.portals.accesstoken/" + ticket);
        // The ticket is both the URI path and the selection. A matching selection gives a row with
        // the user's real name; any other selection gives a null cursor.
        try (Cursor c = app.getContentResolver().query(user, null, ticket, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("张三", c.getString(c.getColumnIndex("realName")));
        }
        assertNull(app.getContentResolver().query(user, null, "another-ticket", null, null));
    }

    @Test
    public void grantGoesToTheAppThatAskedWhenItsRequestNamesNoPackage() throws Exception {
        StubServer.reset();
        Session.login();
        NSMSendAuth.Req req = new NSMSendAuth.Req();
        req.transaction = "tx-2";
        Bundle extras = new Bundle();
        req.toBundle(extras);
        LoginActivity grant = startForResult(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtras(extras));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        grant.findViewById(R.id.button_app_auth).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());
        assertEquals("tx-2", shadowOf(grant).getResultIntent().getStringExtra("_nsmapi_transaction"));
    }

    /** The partner app starts the screen with startActivityForResult, so the phone knows who asks. */
    private static LoginActivity startForResult(Intent request) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, request);
        // The calling activity is set before setup, so the screen already sees who asked when it
        // is created.
        shadowOf(c.get()).setCallingActivity(new ComponentName(PARTNER, PARTNER + ".MainActivity"));
        c.setup();
        Screens.idle();
        return c.get();
    }
}
