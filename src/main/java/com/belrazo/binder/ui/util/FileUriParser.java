/*
 * Turns files into shareable uris, and content uris into names and local copies.
 * uriToCacheFilepath uses getFileNameFromContentUri to name the copy, then cuts that name down to
 * its last path part so the copy always lands directly in the cache folder. A file uri skips the
 * copy and gives its own path. A failing query or copy comes back as null rather than as an
 * exception.
 */
package com.belrazo.binder.ui.util;

import org.apache.commons.io.FileUtils;
import java.io.InputStream;
import java.io.IOException;
import java.io.File;
import android.content.Context;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

/**
 * The file name a content uri shows (its display name), or null.
 */
public class FileUriParser {

    /**
     * The uri through which another app reads the file: the app's FileProvider ("<package>.fileprovider").
     */
    public static Uri fileToUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String getFileNameFromContentUri(Uri uri, ContentResolver resolver) {
        Cursor cursor = null;
        try {
            // Only the display name column is asked for, so column 0 is that name, and the first
            // row is the one taken.
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies what the uri holds into the app's cache; the copy's path, or null.
     */
    public static String uriToCacheFilepath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = getFileNameFromContentUri(uri, context.getContentResolver());
        if (name != null) {
            // getName keeps what follows the last slash, so "a/b/photo.jpg" gives "photo.jpg". An
            // empty name, "." or ".." falls back to the timestamped "shared" name.
            name = new File(name).getName();
            if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                name = null;
            }
        }
        // A file of the same name already in the cache is overwritten by the copy.
        File out = new File(context.getCacheDir(), name != null ? name : "shared" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Some providers give a null stream; that counts as a failed copy.
            if (in == null) {
                return null;
            }
            FileUtils.copyInputStreamToFile(in, out);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
