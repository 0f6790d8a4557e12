package com.alritro.rmad.mine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the phone's media store as far as the gallery pick and the camera need it (a picked image's DATA
 * column; the file scan that turns a file:// camera output into a content uri for apps targeting SDK < 30).
 */
final class Media extends ContentProvider {

    private final List<String> paths = new ArrayList<>();

    public Media() {
    }


    /** Installs an empty media store on the phone. */
    static Media install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(Media.class).create(info).get();
    }

    /** Puts the file in the store and gives its content uri, as the gallery hands it to the app. */
    Uri add(File file) {
        paths.add(file.getAbsolutePath());
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(paths.size()));
    }

    /** The file behind a content uri of the store, or the file of a file:// uri. */
    File file(Uri uri) {
        return "file".equals(uri.getScheme()) ? new File(uri.getPath())
                : new File(paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
    }

    /** A picture of the given size in the app's files, as a camera or the gallery would hold it. */
    static File picture(String name, int width, int height) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Writes a picture where the uri points, as the camera or the crop screen does with its output. */
    void write(Uri uri, int width, int height) throws Exception {
        File to = file(uri);
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(picture("out.jpg", width, height).toPath(), to.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        c.addRow(new Object[]{file(uri).getAbsolutePath()});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
