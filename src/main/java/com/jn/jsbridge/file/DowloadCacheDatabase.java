/*
 * Stores one CacheFile row per downloaded url in an xUtils SQLite database under the path that
 * UcManager supplies, with transactions and debug logging enabled. The constructor opens the
 * database and makes sure the table exists. Lookups by url refresh the row's time, so entries in
 * use stay recent, and getLastModifyTime returns the rows touched within a given number of days.
 * Database errors are caught and printed, so callers get null or a silent no-op instead of an
 * exception.
 */
package com.jn.jsbridge.file;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.List;

public class DowloadCacheDatabase {

    /**
     * Raising this number triggers the upgrade listener, which only logs the old and new versions
     * and changes no schema.
     */
    private static final int dbVersion = 4;
    private static final String databaseName = "nsmeaplightcache.db";

    private DbUtils dbUtils;

    public DowloadCacheDatabase(Context context) {
        if (dbUtils == null) {
            String databasePath = UcManager.getInstance(context)
                    .getDatabasePath();
            Log.e("TAG", "-----databasePath====================" + databasePath);
            dbUtils = DbUtils.create(context, databasePath, databaseName, dbVersion, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    NSMeapLogger.e("onUpgrade....oldVersion:" + oldVersion + "newVersion:" + newVersion);
                }
            });
            dbUtils.configDebug(true);
    		/**
    		 * 事务配置
    		 */
            dbUtils.configAllowTransaction(true);
        }

        try {

            // Creating the table is skipped when it already exists, and a failure here is only
            // logged.
            dbUtils.createTableIfNotExist(CacheFile.class);
        } catch (DbException e) {
            NSMeapLogger.e(e.getMessage());
        }


    }


    public void insertOrUpdate(final CacheFile file) {

        try {
            dbUtils.saveOrUpdate(file);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public CacheFile getCacheFile(String url) {
        CacheFile cacheFile;
        try {
            // The url is passed as the row id, so each url has at most one record.
            cacheFile = dbUtils.findById(CacheFile.class, url);
            if (cacheFile != null) {
                // A hit rewrites the stored time with the current moment, so reading counts as
                // recent use for getLastModifyTime.
                cacheFile.setTime(System.currentTimeMillis());
                dbUtils.saveOrUpdate(cacheFile);
            }
        } catch (DbException e) {

            e.printStackTrace();
            cacheFile = null;
        }
        return cacheFile;
    }

    public List<CacheFile> getLastModifyTime(int day) {
        Selector selector = Selector.from(CacheFile.class);
        // Example: day 7 gives 604,800,000 ms, so the rows returned have a time newer than one
        // week ago; the list stays null if the query fails.
        double tt = Math.ceil(day * 24 * 60 * 60 * 1000d);
        selector.where("time", ">",
                System.currentTimeMillis() - tt);
        List<CacheFile> list = null;
        try {
            list = dbUtils.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void delete() {
        double tt = Math.ceil(0);
        WhereBuilder builder = WhereBuilder.b("time", ">", System.currentTimeMillis() - tt);
        try {
            dbUtils.delete(CacheFile.class, builder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
