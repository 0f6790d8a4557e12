/*
 * Robolectric tests of setting a new password, either through the forgot-password flow with its
 * SMS captcha or from the safety settings. setUp resets the stub server and keeps the server's
 * record for the test user. The tests read the captcha the server made and the MD5 it stores for
 * the password from that record, and compare the MD5 with State.md5 of the expected text.
 * forgotPassword takes the login screen as far as the point where a captcha has been requested and
 * received. The two captcha tests go on from there, one with the right code and one with a wrong
 * one.
 */
package com.alritro.rmad.account;

import android.view.View;
import android.widget.EditText;

import com.alritro.nest.NSIMService;
import com.alritro.nest.login.activity.GetBackPasswordActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.login.activity.ModifyPasswordActivity;
import com.alritro.nest.setting.activity.SafeDefendActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A forgotten password set anew with the SMS captcha, and the password changed from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private StubServer server;
    /**
     * The server-side record of the signed-in user; its captcha and passwordMd5 fields change as
     * the app calls the server.
     */
    private State.User user;

    @Before
    public void setUp() {
        server = StubServer.reset();
        // Looked up by the same login name the Session helpers type, so the record is the one the
        // app works on.
        user = server.state.userByLogin(Session.user());
    }

    /**
     * Looks the field up within the given root view, so callers pass the activity's decor view.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private GetBackPasswordActivity forgotPassword() throws Exception {
        LoginActivity login = Session.toLogin();
        login.findViewById(R.id.login_getbackpwd_btn).performClick();
        GetBackPasswordActivity back = Screens.start(Session.expectNext(login, GetBackPasswordActivity.class));
        View screen = back.getWindow().getDecorView();
        type(screen, R.id.et_username, Session.user());
        // The phone number comes from the server's record, so it matches the user the server
        // checks it against.
        type(screen, R.id.et_phone, user.mobile);
        back.findViewById(R.id.get_auto_code).performClick();
        // the screen keeps the code that the server's answer hands it; the server has made it before that
        Screens.waitFor(() -> user.captcha != null
                && user.captcha.equals(org.robolectric.util.ReflectionHelpers.getField(back, "code")));
        return back;
    }

    @Test
    public void forgottenPasswordIsSetAnewWithTheSmsCaptcha() throws Exception {
        GetBackPasswordActivity back = forgotPassword();
        // Fails here if the server never made a captcha, before a null would be typed.
        assertNotNull(user.captcha);
        type(back.getWindow().getDecorView(), R.id.et_auto_code, user.captcha);
        back.findViewById(R.id.next).performClick();

        // Only a matching captcha leads on to the screen that sets the new password.
        ModifyPasswordActivity modify = Screens.start(Session.expectNext(back, ModifyPasswordActivity.class));
        View screen = modify.getWindow().getDecorView();
        type(screen, R.id.et_new_pwd, "Newpass2024");
        type(screen, R.id.et_verify_pwd, "Newpass2024");
        modify.findViewById(R.id.next).performClick();

        // The server stores only an MD5 of the password, so the new text is hashed the same way
        // for the comparison.
        assertTrue(Screens.waitFor(() -> State.md5("Newpass2024").equals(user.passwordMd5)));
        // The screen closes itself once the server has accepted the change.
        assertTrue(Screens.waitFor(modify::isFinishing));
    }

    @Test
    public void wrongCaptchaIsRefusedOnTheScreen() throws Exception {
        GetBackPasswordActivity back = forgotPassword();
        // Types a code that cannot match: if the server's captcha happens to be "000000", "111111"
        // is typed, otherwise "000000".
        type(back.getWindow().getDecorView(), R.id.et_auto_code, "000000".equals(user.captcha) ? "111111" : "000000");
        back.findViewById(R.id.next).performClick();

        // The mismatch is reported in a dialog on the screen, and no next screen is started.
        assertTrue(Screens.describeDialog().contains("验证码输入错误"));
        assertEquals(null, Screens.next(back));
    }

    @Test
    public void passwordChangedFromSafetySettingsFollowingTheStrengthRule() throws Exception {
        // Reaches the change screen through settings, then the safety screen, then its
        // change-password entry.
        MainAppActivity main = Session.login();
        SettingsActivity settings = Session.openSettings(main);
        settings.findViewById(R.id.settings_safe_defend).performClick();
        SafeDefendActivity safe = Screens.start(Session.expectNext(settings, SafeDefendActivity.class));
        safe.findViewById(R.id.safe_defend_change_password).performClick();
        ModifyPasswordActivity modify = Screens.start(Session.expectNext(safe, ModifyPasswordActivity.class));
        View screen = modify.getWindow().getDecorView();
        View submit = modify.findViewById(R.id.next);

        // the tenant's rule is "middle": 8 to 20 characters with letters and digits
        type(screen, R.id.et_old_pwd, Session.password());
        type(screen, R.id.et_new_pwd, "onlyletters");
        type(screen, R.id.et_verify_pwd, "onlyletters");
        // Letters only break the letters-and-digits rule, so the submit button stays disabled even
        // though both new fields match.
        assertFalse(submit.isEnabled());

        // Here the new password meets the rule, so the request is sent, and the server refuses it
        // for the wrong old password.
        type(screen, R.id.et_old_pwd, "Wrong1234");
        type(screen, R.id.et_new_pwd, "Changed2024");
        type(screen, R.id.et_verify_pwd, "Changed2024");
        submit.performClick();
        assertTrue(Screens.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal, the stored MD5 is still that of the original password.
        assertEquals(State.md5(Session.password()), user.passwordMd5);

        // Only the old password is corrected; the new fields still hold the value typed above.
        type(screen, R.id.et_old_pwd, Session.password());
        submit.performClick();
        assertTrue(Screens.waitFor(() -> State.md5("Changed2024").equals(user.passwordMd5)));
        assertTrue(Screens.waitFor(modify::isFinishing));
        // Once the change succeeds, the app's session also keeps the new plain password.
        assertEquals("Changed2024", NSIMService.getInstance(main).getPwd());
    }
}
