/*
 * Robolectric tests of the personal info screen opened from the Mine tab: editing and saving
 * fields, rejecting a bad mobile number, a failed save on expired tickets, changing the avatar
 * from the gallery or the camera, and the QR card. The title-right button switches the screen
 * between its edit and save labels. A save sends the fields to the stub server, whose State.User
 * the tests read back, and the local directory database is checked through UcLibrayDBUtils. The
 * avatar tests install Media as the media store provider and feed results into
 * SettingHeadImgActivity with the shadow's receiveResult. They then pass its result intent back to
 * the screen that started it.
 */
package com.alritro.rmad.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.personalinfo.PersonalInfoActivity;
import com.alritro.nest.personalinfo.QRCodeActivity;
import com.alritro.nest.personalinfo.SettingHeadImgActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Personal info: edit the contact and profile fields (editUser), change the avatar, my QR card. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * Reset before each test; the tests read users and uploaded files from it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** Mine tab, then my name opens the personal info screen, filled from the local directory. */
    static PersonalInfoActivity personalInfo() throws Exception {
        MainAppActivity main = MineTest.mineTab();
        main.findViewById(R.id.user_name).performClick();
        PersonalInfoActivity p = Screens.start(Session.expectNext(main, PersonalInfoActivity.class));
        // The screen fills itself asynchronously, so this waits for the name. The wait's result is
        // not asserted, so if the name never shows, a later assertion fails instead.
        Screens.waitFor(() -> "张三".equals(text(p, R.id.personal_info_name)));
        return p;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first (or only) value row of a multi-value field such as the mobile numbers. */
    static EditText row(Activity a, int layoutId, int index) {
        // A multi-value field is a ViewGroup with one child per value; index picks the child, and
        // the EditText inside it holds the text.
        return (EditText) ((ViewGroup) a.findViewById(layoutId)).getChildAt(index).findViewById(R.id.item_edittext_edittext);
    }

    @Test
    public void editsFieldsSavesThemAndShowsQrCard() throws Exception {
        PersonalInfoActivity p = personalInfo();
        assertEquals("13800000001", row(p, R.id.personal_info_telephone_layout, 0).getText().toString());

        // The first click enters edit mode, and the button then shows its save label.
        p.findViewById(R.id.title_right_layout).performClick();
        assertEquals("保存", text(p, R.id.title_right_text));
        row(p, R.id.personal_info_telephone_layout, 0).setText("13912345678");
        row(p, R.id.personal_info_email_layout, 0).setText("san.zhang@alritro.example");
        ((EditText) p.findViewById(R.id.personal_info_school).findViewById(R.id.item_edittext_edittext))
                .setText("清华大学");
        // The second click saves. The wait below for the edit label marks the end of the save.
        p.findViewById(R.id.title_right_layout).performClick();

        State.User me = server.state.users.get("U1001");
        assertTrue(Screens.waitFor(() -> "编辑".equals(text(p, R.id.title_right_text))));
        assertEquals("13912345678", me.mobile);
        assertEquals("san.zhang@alritro.example", me.email);
        assertEquals("清华大学", me.school);
        // The land phone was not edited and still holds its value on the server after the save.
        assertEquals("010-88880101", me.phone);
        assertEquals("13912345678", UcLibrayDBUtils.getInstance(p).getUser("U1001").getMobilePhone());

        p.findViewById(R.id.personal_info_qr).performClick();
        // startLaidOut lays out the card before the background load returns, so the code image
        // gets its size as it would on a phone.
        QRCodeActivity qr = startLaidOut(Session.expectNext(p, QRCodeActivity.class));
        assertTrue(Screens.waitFor(() -> "张三".equals(text(qr, R.id.qrcode_name))));
        assertEquals("软件工程师", text(qr, R.id.qrcode_post));
        assertTrue(((ImageView) qr.findViewById(R.id.qrcode_code)).getDrawable() instanceof BitmapDrawable);
        // the card's code and the small one on the personal info screen: the app's scanner reads each as me
        for (ImageView code : new ImageView[]{qr.findViewById(R.id.qrcode_code), p.findViewById(R.id.personal_info_qr)}) {
            // Each image, the card's code and the small code on the info screen, is decoded and
            // parsed by the app's own scanner. It must come back as a contact code for U1001.
            ScanExpenUtils.ScanResponse scanned = ScanExpenUtils.isRMADScanURL(qrText(code));
            assertEquals(ScanExpenUtils.CANTACT_CODE, scanned.code);
            assertEquals("U1001", scanned.obj);
        }
    }

    @Test
    public void fieldWithNoValueYetCanBeFilledIn() throws Exception {
        State.User me = server.state.users.get("U1001");
        // With no land phone on the server, the field opens with an empty row. A value typed into
        // that row must still reach the server on save.
        me.phone = null;
        PersonalInfoActivity p = personalInfo();
        p.findViewById(R.id.title_right_layout).performClick();
        row(p, R.id.personal_info_landphone_layout, 0).setText("010-88880102");
        p.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(() -> "010-88880102".equals(me.phone)));
    }

    private static String qrText(ImageView code) throws Exception {
        // Copies the bitmap's ARGB pixels into an array and decodes them with zxing's
        // QRCodeReader; decode throws if it finds no code, which fails the test.
        android.graphics.Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void invalidMobileIsRefusedByTheScreenAndAnExpiredTicketByTheServer() throws Exception {
        PersonalInfoActivity p = personalInfo();
        State.User me = server.state.users.get("U1001");
        p.findViewById(R.id.title_right_layout).performClick();
        // "12345" is refused by the screen itself: it stays in edit mode, turns that row's text
        // opaque red (0xFFFF0000) and leaves the server's mobile unchanged.
        row(p, R.id.personal_info_telephone_layout, 0).setText("12345");
        p.findViewById(R.id.title_right_layout).performClick();
        Screens.idle();
        assertEquals("保存", text(p, R.id.title_right_text));
        assertEquals(0xFFFF0000, row(p, R.id.personal_info_telephone_layout, 0).getCurrentTextColor());
        assertEquals("13800000001", me.mobile);

        row(p, R.id.personal_info_telephone_layout, 0).setText("13912345678");
        // With a valid number but expired tickets the server refuses the save. The screen shows a
        // toast, stays in edit mode, and both the server and the local database keep the old
        // number.
        server.state.expireTickets("U1001");
        p.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(() -> "修改个人信息失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13800000001", me.mobile);
        assertEquals("13800000001", UcLibrayDBUtils.getInstance(p).getUser("U1001").getMobilePhone());
        assertEquals("保存", text(p, R.id.title_right_text));
    }

    @Test
    public void avatarFromGalleryIsUploadedAndSaved() throws Exception {
        PersonalInfoActivity p = personalInfo();
        p.findViewById(R.id.personal_info_headimg_layout).performClick();
        Intent toHead = Session.expectNext(p, SettingHeadImgActivity.class);
        SettingHeadImgActivity head = Screens.start(toHead);

        head.findViewById(R.id.tv_photo).performClick();
        // Choosing the gallery starts ACTION_PICK. The result carries the content URI from
        // Media.add, which Media.query resolves to the file path in the DATA column.
        Intent pick = Screens.next(head);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Media.install().add(Media.picture("beach.jpg", 800, 600));
        Shadows.shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Screens.waitFor(head::isFinishing));
        Intent result = Shadows.shadowOf(head).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(head).getResultCode());

        // Passing the head screen's result back to the info screen makes it upload. The server
        // then sets minHead to the key of a stored file, and the local database later holds the
        // same URL.
        Shadows.shadowOf(p).receiveResult(toHead, Activity.RESULT_OK, result);
        State.User me = server.state.users.get("U1001");
        assertTrue(Screens.waitFor(() -> me.minHead != null));
        assertNotNull(server.files.get(me.minHead));
        assertTrue(Screens.waitFor(() -> me.minHead.equals(
                UcLibrayDBUtils.getInstance(p).getUser("U1001").getMinHeadURL())));
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndSavedFromTheMineTab() throws Exception {
        Media media = Media.install();
        MainAppActivity main = MineTest.mineTab();
        // Write access to external storage is granted so the camera path can proceed.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.user_head_photo).performClick();
        Intent toHead = Session.expectNext(main, SettingHeadImgActivity.class);
        SettingHeadImgActivity head = Screens.start(toHead);

        head.findViewById(R.id.tv_take_photo).performClick();
        Intent camera = Screens.next(head);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        media.write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 1200, 900);
        Shadows.shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);

        // After the camera result the head screen starts a crop with an output width of 300. The
        // test writes a 300x300 picture to the crop's output.
        Intent crop = Screens.next(head);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(300, crop.getIntExtra("outputX", 0));
        media.write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 300, 300);
        Shadows.shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(head.isFinishing());
        // The head screen finishes at once, and its result's fileName extra is the path of the
        // camera's photo file.
        assertEquals(photo.getAbsolutePath(), Shadows.shadowOf(head).getResultIntent().getStringExtra("fileName"));

        Shadows.shadowOf(main).receiveResult(toHead, Activity.RESULT_OK, Shadows.shadowOf(head).getResultIntent());
        State.User me = server.state.users.get("U1001");
        assertTrue(Screens.waitFor(() -> me.minHead != null));
        assertNotNull(server.files.get(me.minHead));
    }

    /**
     * Starts the screen with its first layout done before what onResume starts in the background comes back, as on
     * the phone (the window is added, with its layout barrier, in the same step as onResume; Robolectric splits them).
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startLaidOut(Intent intent) throws ClassNotFoundException {
        // Runs the lifecycle step by step with visible() before resume(), so the window exists
        // before the looper is idled and the work onResume posted can run.
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, intent).create().start().postCreate(null).visible().resume().get();
        Screens.idle();
        return a;
    }
}
