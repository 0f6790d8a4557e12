/*
 * Checks setting the avatar from the personal centre, with the test playing the phone's gallery,
 * camera and cropper. A fake media store provider answers every query with one row holding the
 * path of a photo written to DCIM. The test answers the pick, capture and crop intents with
 * receiveResult after writing JPEGs through the app's FileProvider Uris. Each test then waits
 * until the stub server's user has a new minHead and checks the uploaded bytes; setUp clears
 * FileProvider's static path cache first.
 */
package com.alritro.rmad.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.personalinfo.activity.PersonalCenterActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Picking an image (PickImageFragment, as the personal centre's avatar uses it): from the gallery or
 * the camera, cropped by the phone's cropper, scaled and compressed, then uploaded as the new avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class PickImageTest {

    /** The phone's media store (a device part): one photo, its file path in the DATA column. */
    public static class MediaStoreOfThePhone extends ContentProvider {
        /**
         * Static so that it can be set before Robolectric creates the provider; it is shared by
         * every instance and every test.
         */
        public static String photoPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection and selection are ignored: every query returns the same single
            // row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{photoPath});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // A new process: the FileProvider keeps the paths of the process's files and cache in a static.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static void writeJpeg(File f, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(f)) {
            // Written as JPEG at quality 95 straight to the file path, as a photo already on the
            // phone.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** What the phone's camera or cropper does with the app's FileProvider Uri it is handed: writes the picture there. */
    private static void writeJpeg(Activity from, Uri uri, int w, int h, int color) throws Exception {
        // Fails unless the Uri is under the app's own FileProvider authority, the package name
        // plus ".fileprovider".
        assertEquals(from.getPackageName() + ".fileprovider", uri.getAuthority());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Opened through the content resolver, so the write goes via the FileProvider to the file
        // that the Uri maps to.
        try (OutputStream out = from.getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The personal centre, opened from the Mine tab's head photo; its avatar tapped: the source dialog. */
    private PersonalCenterActivity avatarDialog() throws Exception {
        // Each call signs in anew and returns the personal centre with the source dialog showing.
        MainActivity main = ChatSession.signIn();
        ((RadioButton) main.findViewById(R.id.main_mine)).setChecked(true);
        Screens.idle();
        main.findViewById(R.id.user_head_photo).performClick();
        PersonalCenterActivity centre = Screens.start(Session.expectNext(main, PersonalCenterActivity.class));
        centre.findViewById(R.id.personal_info_headimg).performClick();
        Screens.idle();
        return centre;
    }

    /** The phone's cropper: writes the asked square into the output file and answers OK. */
    private static void crop(Activity from, Intent cropIntent) throws Exception {
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        // The square's size comes from the app's outputX and outputY extras; a missing extra gives
        // 0.
        int size = cropIntent.getIntExtra("outputX", 0);
        Uri out = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(from, out, size, cropIntent.getIntExtra("outputY", 0), Color.BLUE);
        // The result carries an empty Intent, so the app has to read the cropped file from its
        // EXTRA_OUTPUT Uri.
        Shadows.shadowOf(from).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
    }

    private State.User me() {
        // The stub server's record for the signed-in login, read afresh on each call.
        return server.state.userByLogin(Session.user());
    }

    /** A gallery photo picked as the avatar and cropped: the personal centre, its upload under way. */
    private PersonalCenterActivity pickAGalleryPhoto() throws Exception {
        // The photo is written at 1200 x 900 to the external DCIM folder so that its size can be
        // checked later.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File photo = new File(dcim, "IMG_0001.jpg");
        writeJpeg(photo, 1200, 900, Color.RED);
        MediaStoreOfThePhone.photoPath = photo.getPath();
        // Registered under MediaStore.AUTHORITY so that the app's media queries reach this
        // provider.
        Robolectric.buildContentProvider(MediaStoreOfThePhone.class).create(MediaStore.AUTHORITY);
        // Read permission is granted before the pick, so the gallery path is not blocked.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        PersonalCenterActivity centre = avatarDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_image).performClick();
        // The next started activity must be the gallery pick.
        Intent pick = Screens.next(centre);
        assertNotNull(pick);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers with a content Uri for image 1; the fake provider returns the photo's path
        // whatever the id.
        Shadows.shadowOf(centre).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        Screens.idle();
        // The crop request follows the pick, and the upload follows the crop, so callers wait for
        // it.
        crop(centre, Screens.next(centre));
        return centre;
    }

    @Test
    public void aGalleryPhotoIsCroppedCompressedAndBecomesTheAvatar() throws Exception {
        // The old avatar id, so the wait below detects a change rather than just any value.
        String before = me().minHead;
        pickAGalleryPhoto();
        assertTrue(Screens.waitFor(() -> me().minHead != null && !me().minHead.equals(before)));
        assertUploadedSquare();
    }

    /** The new avatar in the file centre: the cropped 300 x 300 square, as a compressed JPEG. */
    private void assertUploadedSquare() {
        // The bytes stored in the stub file store under the new minHead id.
        byte[] uploaded = server.files.get(me().minHead).data;
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the width and height.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the upload is JPEG-encoded.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
    }

    @Test
    public void aCameraPhotoNeedsTheCameraPermission() throws Exception {
        PersonalCenterActivity centre = avatarDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.capture_image).performClick();
        Screens.idle();
        // Without the camera permission, the capture entry starts nothing.
        assertNull(Screens.next(centre));

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String before = me().minHead;
        // The source dialog is opened again before the second try.
        centre.findViewById(R.id.personal_info_headimg).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.capture_image).performClick();
        Intent capture = Screens.next(centre);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's picture, 1600 x 1200, is written to the app's FileProvider Uri, as a real
        // camera would write it.
        writeJpeg(centre, out, 1600, 1200, Color.GREEN);
        Shadows.shadowOf(centre).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Screens.idle();
        // The crop request follows the capture, and the same fake cropper writes the square.
        crop(centre, Screens.next(centre));
        assertTrue(Screens.waitFor(() -> me().minHead != null && !me().minHead.equals(before)));
        assertUploadedSquare();
    }

    @Test
    public void theAvatarIsStillSavedWhenThePhoneTurnsDuringItsUpload() throws Exception {
        String before = me().minHead;
        // The phone turns while the avatar uploads: the screen is made anew, its old page left.
        pickAGalleryPhoto().recreate();

        // The avatar must still be saved after recreate() of the personal centre while the upload
        // runs.
        assertTrue(Screens.waitFor(() -> me().minHead != null && !me().minHead.equals(before)));
        assertUploadedSquare();
    }

    @Test
    public void theGalleryPhotoItselfIsLeftAsItWas() throws Exception {
        // Runs the whole gallery test first, so the avatar has already been set from the photo.
        aGalleryPhotoIsCroppedCompressedAndBecomesTheAvatar();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(MediaStoreOfThePhone.photoPath, size);
        // Still 1200 x 900: picking and cropping left the gallery file's size unchanged.
        assertEquals(1200, size.outWidth);
        assertEquals(900, size.outHeight);
    }
}
