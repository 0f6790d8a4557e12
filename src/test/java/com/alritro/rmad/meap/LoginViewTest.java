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
import java.util.List;

import stubserver.MeapServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The captcha image and the login form, online with the captcha and then offline against the saved user. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    @Test
    public void signsInOnlineWithTheCaptchaThenOfflineWithTheSavedPassword() throws Exception {
        StubServer server = StubServer.reset();
        LoginActivity start = Session.toLogin();
        MeapServices meap = server.service(MeapServices.class);
        String device = AppUtil.getDeviceId(start);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapLoginView form = new NSMeapLoginView(host, (android.view.View) null);
        host.setContentView(form);
        List<String> results = new ArrayList<>();
        form.setOnLoginCallBackListener(new NSMeapLoginView.OnLoginCallBackListener() {
            @Override
            public void onLoginSuccessListener(boolean online, String json) {
                results.add((online ? "online" : "offline") + " ok");
            }

            @Override
            public void onLoginFailtrueListener(boolean online, String json) {
                results.add((online ? "online" : "offline") + " failed");
            }
        });
        AuthCodeView captcha = (AuthCodeView) form.findViewById(R.id.nsmeap_authcode_authcodeview);
        assertTrue(Screens.waitFor(() -> ((ImageView) captcha).getDrawable() != null && meap.captchas.containsKey(device)));

        ((EditText) form.findViewById(R.id.nsmeap_username_et)).setText(Session.user());
        ((EditText) form.findViewById(R.id.nsmeap_pwd_et)).setText(Session.password());
        ((EditText) form.findViewById(R.id.nsmeap_authcode_et)).setText(meap.captchas.get(device));
        form.findViewById(R.id.nsmeap_login_bt).performClick();
        assertTrue(Screens.waitFor(() -> results.size() == 1));
        assertEquals("online ok", results.get(0));

        // offline: the password checked against the one saved at the online login
        form.findViewById(R.id.nsmeap_off_login_bt).performClick();
        assertTrue(Screens.waitFor(() -> results.size() == 2));
        assertEquals("offline ok", results.get(1));
        ((EditText) form.findViewById(R.id.nsmeap_pwd_et)).setText("wrong-password");
        form.findViewById(R.id.nsmeap_off_login_bt).performClick();
        assertTrue(Screens.waitFor(() -> results.size() == 3));
        assertEquals("offline failed", results.get(2));
    }
}
