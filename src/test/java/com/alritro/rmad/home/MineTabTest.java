/*
 * Checks the Mine tab of the main screen after a chat sign-in. Each test checks the tab's radio
 * button, idles so the tab is shown, clicks its entries, and reads the next started activity
 * through Session.expectNext. One test follows the name card shortcut, settings and logout; the
 * other opens the personal centre and its edit button.
 */
package com.alritro.rmad.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.personalinfo.activity.PersonalCenterActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Mine tab of the newer main screen: a shortcut of app-list.properties, settings, log out. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Test
    public void shortcutOpensItsLightAppSettingsOpenAndLogoutEndsTheSession() throws Exception {
        // The server is kept so that its tickets can be checked after logout.
        StubServer server = StubServer.reset();
        MainActivity main = ChatSession.signIn();
        ((RadioButton) main.findViewById(R.id.main_mine)).setChecked(true);
        Screens.idle();

        // The name card shortcut: the app key named in app-list.properties, not installed -> its detail.
        main.findViewById(R.id.name_card).performClick();
        Intent detail = Session.expectNext(main, AppDetailActivity.class);
        // Only the app key is checked: it is the one named for the shortcut.
        assertEquals("com.alritro.namecard", detail.getStringExtra("appkey"));

        main.findViewById(R.id.settings).performClick();
        Session.expectNext(main, SettingsActivity.class);

        main.findViewById(R.id.button_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout must both clear the server's tickets and finish the main screen; the wait covers
        // the round trip to the server.
        assertTrue(Screens.waitFor(() -> server.state.tickets.isEmpty() && main.isFinishing()));
        SharedPreferences stored = main.getSharedPreferences("imusername", 0);
        // The stored nid must be blank; because "" is also the default, a removed key passes too.
        assertEquals("", stored.getString("nid", ""));
    }

    @Test
    public void personalCentreShowsMyDetailsAndEditGoesToTheHrLightApp() throws Exception {
        StubServer.reset();
        MainActivity main = ChatSession.signIn();
        ((RadioButton) main.findViewById(R.id.main_mine)).setChecked(true);
        Screens.idle();
        main.findViewById(R.id.user_head_photo).performClick();
        PersonalCenterActivity centre = Screens.start(Session.expectNext(main, PersonalCenterActivity.class));
        EditText name = (EditText) centre.findViewById(R.id.personal_info_name);
        EditText phone = (EditText) centre.findViewById(R.id.personal_info_phone);
        // The details arrive after the screen opens, so the name is waited for; the phone is
        // checked only after the name has appeared.
        assertTrue(Screens.waitFor(() -> "张三".equals(name.getText().toString())));
        assertEquals("13800000001", phone.getText().toString());

        // Edit leads to the detail screen of the HR light app, identified by its app key.
        centre.findViewById(R.id.btn_personal_edit).performClick();
        Intent detail = Session.expectNext(centre, AppDetailActivity.class);
        assertEquals("com.alritro.hrinfo", detail.getStringExtra("appkey"));
    }
}
