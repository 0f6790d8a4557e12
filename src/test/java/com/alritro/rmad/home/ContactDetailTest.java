/*
 * Opens ContactDetailActivity for one colleague after signing in against a freshly reset stub
 * server. One sequence checks that the name loads, that the star toggles both the server record
 * and the local StarUserDao table, and that tapping the mobile number only warns without a SIM but
 * starts the dialer once a SIM is ready and CALL_PHONE is granted.
 */
package com.alritro.rmad.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alritro.nest.contacts.activity.ContactDetailActivity;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A colleague's detail (ContactDetailActivity): details, star and unstar, call. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    @Test
    public void showsAColleagueStarsAndUnstarsHimAndDialsHisMobile() throws Exception {
        StubServer server = StubServer.reset();
        // Fetched after reset, so star queries go to this test's fresh server.
        MessageServices contacts = server.service(MessageServices.class);
        MainActivity main = ChatSession.signIn();
        // As the contact lists open it: the colleague's nid.
        Intent open = new Intent(main, ContactDetailActivity.class);
        // Only the nid is passed; the screen loads the rest itself, so the name is waited for
        // rather than read at once.
        open.putExtra("nid", "U1003");
        ContactDetailActivity detail = Screens.start(open);
        TextView name = (TextView) detail.findViewById(R.id.contact_name);
        assertTrue(Screens.waitFor(() -> "王五".equals(name.getText().toString())));

        // The star adds him on the server and in the local table; a second tap takes it back.
        assertFalse(contacts.starredBy("U1001", "U1003"));
        detail.findViewById(R.id.title_right_icon).performClick();
        // Server and local table are polled together until both hold.
        assertTrue(Screens.waitFor(() -> contacts.starredBy("U1001", "U1003")
                && StarUserDao.findUserByNid(detail, "U1003") != null));
        detail.findViewById(R.id.title_right_icon).performClick();
        assertTrue(Screens.waitFor(() -> !contacts.starredBy("U1001", "U1003")
                && StarUserDao.findUserByNid(detail, "U1003") == null));

        // Calling: no SIM only warns; with a SIM and the permission the dialer gets the mobile.
        TelephonyManager phone = (TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        detail.findViewById(R.id.contact_mobile).performClick();
        Screens.idle();
        assertEquals("未检测到SIM卡", ShadowToast.getTextOfLatestToast());
        // A null next intent shows the tap without a SIM started nothing, not even the dialer.
        assertNull(Screens.next(detail));
        Shadows.shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        // Granted on the application's shadow, so the permission check at tap time passes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.contact_mobile).performClick();
        Screens.idle();
        Intent dial = Screens.next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the colleague's mobile as a tel: URI.
        assertEquals("tel:13800000003", dial.getData().toString());
    }
}
