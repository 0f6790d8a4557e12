/*
 * Stores string properties as key/value rows in one SQLite table, with integer helpers that write
 * numbers as decimal text. init opens a writable database once into the static mDb, which every
 * read and write uses, so init must run before any other call. The package-level methods are
 * synchronized on the class and delegate to the private setProperty and getProperty, which run the
 * SQL. KEYSET names the keys for the password type, the password and the failure count.
 */
package com.alritro.apppassword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 属性读写器<br>
 * 注意该读写器不能多进程操作<br>
 */
public final class PropertyDbManager {

    private interface PropertyColumns {
        String KEY = "key";
        String VALUE = "value";
    }

    public interface KEYSET {
        String APP_PASSWORD_FAILURE_COUNT = "app_password_failure_count";
        String APP_PASSWORD_TYPE = "app_password_type";
        String APP_PASSWORD = "app_password";
    }

    private PropertyDbManager() {
    }

    private static final String DATABASE_NAME = "properties.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "properties";

    /**
     * Null until init runs; shared by every read and write.
     */
    private static SQLiteDatabase mDb;

    public static synchronized void init(@NonNull Context context) {
        // Later calls keep the first database, and the helper is built from the application
        // context rather than the caller's.
        if (mDb == null)
            mDb = getDb(new DbHelper(context.getApplicationContext()));
    }

    static synchronized void setIntProperty(@NonNull String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * Reads the value, adds step, writes it, then reads it back. Example: a stored "3" with step 1
     * writes "4" and returns 4, and a missing key starts from 0. The whole sequence holds the
     * class lock, so other synchronized calls in this process cannot interleave.
     */
    static synchronized int increaseIntProperty(@NonNull String key, int step) {
        int value = getIntProperty(key, 0);
        setIntProperty(key, value + step);
        return getIntProperty(key, 0);
    }

    static synchronized int getIntProperty(@NonNull String key, int defaultValue) {
        int result = defaultValue;
        String value = getProperty(key);
        // Only plain digit strings parse. Null, empty, or any text with a sign or other character,
        // such as a stored negative number, returns defaultValue.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            result = Integer.valueOf(value);
        }
        return result;
    }

    static synchronized void setStringProperty(@NonNull String key, String value) {
        setProperty(key, value);
    }

    static synchronized String getStringProperty(@NonNull String key) {
        return getProperty(key);
    }

    private static final String QUERY_ARG = PropertyColumns.KEY + " = ?";

    /**
     * replace performs INSERT OR REPLACE on the primary-key column, so writing an existing key
     * overwrites its row instead of adding a second one. endTransaction in finally rolls back if
     * anything before setTransactionSuccessful throws.
     */
    private static void setProperty(@NonNull String key, String value) {
        try {
            mDb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(PropertyColumns.KEY, key);
            values.put(PropertyColumns.VALUE, value);
            mDb.replace(TABLE_NAME, null, values);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Returns null when no row has the key.
     */
    private static String getProperty(@NonNull String key) {

        String result = null;
        Cursor cursor = null;
        try {
            cursor = mDb.query(TABLE_NAME, new String[]{PropertyColumns.VALUE}, QUERY_ARG, new String[]{key}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(PropertyColumns.VALUE));
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    private static SQLiteDatabase getDb(DbHelper helper) {
        return helper.getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // key is the primary key, so each key has at most one row.
            final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + PropertyColumns.KEY + " TEXT PRIMARY KEY, "
                    + PropertyColumns.VALUE + " TEXT);";

            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * Empty because the schema is still at version 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
