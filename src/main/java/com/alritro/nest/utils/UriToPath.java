/*
 * Resolves a picked file's Uri to a local path. File Uris and Uris with no scheme are read
 * directly; other Uris go through a content resolver query of the _data column.
 */
package com.alritro.nest.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由选择文件返回的 Uri 取本地文件路径
 */
public class UriToPath {

    /** file:// 取其路径, content:// 查询其 _data 列, 取不到时返回 null */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // The query can give a null cursor or no rows, or throw for providers without a _data
            // column; each of these ends in null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return of a found path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
