/*
 * Gives process-wide access to the group bulletin table in message.db, stored under the path
 * UcManager reports. The volatile singleton is built lazily with double-checked locking. The
 * constructor opens the database at schema version 3 and passes upgrades to SingleDB.updateDb for
 * GroupBulletin. Each data method catches database errors and logs them instead of throwing; a
 * failed read returns null. close tears down the connection and the singleton so a later
 * getInstance reopens the database.
 */
package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.GroupBulletin;

public class GroupBulletinDao {

    private static volatile GroupBulletinDao instance = null;

    private DbUtils dbUtils;

    private GroupBulletinDao(Context context) {
        if (null == dbUtils) {
            String msgPath = UcManager.getInstance(context).getMessageDatabasePath();
            dbUtils = DbUtils.create(context, msgPath, "message.db",
                    3, new DbUtils.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            SingleDB.updateDb(db, GroupBulletin.class);
                        }
                    });
            dbUtils.configDebug(true);
            // Debug mode logs the SQL that xUtils runs; transactions are enabled for its writes.
            dbUtils.configAllowTransaction(true);
        }
    }

    public static GroupBulletinDao getInstance(Context ctx) {
        if (instance == null) {
            synchronized (GroupBulletinDao.class) {
                if (instance == null) {
                    instance = new GroupBulletinDao(ctx);
                }
            }
        }

        return instance;
    }

    public void close() {
        // close holds the same class lock that getInstance uses while creating the instance, so
        // closing cannot interleave with that creation.
        synchronized (GroupBulletinDao.class) {
            if (instance != null) {
                if (dbUtils != null) {
                    dbUtils.close("message.db");
                    dbUtils = null;
                }
                instance = null;
            }
        }
    }

    public void saveOrUpdate(GroupBulletin groupBulleting) {
        try {
            // Saving inserts the bulletin, or replaces the stored one that has the same key.
            dbUtils.saveOrUpdate(groupBulleting);
        } catch (DbException e) {
            e.printStackTrace();
            NSMeapLogger.e(e.getMessage());
        }
    }

    /**
     * Returns null both when nothing is stored for the id and when the lookup fails.
     */
    public GroupBulletin getGroupBulletinById(String id) {
        GroupBulletin groupBulletin = null;
        try {
            groupBulletin = dbUtils.findById(GroupBulletin.class, id);
        } catch (DbException e) {
            e.printStackTrace();
            NSMeapLogger.e(e.getMessage());
        }
        return groupBulletin;
    }

    public void deleteById(String id) {
        try {
            // Rows are matched on the groupId column; an unknown id deletes nothing.
            dbUtils.delete(GroupBulletin.class, WhereBuilder.b("groupId", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
            NSMeapLogger.e(e.getMessage());
        }
    }
}
