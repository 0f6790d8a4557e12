/*
 * Keeps one process-wide DbUtils handle on "contacts.db", stored under the message database path
 * that UcManager reports, and lazily builds one UserExtensionDao on top of it. getInstance creates
 * the singleton with double-checked locking. close first detaches the singleton, then closes the
 * database and drops the DAO, so a later getInstance builds a fresh manager.
 */
package com.alritro.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;

public class ContactsDBManager {

    /**
     * volatile lets the double-checked lock in getInstance see a fully constructed manager.
     */
    private static volatile ContactsDBManager mInstance = null;

    public static final String DBNAME = "contacts.db";
    public static final int    VERSION = 1;
    private DbUtils            dbUtils;

    private UserExtensionDao   userExtensionDao;

    private ContactsDBManager(Context context) {

        String path = UcManager.getInstance(context).getMessageDatabasePath();

        // The upgrade listener only logs the two versions and changes no tables.
        dbUtils = DbUtils.create(context, path, DBNAME, VERSION, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {

                NSMeapLogger.d("Db upgrade, oldVersion= " + oldVersion + ",newVersion= " + newVersion);
            }
        });
        dbUtils.configDebug(true);
        dbUtils.configAllowTransaction(true);

    }

    public static ContactsDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ContactsDBManager.class) {
                if (mInstance == null) {
                    // The context is used only on first creation; later calls ignore their
                    // argument.
                    mInstance = new ContactsDBManager(context);
                }
            }
        }
        return mInstance;
    }

    public synchronized UserExtensionDao getUserExtensionDao() {
        if (userExtensionDao == null) {
            userExtensionDao = new UserExtensionDao(dbUtils);
        }
        return userExtensionDao;
    }

    public synchronized void close() {
        ContactsDBManager closing;
        // mInstance is cleared under the class lock before the database closes, so a concurrent
        // getInstance builds a new manager instead of getting a closing one.
        synchronized (ContactsDBManager.class) {
            closing = mInstance;
            mInstance = null;
        }
        if (closing != null) {
            closing.closeInternal();
        }
    }

    private synchronized void closeInternal() {
        if (dbUtils != null) {
            dbUtils.close(DBNAME);
            dbUtils = null;
        }
        userExtensionDao = null;
    }

}
