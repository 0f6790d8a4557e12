/*
 * Covers the market's app detail screen, MarketAppDetailActivity, and the screens it opens, for
 * the light apps 会议室预订 and 公告 on the stub market. Tests reach the detail through the Market
 * helpers and follow the round progress button's status at each step. They check results on the
 * server (subscriptions, comments) and locally (AppBeanDao records and the unpacked app files).
 * The comment and update tests first wait for 公告 to be installed, since commenting and updating
 * need an installed app. The last test runs a download with Wi-Fi disconnected and counts toasts
 * to see that resuming tries once.
 */
package com.alritro.rmad.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.NSIMService;
import com.alritro.nest.light.NSMeapRMADPluginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.AddCommentActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app detail screen: install, open, update, comments and the app's QR code. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Reset before each test; market is its MarketServices view, read for subscriptions, comments
     * and published apps.
     */
    private StubServer server;
    private MarketServices market;

    @Before
    public void setUp() {
        server = StubServer.reset();
        market = server.service(MarketServices.class);
    }

    @Test
    public void installsOpensAndShowsTheQrCodeOfTheApp() throws Exception {
        MainAppActivity main = Market.login();
        MarketAppDetailActivity detail = Market.detailFromMarket(main, "会议室预订");
        // The detail's described texts must include both the app's name and its description line.
        assertTrue(Screens.describe(detail).containsAll(java.util.Arrays.asList("会议室预订", "查看会议室空闲并预订")));
        // Tapping the button in its DOWN state installs the app, and the button then reaches OPEN.
        Market.detailButton(detail, ProgressStatus.DOWN).performClick();
        Market.detailButton(detail, ProgressStatus.OPEN);
        // Installing both subscribes the device on the server and writes the local record.
        assertTrue(market.subscribed(AppUtil.getDeviceId(main), "com.alritro.meeting"));
        assertTrue(AppBeanDao.isExists(main, "com.alritro.meeting"));

        // The title's right button shows the QR dialog, which is then found by its fragment tag.
        detail.findViewById(R.id.title_right_layout).performClick();
        Screens.idle();
        ImageView qr = (ImageView) detail.getFragmentManager().findFragmentByTag("QRDialog").getView()
                .findViewById(R.id.image_qr);
        // The QR image is set as the ImageView's background, so the bitmap is taken from that
        // drawable and decoded with ZXing.
        String code = decode(((BitmapDrawable) qr.getBackground()).getBitmap());
        // The code must equal the scan URL built from the app scan type, the company id and the
        // package.
        assertEquals(ScanExpenUtils.getScanUrl(ScanExpenUtils.SCAN_APP, NSIMService.getInstance(main).getCompanyId(),
                "com.alritro.meeting"), code);

        Market.sleep(600);
        detail.findViewById(R.id.round_progress_bar).performClick();
        // Tapping the button in its OPEN state starts the light-app plugin activity.
        Intent open = Market.nextIntent(detail);
        assertEquals(NSMeapRMADPluginActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void listsCommentsAndAddsOne() throws Exception {
        MainAppActivity main = Market.login();
        Market.awaitNoticeInstalled(main, market);
        MarketAppDetailActivity detail = Market.detailFromMarket(main, "公告");
        Market.detailButton(detail, ProgressStatus.OPEN);
        detail.findViewById(R.id.detail_comment_rb).performClick();
        ListView comments = (ListView) detail.findViewById(R.id.comments);
        // The stub holds two comments for 公告 before the new one is added.
        assertTrue(Screens.waitFor(() -> comments.getAdapter().getCount() == 2));
        assertTrue(Screens.describe(detail).contains("发布通知很方便"));

        detail.findViewById(R.id.comment_edit).performClick();
        Intent write = Session.expectNext(detail, AddCommentActivity.class);
        AddCommentActivity add = Screens.start(write);
        ((EditText) add.findViewById(R.id.et_comment_content)).setText("公告推送很及时");
        ((RatingBar) add.findViewById(R.id.app_rate)).setProgress(4);
        add.findViewById(R.id.add_comment).performClick();
        assertTrue(Screens.waitFor(add::isFinishing));
        MarketServices.Comment sent = market.comments.get(market.comments.size() - 1);
        assertEquals("公告推送很及时", sent.content);
        assertEquals(4, sent.level);
        // The comment is sent with user id U1001.
        assertEquals("U1001", sent.userId);

        // Robolectric does not deliver the finished activity's result by itself, so it is handed
        // to the detail here, which reloads the list to three comments.
        Shadows.shadowOf(detail).receiveResult(write, Shadows.shadowOf(add).getResultCode(), null);
        assertTrue(Screens.waitFor(() -> comments.getAdapter().getCount() == 3));
        assertTrue(Screens.describe(detail).contains("公告推送很及时"));
        assertEquals(detail.getString(R.string.app_comment_count, "2"),
                ((TextView) detail.findViewById(R.id.tv_comment_count)).getText().toString());
    }

    /** A refresh of the home grid after the release keeps the installed version in the app's record. */
    @Test
    public void updatesTheLightAppWhenANewVersionIsPublished() throws Exception {
        MainAppActivity main = Market.login();
        Market.awaitNoticeInstalled(main, market);
        // Publishing 1.1 changes only the server. The installed record keeps 1.0 until the user
        // updates.
        market.publish("com.alritro.notice", "1.1", "公告支持置顶");
        // Pulling the home grid asks for a refresh, and the test then waits for 1.1 to reach the
        // home list.
        Market.pull(Market.homeGrid(main));
        Market.awaitHomeRefresh(main, "com.alritro.notice", "1.1");
        assertEquals("1.0", AppBeanDao.getAppBean(main, "com.alritro.notice").getAppVersion());

        MarketAppDetailActivity detail = Market.detailFromMarket(main, "公告");
        // The newer server version puts the button in UPDATE. Tapping it reinstalls the app and
        // ends in OPEN.
        Market.detailButton(detail, ProgressStatus.UPDATE).performClick();
        Market.detailButton(detail, ProgressStatus.OPEN);
        assertTrue(Screens.waitFor(() -> "1.1".equals(AppBeanDao.getAppBean(main, "com.alritro.notice").getAppVersion())));
        // The unpacked app's src/index.html must contain the 1.1 content served by the stub.
        File index = new File(AppBeanOperate.getFilePath(main, "com.alritro.notice"), "src/index.html");
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("公告 1.1"));
    }

    @Test
    public void settingsScreenTogglesMyAppsAndUninstallsTheLightApp() throws Exception {
        MainAppActivity main = Market.login();
        String device = AppUtil.getDeviceId(main);
        // Here the app is installed from the market tab's category list rather than from the
        // detail.
        RecyclerView office = Market.categoryList(Market.marketTab(main));
        assertTrue(Screens.waitFor(() -> Market.status(office, "会议室预订", ProgressStatus.DOWN)));
        Market.button(office, "会议室预订").performClick();
        assertTrue(Screens.waitFor(() -> market.subscribed(device, "com.alritro.meeting")
                && AppBeanDao.isExists(main, "com.alritro.meeting")));

        Intent intent = new Intent(main, MarketAppSettingsActivity.class);
        // The settings screen takes the app's record as its AppBean extra.
        intent.putExtra("AppBean", AppBeanDao.getAppBean(main, "com.alritro.meeting"));
        MarketAppSettingsActivity settings = Screens.start(intent);
        ((Switch) settings.findViewById(R.id.button_switch)).setChecked(true);
        // Switching the toggle on sets the record's isShow to 1.
        assertEquals(1, AppBeanDao.getAppBean(main, "com.alritro.meeting").getIsShow());

        // Uninstalling must unsubscribe on the server, delete the record and the app's main.xml,
        // close the screen and return the list button to DOWN.
        settings.findViewById(R.id.button_uninstall).performClick();
        assertTrue(Screens.waitFor(() -> !market.subscribed(device, "com.alritro.meeting")));
        assertNull(AppBeanDao.getAppBean(main, "com.alritro.meeting"));
        assertFalse(new File(AppBeanOperate.getFilePath(main, "com.alritro.meeting"), "main.xml").exists());
        assertTrue(settings.isFinishing());
        assertTrue(Screens.waitFor(() -> Market.status(office, "会议室预订", ProgressStatus.DOWN)));
    }

    @Test
    public void commentNeedsAnInstalledAppTextAndARating() throws Exception {
        MainAppActivity main = Market.login();
        MarketAppDetailActivity meeting = Market.detailFromMarket(main, "会议室预订");
        Market.detailButton(meeting, ProgressStatus.DOWN);
        // The comment button stays hidden while the app is not installed.
        assertEquals(View.GONE, meeting.findViewById(R.id.comment_edit).getVisibility());
        meeting.finish();

        Market.awaitNoticeInstalled(main, market);
        MarketAppDetailActivity notice = Market.detailFromMarket(main, "公告");
        Market.detailButton(notice, ProgressStatus.OPEN);
        notice.findViewById(R.id.comment_edit).performClick();
        AddCommentActivity add = Screens.start(Session.expectNext(notice, AddCommentActivity.class));
        // Comment count before the refused attempts, so that neither attempt can add one.
        int before = market.comments.size();
        ((EditText) add.findViewById(R.id.et_comment_content)).setText("   ");
        ((RatingBar) add.findViewById(R.id.app_rate)).setProgress(5);
        // Text of spaces only is refused with a toast, even with a full score.
        add.findViewById(R.id.add_comment).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_comment_content)).setText("好用");
        ((RatingBar) add.findViewById(R.id.app_rate)).setProgress(0);
        // Real text with a rating of 0 is refused as well.
        add.findViewById(R.id.add_comment).performClick();
        assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
        // Gives a late send time to land before the counts are compared.
        Market.sleep(300);
        Screens.idle();
        assertEquals(before, market.comments.size());
        assertFalse(add.isFinishing());
    }

    /** Wi-Fi seen but not connected: the download pauses at once; resuming tries it once more, as the first tap did. */
    @Test
    public void resumingAPausedDownloadStartsItOnce() throws Exception {
        MainAppActivity main = Market.login();
        MarketAppDetailActivity detail = Market.detailFromMarket(main, "会议室预订");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Toasts are cleared so the count below covers this download only.
        ShadowToast.reset();
        Market.detailButton(detail, ProgressStatus.DOWN).performClick();
        Market.detailButton(detail, ProgressStatus.DOWN_CONTINUE);
        Market.sleep(600);
        Screens.idle();
        // Toast count after the first attempt, which ends with the toast asserted next.
        int once = ShadowToast.shownToastCount();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // After this reset, the resume must show exactly as many toasts as the first tap did.
        ShadowToast.reset();
        detail.findViewById(R.id.round_progress_bar).performClick();
        Market.sleep(300);
        Screens.idle();
        assertEquals(once, ShadowToast.shownToastCount());
    }

    /**
     * Copies the bitmap's pixels into an int array and decodes the QR code through ZXing's
     * luminance source and hybrid binarizer. QRCodeReader throws if no code is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // The stride equals the width, so row r starts at index r × w; for example, a 300 × 300
        // bitmap fills 90,000 entries.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }
}
