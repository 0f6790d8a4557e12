/*
 * Tests three settings pages hosted on a logged-in settings screen: the server check, the about
 * page and the language choice. Each test resets the stub server, logs in and opens settings, then
 * adds one page with open, which commits synchronously so the page's views exist right away. check
 * taps one check row and waits until its text leaves the checking state, then returns the outcome
 * text for comparison. Saved addresses are written to the user preferences before the page is
 * added, so they are the ones the page shows and checks.
 */
package com.alritro.rmad.settings;

import android.widget.TextView;

import com.alritro.model.SPKey;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.login.activity.NetConfigActivity;
import com.alritro.nest.setting.Utils.LanguageUtil;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.ServerCheckFragment;
import com.alritro.nest.setting.activity.SettingsAboutFragment;
import com.alritro.nest.setting.activity.SettingsLanguageFragment;
import com.alritro.nest.setting.view.RadioButtonPreference;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The newer version's settings pages: the server check, the about page, the language
 * choice. No screen of this program hosts them (see the README), so the test places each on the
 * settings screen, whose title bar they use.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerSettingsTest {

    /**
     * Generic so callers get the concrete fragment type back; because the commit is synchronous,
     * getView is non-null once this returns.
     */
    private static <T extends android.app.Fragment> T open(SettingsActivity settings, T page) {
        settings.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static ServerCheckFragment open(SettingsActivity settings) {
        return open(settings, ServerCheckFragment.newInstance());
    }

    /**
     * Tapping starts the check. The wait ends once the text differs from version_checking_text, so
     * a row that never finishes fails the assertion, and whatever text it settles on is returned.
     */
    private static String check(ServerCheckFragment check, int id) {
        TextView view = check.getView().findViewById(id);
        view.performClick();
        assertTrue(Screens.waitFor(() -> !view.getText().toString().equals(
                view.getResources().getString(R.string.version_checking_text))));
        return view.getText().toString();
    }

    @Test
    public void tellsThatTheAppAndFileServersAnswer() throws Exception {
        StubServer.reset();
        SettingsActivity settings = Session.openSettings(Session.login());
        ServerCheckFragment check = open(settings);
        assertEquals("127.0.0.1:18080", ((TextView) check.getView().findViewById(R.id.app_ip_text)).getText().toString());
        assertEquals("连接正常", check(check, R.id.app_check));
        assertEquals("连接正常", check(check, R.id.file_check));
    }

    @Test
    public void aSavedAddressWhereNothingListensFails() throws Exception {
        StubServer.reset();
        SettingsActivity settings = Session.openSettings(Session.login());
        // Nothing listens on port 1, so the file check fails while the app check still succeeds;
        // the two rows are checked independently.
        SPKey.UserSP.getInstance(settings).setFileIP("127.0.0.1:1");
        ServerCheckFragment check = open(settings);
        assertEquals("127.0.0.1:1", ((TextView) check.getView().findViewById(R.id.file_ip_text)).getText().toString());
        assertEquals("连接失败", check(check, R.id.file_check));
        assertEquals("连接正常", check(check, R.id.app_check));
    }

    @Test
    public void aSavedAddressWithoutAPortIsCheckedOnPort80() throws Exception {
        StubServer.reset();
        SettingsActivity settings = Session.openSettings(Session.login());
        // The saved address ends in a colon with no port, and the page is expected to show and use
        // port 80.
        SPKey.UserSP.getInstance(settings).setUserIP("127.0.0.1:");
        ServerCheckFragment check = open(settings);
        assertEquals("127.0.0.1:80", ((TextView) check.getView().findViewById(R.id.app_ip_text)).getText().toString());
    }

    @Test
    public void theAddressesSavedInTheNetworkSettingsAreChecked() throws Exception {
        StubServer.reset();
        SettingsActivity settings = Session.openSettings(Session.login());
        // Opening the network configuration and saving without edits stores the current addresses,
        // which the check page then shows and reaches.
        settings.findViewById(R.id.settings_net_configure).performClick();
        Screens.start(Session.expectNext(settings, NetConfigActivity.class)).findViewById(R.id.net_config_save).performClick();
        ServerCheckFragment check = open(settings);
        assertEquals("127.0.0.1:18080", ((TextView) check.getView().findViewById(R.id.app_ip_text)).getText().toString());
        assertEquals("连接正常", check(check, R.id.app_check));
        assertEquals("连接正常", check(check, R.id.file_check));
    }

    @Test
    public void leavingWhileACheckRunsIsQuiet() throws Exception {
        StubServer.reset();
        SettingsActivity settings = Session.openSettings(Session.login());
        ServerCheckFragment check = open(settings);
        TextView app = check.getView().findViewById(R.id.app_check);
        app.performClick();
        // The page is removed before the answer arrives; the test expects no failure, and the
        // detached row still receives the success text.
        settings.getFragmentManager().beginTransaction().remove(check).commitNow(); // the user leaves before the answer
        assertTrue(Screens.waitFor(() -> "连接正常".equals(app.getText().toString())));
    }

    @Test
    public void aboutShowsTheTenantsPortalDescription() throws Exception {
        StubServer.reset();
        SettingsActivity settings = Session.openSettings(Session.login());
        open(settings, SettingsAboutFragment.newInstance());
        // The about page fetches the portal description in the background, so the test polls the
        // stored value instead of the view.
        assertTrue(Screens.waitFor(() -> SharePreferenceUtil.getInstance(settings).getPortalDesc().contains("阿尔特罗科技有限公司")));
    }

    @Test
    public void choosingEnglishKeepsTheLanguageAndRestartsTheApp() throws Exception {
        StubServer.reset();
        SettingsActivity settings = Session.openSettings(Session.login());
        SettingsLanguageFragment language = open(settings, SettingsLanguageFragment.newInstance());
        ((RadioButtonPreference) language.findPreference(SettingsLanguageFragment.PREF_LANGUAGE_EN)).setChecked(true);
        // expectNext asserts that the next screen started from settings is WelcomeActivity.
        Session.expectNext(settings, WelcomeActivity.class);
        assertEquals(LanguageUtil.LANGUAGE_EN, SharePreferenceUtil.getInstance(settings).getLanguageMode());
        assertTrue(settings.isFinishing());
    }
}
