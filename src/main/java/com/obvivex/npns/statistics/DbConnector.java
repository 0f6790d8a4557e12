/*
 * Hands out one shared connection to the statistics database and wraps insert, lookup, increment
 * and wipe of per-app counts. The first getConnection builds the helper and opens the writable
 * database into a static field. Later calls return the same DbConnector and reopen the database if
 * it was closed. Every data method works on that static database, so getConnection must have
 * opened it before getCount, which is static, or any instance method runs.
 */
package com.obvivex.npns.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvivex.npns.util.NpnsLog;

import java.util.Iterator;
import java.util.Vector;

public class DbConnector
{
    private static final String TAG = "DbConnector";

    /**
     * Holds at most one connector: only its first element is ever read, and a new one is added
     * only while it is empty.
     */
    private static Vector<DbConnector> connects = new Vector<DbConnector>();
    private static SQLiteDatabase db;

    private DatabaseHelper mDatabaseHelper;

    private DbConnector(Context context)
    {
        try
        {
            mDatabaseHelper = new DatabaseHelper(context);
            // The database goes into the static field shared by all methods, including the static
            // getCount.
            db = mDatabaseHelper.getWritableDatabase();
            NpnsLog.trace(TAG, "PN statistics | db init");
        } catch (Exception e)
        {
            NpnsLog.error(TAG, "PN statistics | creat database: error");
        }

    }

    public synchronized static DbConnector getConnection(Context context)
    {
        DbConnector connect = null;
        
        Iterator<DbConnector> it = connects.iterator();
        if (it.hasNext())
        {
            connect = it.next();
            // The database is reopened through the stored helper after close() or after an earlier
            // open failure.
            if (db == null || !db.isOpen())
            {
                try
                {
                    db = connect.mDatabaseHelper.getWritableDatabase();
                } catch (Exception e)
                {
                    NpnsLog.error(TAG, "PN statistics | getWritableDatabase error");
                }
            }
        } else
        {
            connect = new DbConnector(context);
            connects.add(connect);
        }
        
        return connect;
    }

    /**
     * Closing the helper closes the shared database; the next getConnection reopens it.
     */
    public synchronized void close()
    {
        if (mDatabaseHelper != null)
        {
            mDatabaseHelper.close();
        }
    }


    public synchronized long insertCount(String appId, int count)
    {
    	ContentValues cv = new ContentValues();   	
        cv.put(DatabaseHelper.KEY_APP_ID, appId);
        cv.put(DatabaseHelper.KEY_COUNT, count);
        
        return db.insert(DatabaseHelper.tableName, null, cv);
    }
    
    public static synchronized int getCount(String appId)
    {
    	// Returns -1 when no row matches, otherwise the stored count plus one (3 stored gives 4),
    	// the same value update would write.
    	int count = -1;
    	Cursor cursor = db.query(
    			DatabaseHelper.tableName, new String[] { DatabaseHelper.KEY_APP_ID, DatabaseHelper.KEY_COUNT },
    			DatabaseHelper.KEY_APP_ID + " = ?", new String[] { appId }, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				count =	cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_COUNT)) + 1;
				break;
			}
			
			cursor.close();
		}
		
		NpnsLog.trace(TAG, "PN statistics |  getCount get count : " + count);
		return count;
    }
    
    /**
     * The caller owns the returned cursor and must close it.
     */
    public synchronized Cursor queryAll()
    {
		String[] columns = new String[] { DatabaseHelper.KEY_APP_ID, DatabaseHelper.KEY_COUNT };

		Cursor cursor = db.query(DatabaseHelper.tableName, columns, null, null, null, null, null);
		return cursor;
    }
    
    /**
     * Reads the count, adds one and writes it back (3 becomes 4). With no matching row the count
     * stays -1 and the update matches nothing, so the table is unchanged.
     */
    public synchronized void update(String appId)
    {
    	int count = -1;
    	ContentValues cv = new ContentValues();
    	
        Cursor cursor = db.query(
        		DatabaseHelper.tableName, new String[] { DatabaseHelper.KEY_APP_ID, DatabaseHelper.KEY_COUNT },
        		DatabaseHelper.KEY_APP_ID + " = ?", new String[] { appId }, null, null, null);
        
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				count =	cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_COUNT)) + 1;
				break;
			}
			
			cursor.close();
		}
		
		NpnsLog.trace(TAG, "PN statistics |  update get count : " + count);

        cv.put(DatabaseHelper.KEY_APP_ID, appId);
        cv.put(DatabaseHelper.KEY_COUNT, count);
		
		db.update(DatabaseHelper.tableName, cv, DatabaseHelper.KEY_APP_ID + "=?",
				new String[] { appId });
    }
    
    /**
     * Drops and recreates the table through onUpgrade, which empties every row; the version
     * arguments are not read there.
     */
    public synchronized void deleteAll()
    {
    	if(mDatabaseHelper != null)
    	{
    		mDatabaseHelper.onUpgrade(db, 0, 0);
    	}
    }
}
