/*
 * Drives the framework's login form against the stub server: an online login with the captcha the
 * server issued, then offline logins checked against the password saved by the last online one.
 * form() mounts the view on a bare Activity and turns each callback into an "online|offline
 * ok|failed" string in a shared list. Captchas are read back from MeapServices.captchas, keyed by
 * the device id of the login screen, so a captcha must have been issued for that device before its
 * text can be typed.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.widget.AuthCodeView;
import com.alritro.meap.widget.login.NSMeapLoginView;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.MeapServices;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The captcha image and the login form, online with the captcha and then offline against the saved user. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    /** The login form on a screen of its own; each login's result goes to the list ("online ok", "offline failed"). */
    private static NSMeapLoginView form(List<String> results) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast picks the constructor overload that takes a View, with null given for it.
        NSMeapLoginView form = new NSMeapLoginView(host, (android.view.View) null);
        host.setContentView(form);
        form.setOnLoginCallBackListener(new NSMeapLoginView.OnLoginCallBackListener() {
            @Override
            public void onLoginSuccessListener(boolean online, String json) {
                // The online flag and the outcome are folded into one string, so the tests can
                // check order and kind with plain list equality.
                results.add((online ? "online" : "offline") + " ok");
            }

            @Override
            public void onLoginFailtrueListener(boolean online, String json) {
                results.add((online ? "online" : "offline") + " failed");
            }
        });
        return form;
    }

    @Test
    public void signsInOnlineWithTheCaptchaThenOfflineWithTheSavedPassword() throws Exception {
        // The stub server is reset first, so captchas and user state left by other tests don't
        // feed this one.
        StubServer server = StubServer.reset();
        LoginActivity start = Session.toLogin();
        MeapServices meap = server.service(MeapServices.class);
        // The device id keys the server's captcha map; it is taken from the login screen that
        // Session.toLogin opens.
        String device = AppUtil.getDeviceId(start);
        List<String> results = new ArrayList<>();
        NSMeapLoginView form = form(results);
        AuthCodeView captcha = (AuthCodeView) form.findViewById(R.id.nsmeap_authcode_authcodeview);
        // Both conditions are needed: the image shows the captcha has loaded on screen, and the
        // map entry gives the text to type for this device.
        assertTrue(Screens.waitFor(() -> ((ImageView) captcha).getDrawable() != null && meap.captchas.containsKey(device)));

        ((EditText) form.findViewById(R.id.nsmeap_username_et)).setText(Session.user());
        ((EditText) form.findViewById(R.id.nsmeap_pwd_et)).setText(Session.password());
        ((EditText) form.findViewById(R.id.nsmeap_authcode_et)).setText(meap.captchas.get(device));
        form.findViewById(R.id.nsmeap_login_bt).performClick();
        // The callback comes after the network round trip, so the list is waited on and not read
        // at once.
        assertTrue(Screens.waitFor(() -> results.size() == 1));
        assertEquals("online ok", results.get(0));

        // offline: the password checked against the one saved at the online login
        form.findViewById(R.id.nsmeap_off_login_bt).performClick();
        assertTrue(Screens.waitFor(() -> results.size() == 2));
        assertEquals("offline ok", results.get(1));
        ((EditText) form.findViewById(R.id.nsmeap_pwd_et)).setText("wrong-password");
        // Same username with a password that differs from the saved one, so the offline check
        // fails and a third entry is added.
        form.findViewById(R.id.nsmeap_off_login_bt).performClick();
        assertTrue(Screens.waitFor(() -> results.size() == 3));
        assertEquals("offline failed", results.get(2));
    }

    /** The password was changed elsewhere: the next online login saves the new one, so offline only the new one works. */
    @Test
    public void anOnlineLoginWithAChangedPasswordReplacesTheSavedOne() throws Exception {
        StubServer server = StubServer.reset();
        String device = AppUtil.getDeviceId(Session.toLogin());
        MeapServices meap = server.service(MeapServices.class);
        List<String> results = new ArrayList<>();
        NSMeapLoginView form = form(results);
        EditText password = (EditText) form.findViewById(R.id.nsmeap_pwd_et);
        ((EditText) form.findViewById(R.id.nsmeap_username_et)).setText(Session.user());
        // Online with the password, then with a new one that was set elsewhere (the portal) since.
        for (String typed : new String[]{Session.password(), "New12345"}) {
            // The server's stored hash is set to the typed password before each round, so both
            // online logins succeed; the second round stands for a password changed on the server.
            server.state.userByLogin(Session.user()).passwordMd5 = State.md5(typed);
            form.findViewById(R.id.nsmeap_authcode_authcodeview).performClick(); // a new captcha, once one was shown
            assertTrue(Screens.waitFor(() -> meap.captchas.containsKey(device)));
            password.setText(typed);
            ((EditText) form.findViewById(R.id.nsmeap_authcode_et)).setText(meap.captchas.get(device));
            form.findViewById(R.id.nsmeap_login_bt).performClick();
            // remove returns true only once "online ok" is present, and it also empties the list,
            // so each round waits for its own success and the offline results below start at index
            // 0.
            assertTrue(Screens.waitFor(() -> results.remove("online ok")));
        }

        // "New12345" is still in the password field, so this first offline login matches the
        // password saved by the second online login.
        form.findViewById(R.id.nsmeap_off_login_bt).performClick();
        password.setText(Session.password());
        // The original password, saved before and replaced since, no longer passes offline.
        form.findViewById(R.id.nsmeap_off_login_bt).performClick();
        assertTrue(Screens.waitFor(() -> results.size() == 2));
        assertEquals(Arrays.asList("offline ok", "offline failed"), results);
    }
}
