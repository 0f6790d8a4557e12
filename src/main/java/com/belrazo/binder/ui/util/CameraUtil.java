/*
 * Launches photo capture, video recording and square image cropping from an Activity or a support
 * Fragment. Photo capture asks PageSourceHelper for a target file, turns it into a Uri with
 * getUriFromFile, and gives that Uri to the camera app as EXTRA_OUTPUT with read and write grants.
 * When the permission check returns true, permissions are requested instead, and the caller must
 * start the capture again after the result arrives. Video capture first checks that some activity
 * resolves ACTION_VIDEO_CAPTURE. APPLICATION_ID is shared static state that getUriFromFile reads.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.camera.MXRecordActivity;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

public class CameraUtil {
    private static final String logTag = CameraUtil.class.getSimpleName();
    /**
     * Resolved once, at class load, from the public external storage directory.
     */
    public static final String DCIM = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public static final String DIRECTORY = DCIM + "/Camera";
    /**
     * Must be assigned before getUriFromFile runs on Lollipop or later, because it is the prefix
     * of the FileProvider authority string.
     */
    public static String APPLICATION_ID;

    static {
        // Runs once when the class loads, so the DCIM/Camera directory exists before any capture
        // is started.
        File file = new File(DIRECTORY);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Only static members, so instances are never created.
     */
    private CameraUtil() {
    }

    public static void takePhoto(Activity activity, int requestCode) {
        // A true result leads to a permission request instead of a capture; the outcome comes back
        // to the activity's permission callback under request code 105.
        if (AndroidUtils.checkSelfPermission(activity, android.Manifest.permission.CAMERA)) {
            Log.i(logTag, "Request <CAMERA> permission");
            // Activity.requestPermissions exists only from Android M, so below M this path neither
            // requests nor captures.
            if (AndroidUtils.isAndroidM()) {
                activity.requestPermissions(
                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        105);
            }
        } else {
            File file = PageSourceHelper.createPhotoFile();
            // A null file means there is no target for the photo, so the camera is not launched.
            if (file == null) {
                return;
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFile(file));
            // The grant flags let the camera app write the captured image through the content Uri.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(cameraIntent, requestCode);
        }
    }

    public static Uri getUriFromFile(File file) {
        Uri uriForFile;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String authority = APPLICATION_ID + ".fileprovider";
            uriForFile = FileProvider.getUriForFile(ApplicationDelegate.getContext(), authority, file);
        } else {
            uriForFile = Uri.fromFile(file);
        }
        return uriForFile;
    }

    /**
     * Does nothing when no photo file can be created.
     */
    public static void takePhoto(Fragment fragment, int requestCode) {
        File file = PageSourceHelper.createPhotoFile();
        if (file != null) {
            Uri uri = getUriFromFile(file);
            takePhoto(fragment, requestCode, uri);
        }
    }

    public static void takePhoto(Fragment fragment, int requestCode, Uri uriForFile) {
        // A null fragment or Uri returns without requesting or launching anything.
        if (fragment == null || uriForFile == null) {
            return;
        }
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                android.Manifest.permission.CAMERA)) {
            Log.i(logTag, "Request <CAMERA> permission");
            // Unlike the Activity variant, the support Fragment's requestPermissions is called
            // with no SDK check.
            fragment.requestPermissions(
                    new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    105);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fragment.startActivityForResult(cameraIntent, requestCode);
        }
    }

    public static void takeVideo(Activity activity, int requestCode) {
        // Returns without action when no activity handles ACTION_VIDEO_CAPTURE; no EXTRA_OUTPUT is
        // set, so the recorder chooses where the video goes, and permission results use request
        // code 106.
        if (isIntentAvailable(activity, MediaStore.ACTION_VIDEO_CAPTURE)) {
            if (AndroidUtils.checkSelfPermission(activity, android.Manifest.permission.CAMERA)) {
                Log.i(logTag, "Request <CAMERA> permission");
                if (AndroidUtils.isAndroidM()) {
                    activity.requestPermissions(
                            new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            106);
                }
            } else {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                activity.startActivityForResult(takeVideoIntent, requestCode);
            }
        }
    }

    public static void takeVideo(Fragment fragment, int requestCode) {
        // Availability is checked against the system action even when the flag below selects the
        // in-app recorder.
        if (fragment != null && isIntentAvailable(ApplicationDelegate.getContext(),
                MediaStore.ACTION_VIDEO_CAPTURE)) {
            // If either check returns true, all three permissions are requested together,
            // RECORD_AUDIO included.
            if (AndroidUtils.checkSelfPermission(fragment.getActivity(), android.Manifest.permission.CAMERA)
                    || AndroidUtils.checkSelfPermission(fragment.getActivity(), android.Manifest.permission.RECORD_AUDIO)) {
                Log.i(logTag, "Request <CAMERA> permission");
                if (AndroidUtils.isAndroidM()) {
                    fragment.requestPermissions(
                            new String[]{android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.RECORD_AUDIO},
                            106);
                }
            } else {
                Intent takeVideoIntent;
                // The feature flag chooses the system recorder or MXRecordActivity; either result
                // reaches the fragment under requestCode.
                if (!Flaggr.getInstance().isEnabled(R.bool.enable_customize_video_recorder)) {
                    takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                } else {
                    takeVideoIntent = new Intent(ApplicationDelegate.getContext(), MXRecordActivity.class);
                }
                fragment.startActivityForResult(takeVideoIntent, requestCode);
            }
        }
    }

    public static boolean isIntentAvailable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity accepting CATEGORY_DEFAULT resolves the action, because
        // of MATCH_DEFAULT_ONLY.
        return resolveInfoList.size() > 0;
    }

    /*
     * Size limits for the cropped image.
     */
    private static final int CROP_MIN_WIDTH = 200;
    private static final int CROP_MIN_HEIGHT = 200;

    public static void cropImage(Context context, Fragment fragment, String file) {
        Uri intent = Uri.fromFile(new File(file));
        cropImage(context, fragment, intent);
    }

    public static void cropImage(Context context, Fragment fragment, Uri input) {
        // Output always goes to the same cache file, "cropped", so each crop replaces the last
        // one; asSquare forces a 1:1 shape and withMaxSize caps the result at 200 by 200 pixels.
        File destination = new File(ApplicationDelegate.getInstance().getApplication().getCacheDir(), "cropped");
        Uri output = Uri.fromFile(destination);
        Crop.of(input, output).asSquare().withMaxSize(CROP_MIN_WIDTH, CROP_MIN_HEIGHT).start(context, fragment);
    }
}
