/*
 * Drives one plug-in's whole life through the UI under Robolectric. It logs in, scans the
 * plug-in's code from the home tab, follows the capture screen to the plug-in manager and on to
 * the detail screen, then taps its round progress button three times to download, install and
 * remove it. Each step waits on the button's ProgressStatus and the installed label. The plug-in
 * host's package list, read through PluginManager, confirms the install and the removal. The
 * download service is registered for binding before any of this starts.
 */
package com.alritro.rmad.market;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.nest.plugin.PluginDetailActivity;
import com.alritro.nest.plugin.PluginManagerActivity;
import com.alritro.nest.plugin.service.NSMeapDownLoadService;
import com.alritro.nest.qrcode.CaptureActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.morgoo.droidplugin.pm.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A plug-in's QR code opens its detail in the plug-in manager: download, install into the plug-in host, remove. */
@RunWith(RobolectricTestRunner.class)
public class PluginDetailTest {

    @Before
    public void setUp() {
        // Puts the stub server back to its fixture state so that no plug-in or install is left
        // over from another test.
        StubServer.reset();
    }

    @Test
    public void scannedPluginCodeOpensItsDetailThatDownloadsInstallsAndRemovesIt() throws Exception {
        MainAppActivity main = Market.login();
        // Done before the detail screen opens, so the download service is already registered when
        // the screen binds it.
        pluginDownloadService();
        // The scan icon sits in the home tab's title bar, so the home tab has to be shown and laid
        // out first.
        main.findViewById(R.id.main_application).performClick();
        Screens.idle();
        main.getSupportFragmentManager().findFragmentByTag(HomeScrollFragment.class.getName()).getView()
                .findViewById(R.id.title_left_layout).performClick();
        // Session.expectNext takes the intent the main screen started, and Screens.start builds
        // that activity.
        CaptureActivity capture = Screens.start(Session.expectNext(main, CaptureActivity.class));
        ((EditText) capture.findViewById(R.id.capture_input)).setText("http://qrcode.vendor.example/p/P02");
        capture.findViewById(R.id.capture_confirm).performClick();
        // The scanned code does not open the detail directly: the capture screen starts the
        // manager, which in turn starts the detail screen.
        PluginManagerActivity manager = Screens.start(Session.expectNext(capture, PluginManagerActivity.class));
        PluginDetailActivity detail = Screens.start(Session.expectNext(manager, PluginDetailActivity.class));
        assertTrue(Screens.describe(detail).contains("签名插件"));
        TextView installed = (TextView) detail.findViewById(R.id.app_is_installed);
        assertEquals("未安裝", installed.getText().toString());

        RoundProgressBar button = (RoundProgressBar) detail.findViewById(R.id.round_progress_bar);
        // The button only takes a download tap once it reads DOWN, so the test waits for that
        // before tapping.
        assertTrue(Screens.waitFor(() -> button.getStatus() == ProgressStatus.DOWN));
        button.performClick();
        Screens.idle();
        Dialog mobileData = ShadowDialog.getLatestDialog();
        // A confirmation dialog about mobile data may or may not appear. It is confirmed only if
        // it is an AlertDialog that is still showing, so the test passes either way.
        if (mobileData instanceof AlertDialog && mobileData.isShowing()) {
            ((AlertDialog) mobileData).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // INSTALL is the status after the file has fully arrived, so the next tap installs it.
        assertTrue(Screens.waitFor(() -> button.getStatus() == ProgressStatus.INSTALL));

        Market.sleep(600);
        button.performClick();
        assertTrue(Screens.waitFor(() -> "已安裝".equals(installed.getText().toString())));
        assertEquals("安装完成", ShadowToast.getTextOfLatestToast());
        assertEquals(ProgressStatus.UNINSTALL, button.getStatus());
        // Exactly one package in the plug-in host shows that the install went into the host rather
        // than only updating the label.
        assertEquals(1, packages().size());

        Market.sleep(600);
        // A tap on the UNINSTALL status asks for confirmation. In this dialog the negative button
        // is the one that carries out the removal.
        button.performClick();
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Screens.waitFor(() -> "未安裝".equals(installed.getText().toString())));
        // Removal is checked both in the label and in the host, where no package may remain.
        assertTrue(packages().isEmpty());
    }

    /**
     * Gives the package names that PluginManager reports as installed in the plug-in host, with
     * flags 0. The list is empty when none are installed.
     */
    private static List<String> packages() throws Exception {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : PluginManager.getInstance().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Makes the system hand out the plug-in download service to whoever binds it, as the phone does. */
    private static void pluginDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NSMeapDownLoadService.class);
        // Builds the service through Robolectric's lifecycle (create) so that onBind returns a
        // working binder.
        NSMeapDownLoadService service = Robolectric.buildService(NSMeapDownLoadService.class, intent).create().get();
        // Registers that binder under the service's component, so a bindService call with an equal
        // intent is handed this instance.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NSMeapDownLoadService.class), service.onBind(intent));
    }
}
