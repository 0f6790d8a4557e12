/*
 * Starts system or in-app pickers for photos and videos, and saves images and videos into a fixed
 * subfolder of the Pictures or Movies album. After saving, it asks the media scanner to index the
 * new file. Album paths fall back to the app's internal files directory when
 * getExternalFilesDir(null) returns null, as happens when shared storage is unavailable. It can
 * also resolve a content URI to a file path through its DATA column.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Android 相册工具
 */
public class GalleryUtil {
    private static final String TAG = GalleryUtil.class.getSimpleName();

    private GalleryUtil() {
    }

    /**
     * Uses ACTION_PICK for any image type, and the result returns to the activity's
     * onActivityResult with requestCode.
     */
    public static void pickPhoto(Activity source, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        source.startActivityForResult(intent, requestCode);
    }

    public static void pickPhoto(Fragment fragment, int requestCode) {
        if (fragment != null) {
            // When AndroidUtils.checkSelfPermission returns true, this call only requests
            // READ_EXTERNAL_STORAGE under request code 120 and opens no picker. The caller has to
            // start the pick again once the fragment receives the permission result.
            if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        120);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    public static void pickPhotos(Activity source, int requestCode) {
        ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(source);
        wrapper.startActivityForResult(source, requestCode);
    }

    public static void pickPhotos(Context context, Fragment fragment, int requestCode) {
        if (fragment != null) {
            ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(context);
            wrapper.startActivityForResult(fragment, requestCode);
        }
    }

    public static void pickVideos(Activity source, int requestCode) {
        // EXTRA_LOCAL_ONLY limits ACTION_GET_CONTENT to videos already on the device.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("video/*");
        source.startActivityForResult(intent, requestCode);
    }

    public static void pickVideos(Fragment fragment, int requestCode) {
        if (fragment != null) {
            // The same permission gate as pickPhoto, but under request code 115.
            if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        115);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.setType("video/*");
                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Uses the public Pictures directory when external files are available, otherwise
     * files/Pictures inside app storage, then appends a fixed subfolder. The directory is not
     * created here.
     */
    private static String getPicturesAlbumPath(Context context) {
        File dir;
        if (context.getExternalFilesDir(null) == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        File destDir = new File(dir, "ExampleApp");

        return destDir.getAbsolutePath();
    }

    /**
     * Makes the same choice as the pictures path, but for the Movies directory.
     */
    private static String getMoviesAlbumPath(Context context) {
        File dir;
        if (context.getExternalFilesDir(null) == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }
        File destDir = new File(dir, "ExampleApp");

        return destDir.getAbsolutePath();
    }

    /**
     * Looks for name plus .jpg in the pictures album, resolved through the application context; a
     * null or empty name returns false.
     */
    public static boolean exist(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(getPicturesAlbumPath(ApplicationDelegate.getInstance().getApplication()), name + ".jpg");
        return file.exists();
    }

    /**
     * A null bitmap or empty imageId does nothing. The image is written as a quality-100 JPEG to
     * imageId.jpg, overwriting any earlier file of that name. The media scanner is notified only
     * when the output stream opened.
     */
    public static void saveToAlbum(final Context context, final Bitmap bitmap, final String imageId) {
        if (bitmap == null || TextUtils.isEmpty(imageId)) return;

        File folder = new File(getPicturesAlbumPath(context));
        // mkdirs also creates any missing parent folders.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(getPicturesAlbumPath(context), imageId + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fileOutStr = null;
        try {
            fileOutStr = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStr);
            // The bitmap goes to ImageRecycler.recycle only after a successful compress; if the
            // stream cannot be opened, it is left untouched.
            ImageRecycler.recycle(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fileOutStr != null) {
                try {
                    fileOutStr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        scanFile(context, file.getAbsolutePath());
    }

    /**
     * The listener only logs the scanned path, and nothing is reported back to the caller.
     */
    private static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg", "video/*"},
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d(TAG, "onScanCompleted path=" + path);
                    }
                });
    }

    /**
     * The copy keeps the source name and appends .mp4, so /cache/clip becomes clip.mp4 in the
     * movies album. A null src or a failed copy returns without notifying the media scanner.
     */
    public static void saveVideoToAlbum(Context context, String src) {
        if (src == null) {
            return;
        }
        File srcFile = new File(src);
        File destDir = new File(getMoviesAlbumPath(context));
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        File destFile = new File(destDir.getAbsolutePath(), srcFile.getName() + ".mp4");
        try {
            FileUtils.copyFile(srcFile, destFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // This broadcast asks the media scanner to index the copied file so it appears in gallery
        // apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
    }

    /**
     * Returns the DATA column of the first row. It returns null when the uri is null, the query
     * gives no cursor, there are no rows or the column is absent, and the cursor is closed after
     * reading.
     */
    public static String getFilePathFromContent(Context context, Uri contentUri) {
        String filePath = null;
        if (contentUri != null) {
            String[] proj = {MediaStore.Video.Media.DATA};
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(contentUri, proj, null, null, null);
            Log.d(TAG, "file path=" + contentUri.toString());
            if (cursor == null) {
                Log.e(TAG, "Cursor is null at file path " + contentUri);
            } else {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (column_index >= 0) {
                        filePath = cursor.getString(column_index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }
}
