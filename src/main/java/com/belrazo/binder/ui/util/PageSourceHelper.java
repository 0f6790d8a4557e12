/*
 * Converts the results of picking or capturing media into Messages for a callback. createPhotoFile
 * records the camera's target in a static field that onActivityResult later reads and clears, so
 * it must run before the camera starts, and each capture yields one result. Each result becomes an
 * ImageProcessor BitmapInfo or VideoInfo. post wraps it with a kind and hands it to the callback
 * at once, on the caller's thread. A result that is not OK, has an unknown request code or has no
 * usable data produces no message.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the results of the camera, the gallery, the video picker and the place picker (started by
 * BinderFragment with the request codes 3, 2, 7, 5 and 10) into the message
 * BinderFragment.dispatchMessage reads: what 1012, a non-null data bundle, arg1 the kind of obj
 * (1 captured photo, 2 list of photos, 4 picked video, 8 location).
 */
public class PageSourceHelper {
    private static final String TAG = "PageSourceHelper";

    public static final int MSG_PAGE_SOURCE = 1012;
    /**
     * Powers of two, so each kind is a distinct bit.
     */
    public static final int KIND_CAPTURED_PHOTO = 1;
    public static final int KIND_PICKED_PHOTOS = 2;
    public static final int KIND_PICKED_VIDEO = 4;
    public static final int KIND_LOCATION = 8;

    /**
     * These must equal the codes the starting screen passed when it asked for the result; any
     * other code falls to default, and the result is dropped.
     */
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final int REQUEST_PICK_PHOTOS = 7;
    private static final int REQUEST_PICK_VIDEO = 5;
    private static final int REQUEST_LOCATION = 10;

    /** The file the camera was last asked to write to. */
    private static String sLastPhotoPath;

    public interface PageSourceCallback {
        void onPostExecute(Message msg);
    }

    /** A new, empty-named JPEG file for the camera; null when no folder can be made. */
    public static File createPhotoFile() {
        Context context = ApplicationDelegate.getContext();
        File dir = null;
        if (context != null) {
            // The app's external folder is tried first. It is null when shared storage is
            // unavailable, and then a folder in the internal cache is used.
            dir = context.getExternalFilesDir("photos");
            if (dir == null) {
                dir = new File(context.getCacheDir(), "photos");
            }
        }
        // A folder that already exists is used as it is; otherwise mkdirs must succeed.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            Log.w(TAG, "createPhotoFile: no folder");
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Overwrites any earlier path, so a camera result picks up only the file created last.
        sLastPhotoPath = file.getAbsolutePath();
        return file;
    }

    /** fragment: the fragment that is the callback (BinderFragment), or a callback (ShareFileHelper's). */
    public static void onActivityResult(Context context, Object fragment, int requestCode,
                                        int resultCode, Intent data) {
        // Cancelled results, and hosts that don't implement PageSourceCallback, are ignored
        // without a message; sLastPhotoPath then stays set.
        if (resultCode != Activity.RESULT_OK || !(fragment instanceof PageSourceCallback)) {
            return;
        }
        PageSourceCallback callback = (PageSourceCallback) fragment;
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO: {
                // With no recorded path, as after a second result for one capture or after the
                // process lost its static state, there is nothing to report.
                if (sLastPhotoPath == null) {
                    return;
                }
                ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                info.path = sLastPhotoPath;
                info.originalPath = sLastPhotoPath;
                info.uri = Uri.fromFile(new File(sLastPhotoPath));
                // Cleared so that a second camera result cannot report the same file again.
                sLastPhotoPath = null;
                post(callback, KIND_CAPTURED_PHOTO, info);
                break;
            }
            case REQUEST_PICK_PHOTO:
            // Single and multiple picks are handled alike, because urisOf reads both ClipData and
            // getData.
            case REQUEST_PICK_PHOTOS: {
                List<Uri> uris = urisOf(data);
                if (uris.isEmpty()) {
                    return;
                }
                List<ImageProcessor.BitmapInfo> pics = new ArrayList<>();
                for (Uri uri : uris) {
                    ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                    info.uri = uri;
                    // Only file uris get a local path; a content uri leaves path and originalPath
                    // null, and only the uri is set.
                    if ("file".equals(uri.getScheme())) {
                        info.path = uri.getPath();
                        info.originalPath = info.path;
                    }
                    pics.add(info);
                }
                post(callback, KIND_PICKED_PHOTOS, pics);
                break;
            }
            case REQUEST_PICK_VIDEO: {
                List<Uri> uris = urisOf(data);
                if (uris.isEmpty()) {
                    return;
                }
                ImageProcessor.VideoInfo info = new ImageProcessor.VideoInfo();
                // Only the first uri is used, even when several were picked.
                Uri uri = uris.get(0);
                // Exactly one of path and uri is set.
                if ("file".equals(uri.getScheme())) {
                    info.path = uri.getPath();
                } else {
                    info.uri = uri;
                }
                post(callback, KIND_PICKED_VIDEO, info);
                break;
            }
            case REQUEST_LOCATION: {
                // The place picker's "place": its picture (the map's snapshot) becomes the location
                // page, its name, address and position the page's "geo_location" tag.
                MXPlace place = data == null ? null : (MXPlace) data.getSerializableExtra("place");
                if (place == null || place.getOriginalPath() == null) {
                    return;
                }
                ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                info.path = place.getOriginalPath();
                info.originalPath = place.getOriginalPath();
                info.thumbnailPath = place.getThumbnailPath();
                // Only the bounds are read, so the snapshot's width and height are filled without
                // loading its pixels; a file that can't be read leaves them at -1.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(info.path, bounds);
                info.outWidth = bounds.outWidth;
                info.outHeight = bounds.outHeight;
                try {
                    // Example tag: {"title":"Cafe","address":"Main St
                    // 1","location":{"lat":1.5,"lng":2.5}}. Putting a null value removes the key,
                    // so a missing title or address is simply absent. A value JSONObject rejects
                    // throws, and the page is then posted without tags.
                    JSONObject geo = new JSONObject().put("title", place.getTitle())
                            .put("address", place.getAddress())
                            .put("location", new JSONObject().put("lat", place.getLatitude())
                                    .put("lng", place.getLongitude()));
                    info.tags = new HashMap<>();
                    info.tags.put("geo_location", geo.toString());
                } catch (JSONException e) {
                    Log.w(TAG, "geo_location: {}", e);
                }
                post(callback, KIND_LOCATION, info);
                break;
            }
            default:
                break;
        }
    }

    private static List<Uri> urisOf(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        // A multiple pick returns its items in ClipData. getData is read only when the clip gave
        // nothing, so a picker that fills both does not add the same uri twice.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private static void post(PageSourceCallback callback, int kind, Object obj) {
        // Taken from the Message pool; nothing here recycles it, and the callback is called
        // directly rather than through a Handler.
        Message msg = Message.obtain();
        msg.what = MSG_PAGE_SOURCE;
        msg.arg1 = kind;
        msg.obj = obj;
        msg.setData(new Bundle());
        callback.onPostExecute(msg);
    }
}
