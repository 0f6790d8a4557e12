/*
 * Tests the general settings preference page by adding it as a fragment over a logged-in settings
 * screen, then driving it through its list rows and dialogs against a stub server that is reset
 * before each test. setUp gives every test a fresh server and settings activity. open must run
 * before any helper or assertion that reads page. click finds a preference by key in the list
 * adapter and taps its row, and alert waits until the newest alert dialog is showing. Tests then
 * press dialog buttons and check the server's recorded state, toasts, preference titles and
 * checked states.
 */
package com.alritro.rmad.settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.nest.setting.activity.SettingsGeneralFragment;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.MarketServices;
import stubserver.SettingsServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The general settings page of another version and its preferences (clean the cache, check for an update,
 * bind this device). Nothing in this program opens the page (see the README), so the test places it on the
 * settings screen, whose title bar it uses.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /**
     * Reset in setUp so each test starts from fresh stub services; tests fetch services from it to
     * seed answers or to read what the page sent.
     */
    private StubServer server;
    private SettingsActivity settings;
    private SettingsGeneralFragment page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.reset();
        // login runs first because openSettings starts from the main screen that login returns.
        settings = Session.openSettings(Session.login());
    }

    private void open() {
        page = SettingsGeneralFragment.newInstance(false);
        // commitNow attaches the fragment synchronously, so getView and findPreference work right
        // after; idle then runs any work the page posted while starting.
        settings.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Screens.idle();
    }

    private CheckBoxPreference bindDevice() {
        // Returns null if the page has no preference under this key, and throws ClassCastException
        // if the preference is not a checkbox.
        return (CheckBoxPreference) page.findPreference("general_setting_bind_device");
    }

    /** Taps the preference's row in the page's list, as the list does. */
    private void click(String key) {
        // Needs open to have run first; before that page is null and this throws.
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Adapter items that are not preferences, or that carry another key, are skipped, and
            // only the first match is tapped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A row view is built with no view to reuse, because performItemClick takes the
                // row view along with its position and id.
                View row = adapter.getView(i, null, list);
                // The tap goes through the list's item click handling, so the page reacts as it
                // would to a real touch.
                list.performItemClick(row, i, adapter.getItemId(i));
                Screens.idle();
                return;
            }
        }
        // Reached when no adapter item has the key, for example a preference the page has not
        // added to its list.
        throw new AssertionError("no preference " + key);
    }

    private static AlertDialog alert() {
        // Dialogs may appear only after background work, so this polls instead of reading once;
        // the assertion fails if no showing AlertDialog turns up.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cleaningTheCacheDeletesItsFilesAndShowsTheNewSize() throws Exception {
        // The cached file is written before the page opens, so the size computed when the page
        // opens includes its 1536 bytes.
        File dir = new File(UcManager.getInstance(settings).getOrganizationFilePath());
        dir.mkdirs();
        File cached = new File(dir, "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        open();
        String title = settings.getString(R.string.clean_cache);
        Preference clean = page.findPreference("general_setting_clean_cache");
        // The title is the clean_cache text followed by the size in full-width parentheses; with
        // 1536 bytes it must differ from the zero-size form.
        assertFalse(clean.getTitle().toString().equals(title + "（" + DocumentUtils.convertStorage(0) + "）"));

        click("general_setting_clean_cache");
        // The positive button confirms the cleaning; idle then lets the deletion and the title
        // update finish before the checks.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(cached.exists());
        assertEquals(title + "（" + DocumentUtils.convertStorage(0) + "）", clean.getTitle().toString());
    }

    @Test
    public void aNewerVersionIsOfferedForDownload() throws Exception {
        open();
        click("general_setting_check_update");
        AlertDialog offer = alert();
        assertEquals(settings.getString(R.string.button_app_download),
                offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aForcedUpdateIsOfferedForTheSameVersionAndCannotBeDeclined() throws Exception {
        // The same version is seeded with a last argument of 1 here, and the test expects a forced
        // offer whose message includes the intro text and whose negative button is gone.
        server.service(MarketServices.class).releaseClient("1.0.0", "修复问题", 1);
        open();
        click("general_setting_check_update");
        AlertDialog offer = alert();
        assertEquals(settings.getString(R.string.version_force_update_msg_with_intro, "修复问题"),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void theSameVersionIsTheNewest() throws Exception {
        // With the same version and a last argument of 0, the test expects a dialog whose
        // described text contains the version_is_last message.
        server.service(MarketServices.class).releaseClient("1.0.0", "", 0);
        open();
        click("general_setting_check_update");
        assertTrue(Screens.waitFor(() -> Screens.describeDialog().toString()
                .contains(settings.getString(R.string.version_is_last))));
    }

    @Test
    public void bindsThisDeviceAfterConfirmingAndUnbindsAtOnce() throws Exception {
        // The service is fetched before the page opens, so its boundDevices map is the same one
        // that the page's requests update.
        SettingsServices received = server.service(SettingsServices.class);
        open();
        click("general_setting_bind_device");
        // Binding asks for confirmation first, while the second click below unbinds without any
        // dialog.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bind request completes asynchronously, so the test polls until the server records a
        // device for the logged-in user.
        assertTrue(Screens.waitFor(() -> received.boundDevices.get("U1001") != null));

        assertTrue(bindDevice().isChecked());

        click("general_setting_bind_device");
        assertTrue(Screens.waitFor(() -> received.boundDevices.get("U1001") == null));
        assertFalse(bindDevice().isChecked());
    }

    @Test
    public void aRefusedBindingTurnsTheSwitchBackOff() throws Exception {
        SettingsServices received = server.service(SettingsServices.class);
        // The user is pre-bound to another device, so the bind is refused: the test expects the
        // bind_error toast, the switch back off, and the server entry unchanged.
        received.boundDevices.put("U1001", "another-phone");
        open();
        click("general_setting_bind_device");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> settings.getString(R.string.bind_error)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(bindDevice().isChecked());
        assertEquals("another-phone", received.boundDevices.get("U1001"));
    }

    @Test
    public void notDisturbAllDayTakesTurnsWithOnlyAtNightAndSilencesTheReminders() throws Exception {
        open();
        // While the not-disturb switch is off, the all-day option is not on the page at all, so
        // findPreference gives null.
        assertNull(page.findPreference("pref_not_disturb_all_day"));
        ((CheckBoxPreference) page.findPreference("general_setting_msg_not_disturb")).setChecked(true);

        ((CheckBoxPreference) page.findPreference("pref_not_disturb_all_day")).setChecked(true);
        // Checking all-day clears only-night, so the two are mutually exclusive; while all-day
        // holds, the voice and vibration reminders are disabled.
        assertFalse(((CheckBoxPreference) page.findPreference("pref_not_disturb_only_night")).isChecked());
        assertFalse(page.findPreference("general_setting_voice_reminder").isEnabled());
        assertFalse(page.findPreference("general_setting_vibration_reminder").isEnabled());

        ((CheckBoxPreference) page.findPreference("pref_not_disturb_only_night")).setChecked(true);
        // Checking only-night in turn clears all-day and re-enables the voice reminder.
        assertFalse(((CheckBoxPreference) page.findPreference("pref_not_disturb_all_day")).isChecked());
        assertTrue(page.findPreference("general_setting_voice_reminder").isEnabled());
    }
}
