/*
 * Checks the client self-update path, from Settings through About to CheckVersionActivity, against
 * the stub server's release data. checkVersion walks that path by clicking each entry and starting
 * the next expected screen. The download tests read the download id the app stored in
 * SharedPreferences and set that Robolectric DownloadManager request to succeeded or failed. They
 * then broadcast ACTION_DOWNLOAD_COMPLETE themselves and check whether an installer activity was
 * started. The other tests release a client of the same version, or remove the tenant so the check
 * cannot succeed, and look at which result views are shown.
 */
package com.alritro.rmad.market;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.SDownLoadBroadcastReceiver;
import com.alritro.nest.setting.activity.AboutAppActivity;
import com.alritro.nest.setting.activity.CheckVersionActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The client update: the newest version from the server, its download and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {

    /**
     * Kept beside the MarketServices view because one test edits the server's shared state
     * directly.
     */
    private StubServer server;
    private MarketServices market;

    @Before
    public void setUp() {
        server = StubServer.reset();
        market = server.service(MarketServices.class);
    }

    private CheckVersionActivity checkVersion() throws Exception {
        // Logs in first, for tests that need no server change between login and the check.
        return checkVersion(Market.login());
    }

    /**
     * Taking an already logged-in main screen lets a test change server state between login and
     * the version check.
     */
    private CheckVersionActivity checkVersion(MainAppActivity main) throws Exception {
        SettingsActivity settings = Market.settings(main);
        settings.findViewById(R.id.settings_title_aboutapp).performClick();
        AboutAppActivity about = Screens.start(Session.expectNext(settings, AboutAppActivity.class));
        about.findViewById(R.id.button_app_update).performClick();
        return Screens.start(Session.expectNext(about, CheckVersionActivity.class));
    }

    @Test
    public void newerVersionIsDownloadedAndTheFinishedDownloadGoesToTheInstaller() throws Exception {
        CheckVersionActivity check = checkVersion();
        View download = check.findViewById(R.id.button_app_download);
        // The download button becomes visible once the check reports a newer version, so its
        // visibility marks the end of the check.
        assertTrue(Screens.waitFor(() -> download.getVisibility() == View.VISIBLE));
        assertEquals(check.getString(R.string.version_need_update),
                ((TextView) check.findViewById(R.id.text_version_result)).getText().toString());

        download.performClick();
        DownloadManager dm = (DownloadManager) check.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadows.shadowOf(dm);
        // The click queues exactly one request with the shadow DownloadManager.
        assertEquals(1, shadow.getRequestCount());
        SharedPreferences sp = check.getSharedPreferences(SDownLoadBroadcastReceiver.DOWNLOADP_LATO, 0);
        // The id is looked up under the keys defined by the receiver class. If nothing was stored,
        // the default is 0.
        long id = sp.getLong(SDownLoadBroadcastReceiver.PLATO, 0);
        assertEquals("http://127.0.0.1:18080/filecentre/file?handler=download&token=" + market.clientToken,
                Shadows.shadowOf(shadow.getRequest(id)).getUri().toString());

        // The shadow request does not finish on its own, so the test sets its status before
        // announcing completion.
        Shadows.shadowOf(shadow.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sent through the application so every registered ACTION_DOWNLOAD_COMPLETE receiver gets
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.idle();
        // The installer is started as an ACTION_VIEW intent typed as an Android package archive.
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aFailedDownloadDoesNotGoToTheInstaller() throws Exception {
        CheckVersionActivity check = checkVersion();
        View download = check.findViewById(R.id.button_app_download);
        assertTrue(Screens.waitFor(() -> download.getVisibility() == View.VISIBLE));
        download.performClick();
        DownloadManager dm = (DownloadManager) check.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = check.getSharedPreferences(SDownLoadBroadcastReceiver.DOWNLOADP_LATO, 0)
                .getLong(SDownLoadBroadcastReceiver.PLATO, 0);
        Shadows.shadowOf(Shadows.shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.idle();
        // A failed status must start no activity at all.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sameVersionOnTheServerMeansTheClientIsNewest() throws Exception {
        // The released version equals the running client's, so the check must report that the
        // client is newest.
        market.releaseClient("1.0.0", "", 0);
        CheckVersionActivity check = checkVersion();
        View again = check.findViewById(R.id.button_app_update);
        // Here the retry button, not the download one, marks the end of the check.
        assertTrue(Screens.waitFor(() -> again.getVisibility() == View.VISIBLE));
        assertEquals(check.getString(R.string.version_is_last),
                ((TextView) check.findViewById(R.id.text_version_result)).getText().toString());
        assertEquals(View.GONE, check.findViewById(R.id.button_app_download).getVisibility());
    }

    @Test
    public void aFailedCheckDoesNotSayTheClientIsNewest() throws Exception {
        MainAppActivity main = Market.login();
        // Removing tenant 002 after login makes the server side of the version check fail.
        server.state.tenants.remove("002");
        CheckVersionActivity check = checkVersion(main);
        View again = check.findViewById(R.id.button_app_update);
        assertTrue(Screens.waitFor(() -> again.getVisibility() == View.VISIBLE));
        // A failed check shows no result text and keeps the download button hidden.
        assertNotEquals(View.VISIBLE, check.findViewById(R.id.text_version_result).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.button_app_download).getVisibility());
    }
}
