/*
 * SQLite helper for a statistics database stored in a fixed folder on external storage, with one
 * table that maps an app id to a message count. The schema is at version 1. An upgrade drops and
 * recreates the table, and DbConnector.deleteAll reuses that path to wipe all data.
 */
package com.obvivex.npns.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.obvivex.npns.util.NpnsLog;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String TAG = "DatabaseHelper";

    private static final int dbVersion = 1;

    public static final String tableName = "statistics";
    public static final String dbName = "statistics.db";

    private static String getDbName()
    {
    	// Passing a full path as the database name makes SQLiteOpenHelper open the file at that
    	// absolute location, so external storage must be present and writable.
    	String dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqhpns/";
        return dbPath + dbName;
    }

    public static final String KEY_APP_ID = "_appId";
    public static final String KEY_COUNT = "msgCount";
    
    DatabaseHelper(Context context)
    {      
        super(context, getDbName(), null, dbVersion);
        NpnsLog.trace(TAG, "PN statistics | database helper init");
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // The app id is an autoincrement integer key, and the count column is declared as
            // text.
            db.execSQL("create table " + tableName + "(" + KEY_APP_ID + " integer primary key autoincrement, "
                            + KEY_COUNT + " text" + ")");
            NpnsLog.trace(TAG, "PN statistics | table:" + tableName + " created");
        } catch (Exception e)
        {
            // A failed creation is only logged, which leaves the database without the table.
            NpnsLog.error(TAG, "PN statistics | creat table:" + tableName + " error");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	db.execSQL("drop table if exists " + tableName);
    	NpnsLog.trace(TAG, "PN statistics | table:" + tableName + " dropped");
        onCreate(db);
    }

}
