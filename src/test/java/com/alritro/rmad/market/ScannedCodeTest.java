/*
 * Feeds typed codes to the scanner screen and checks which screen the app opens next. Both tests
 * share scan, which opens the home tab, taps the scan icon, types the code into the capture
 * screen, confirms it and returns the intent the capture screen started. Each code is PREFIX plus
 * a path that picks the target: /a/ with an app key for a light app, /w/ for a document.
 */
package com.alritro.rmad.market;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.light.NSMeapRMADPluginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.qrcode.CaptureActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** The market's and the document library's calls for other parts (IMarketCIImp, IDocumentCIImp), reached by a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class ScannedCodeTest {

    private static final String PREFIX = "http://qrcode.vendor.example";

    private MarketServices market;

    @Before
    public void setUp() {
        market = StubServer.reset().service(MarketServices.class);
    }

    @Test
    public void codeOfAnInstalledLightAppOpensItInTheLightAppHost() throws Exception {
        MainAppActivity main = Market.login();
        // The light app has to be installed first. Only then does its code open it in the
        // light-app host.
        Market.awaitNoticeInstalled(main, market);
        Intent next = scan(main, PREFIX + "/a/com.alritro.notice");
        assertEquals(NSMeapRMADPluginActivity.class.getName(), next.getComponent().getClassName());
        // The host gets the app as a serialized AppBean under key_appBean, and its key matches the
        // one in the code.
        assertEquals("com.alritro.notice", ((AppBean) next.getSerializableExtra("key_appBean")).getAppKey());
    }

    @Test
    public void documentCodeWithoutAnIdSaysSoAndOpensTheDocumentList() throws Exception {
        MainAppActivity main = Session.login();
        // /w/ with nothing after it is a document code with no id.
        Intent next = scan(main, PREFIX + "/w/");
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        // The document list opens anyway, after a toast saying the document does not exist.
        assertEquals(main.getString(R.string.toast_document_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the home tab's scan icon, lets the scanner read the code and gives what opens. */
    private static Intent scan(MainAppActivity main, String code) throws Exception {
        main.findViewById(R.id.main_application).performClick();
        Screens.idle();
        // Finds the home fragment among all attached fragments, because it is not looked up by tag
        // here.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeScrollFragment) {
                f.getView().findViewById(R.id.title_left_layout).performClick();
            }
        }
        Activity capture = Screens.start(Session.expectNext(main, CaptureActivity.class));
        ((EditText) capture.findViewById(R.id.capture_input)).setText(code);
        capture.findViewById(R.id.capture_confirm).performClick();
        Screens.idle();
        // Gives the intent the capture screen started after confirming, so the caller can check
        // which screen it leads to.
        return Screens.next(capture);
    }
}
