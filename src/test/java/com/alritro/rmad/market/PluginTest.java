/*
 * Exercises the plug-in manager screen against the stub server's market fixture, whose plug-in
 * list the screen loads into its first tab. The first test walks through listing, download,
 * unpacking and deletion from the installed tab, checking files under the app's plugin directory.
 * The second holds the stub server's locks so its answers land after the screen is destroyed. The
 * third grows the list to twelve rows and scrolls it after tapping one. click turns an adapter
 * position into the on-screen row so each tap goes through the ListView the way a user's would.
 */
package com.alritro.rmad.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.alritro.meap.core.common.utils.FilePathUtil;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.plugin.PluginManagerActivity;
import com.alritro.nest.plugin.ToInstalledPluginFragment;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plug-in manager: the server's plug-ins, their download and state; the installed ones on its second tab. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    private StubServer server;
    private MarketServices market;

    @Before
    public void setUp() {
        server = StubServer.reset();
        // market is the stub server's market fixture. The tests read its plug-in list and file
        // tokens, and one test adds to that list.
        market = server.service(MarketServices.class);
    }

    @Test
    public void listsTheServersPluginsDownloadsOneAndUnpacksItsPackage() throws Exception {
        MainAppActivity main = Market.login();
        SettingsActivity settings = Market.settings(main);
        settings.findViewById(R.id.settings_expand).performClick();
        PluginManagerActivity manager = Screens.start(Session.expectNext(settings, PluginManagerActivity.class));
        // Fragment 0 of the manager is the server list tab. Fragment 1, used further down, is the
        // installed tab.
        ListFragment net = (ListFragment) manager.getSupportFragmentManager().getFragments().get(0);
        ListView list = net.getListView();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(Screens.describe(manager).containsAll(Arrays.asList("扫码插件", "签名插件")));

        File dir = new File(FilePathUtil.getAppPath(main), "plugin");
        File zip = new File(dir, "scan-plugin.zip");
        click(list, 0);
        // The zip counts as complete when its length equals the byte count the server holds for
        // the first plug-in's file token. A partial download keeps the wait running.
        assertTrue(Screens.waitFor(() -> zip.length() == server.files.get(market.plugins.get(0).fileToken).data.length));
        assertTrue(Screens.waitFor(() -> main.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast())));

        // A second tap on a plug-in that is already downloaded unpacks its zip into a folder of
        // the same name.
        click(list, 0);
        File pom = new File(dir, "scan-plugin/bridge_pom.json");
        assertTrue(Screens.waitFor(pom::isFile));
        // The unpacked bridge_pom.json names the apk inside the package, and the installed tab
        // shows that apk further down.
        assertTrue(new String(Files.readAllBytes(pom.toPath()), StandardCharsets.UTF_8)
                .contains("com.alritro.plugin.scan.apk"));
        // Only the tapped plug-in was fetched. The second plug-in's zip must not exist.
        assertFalse(new File(dir, "sign-plugin.zip").exists());
        String delete = "[button] " + main.getString(R.string.delete);
        // Delete buttons belong to the installed tab only, so the server tab shows none, even for
        // a plug-in that has been unpacked.
        assertFalse(Screens.describe(manager).contains(delete));

        // The manager opened again: its installed tab lists the plug-in, whose button deletes it.
        manager.finish();
        settings.findViewById(R.id.settings_expand).performClick();
        PluginManagerActivity again = Screens.start(Session.expectNext(settings, PluginManagerActivity.class));
        // A new manager instance is used so the installed tab loads its rows afresh from the
        // unpacked files.
        ListFragment installed = (ListFragment) again.getSupportFragmentManager().getFragments().get(1);
        assertTrue(installed instanceof ToInstalledPluginFragment);
        ListView rows = installed.getListView();
        File apk = new File(dir, "scan-plugin/com.alritro.plugin.scan.apk");
        assertTrue(Screens.waitFor(() -> rows.getChildCount() == 1));
        assertTrue(Screens.describe(again).containsAll(Arrays.asList("com.alritro.plugin.scan.apk", delete)));
        // button2 is the row's delete button. In the confirmation dialog that follows, the
        // negative button is the one that confirms the deletion.
        rows.getChildAt(0).findViewById(R.id.button2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // Deleting removes the apk from disk as well as its row, so both are checked.
        assertFalse(apk.exists());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void leavingBeforeThePluginListOrADownloadArrivesIsQuiet() throws Exception {
        MainAppActivity main = Market.login();
        SettingsActivity settings = Market.settings(main);
        settings.findViewById(R.id.settings_expand).performClick();
        Intent open = Session.expectNext(settings, PluginManagerActivity.class);
        // Holding the server's state monitor keeps the list answer back while the first manager is
        // set up and destroyed. The answer therefore reaches a destroyed screen.
        synchronized (server.state) { // the server answers the list only after the user has left
            Robolectric.buildActivity(PluginManagerActivity.class, open).setup().pause().stop().destroy();
        }
        // The same intent opens a second manager. It must still get the full list once the lock is
        // released, so the late answer did no harm.
        ActivityController<PluginManagerActivity> again = Robolectric.buildActivity(PluginManagerActivity.class, open).setup();
        ListView list = ((ListFragment) again.get().getSupportFragmentManager().getFragments().get(0)).getListView();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));

        File zip = new File(FilePathUtil.getAppPath(main), "plugin/scan-plugin.zip");
        // The same approach with the files monitor: the tap starts the download, and the screen is
        // destroyed before the package can be served.
        synchronized (server.files) { // the package comes only after the user has left
            click(list, 0);
            again.pause().stop().destroy();
        }
        // Leaving does not cancel the download: the zip still reaches the full length the server
        // holds.
        assertTrue(Screens.waitFor(() -> zip.length() == server.files.get(market.plugins.get(0).fileToken).data.length));
        // Gives late callbacks time to run and then drains the main looper. The test passes as
        // long as nothing they do throws.
        Market.sleep(300);
        Screens.idle();
    }

    @Test
    public void tappingADownloadedApkPluginLeavesTheOtherPluginsShownAsTheListScrolls() throws Exception {
        // Adds ten more references to the first plug-in, so the list holds 2 + 10 = 12 rows, more
        // than fit on screen.
        for (int i = 0; i < 10; i++) { // more plug-ins than the screen shows
            market.plugins.add(market.plugins.get(0));
        }
        MainAppActivity main = Market.login();
        SettingsActivity settings = Market.settings(main);
        settings.findViewById(R.id.settings_expand).performClick();
        PluginManagerActivity manager = Screens.start(Session.expectNext(settings, PluginManagerActivity.class));
        ListView list = ((ListFragment) manager.getSupportFragmentManager().getFragments().get(0)).getListView();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 12));

        // Position 1 is the second plug-in. A first tap downloads it and a second tap, once the
        // toast confirms the download, acts on the downloaded apk.
        click(list, 1); // the signing plug-in, an apk: downloaded, then tapped again
        assertTrue(Screens.waitFor(() -> main.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast())));
        click(list, 1);
        Market.sleep(300);
        Screens.idle();

        // Scrolls a third of the list's height at a time until the last row is on screen.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight() / 3);
            Screens.idle();
            // ListView reuses row views for new positions as it scrolls. Every row on screen must
            // be VISIBLE, except the row at adapter position 1, the tapped one, which the check
            // leaves out.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getFirstVisiblePosition() + i != 1) {
                    assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
                }
            }
        }
    }

    /**
     * Taps the row at an adapter position. The position must be on screen: for example, position 1
     * with first visible 0 is child 1. Idling before the tap makes the layout current, and idling
     * after lets the click's work run.
     */
    private static void click(ListView list, int position) {
        Screens.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Screens.idle();
    }
}
