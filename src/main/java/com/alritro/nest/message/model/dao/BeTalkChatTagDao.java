/*
 * Gives process-wide access to the chat tag table in message.db, stored under the path UcManager
 * reports. getInstance creates one instance lazily with double-checked locking. The constructor
 * opens the database at schema version 3 and passes upgrades to SingleDB.updateDb for
 * BeTalkChatTag. The save, find and delete methods catch database errors and log them, so callers
 * never see an exception; a failed read returns null. close drops both the connection and the
 * singleton, so the next getInstance reopens the database.
 */
package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.BeTalkChatTag;

public class BeTalkChatTagDao {

    private static BeTalkChatTagDao instance = null;

    private DbUtils dbUtils;

    private BeTalkChatTagDao(Context context) {
        if (null == dbUtils) {
            String msgPath = UcManager.getInstance(context).getMessageDatabasePath();
            dbUtils = DbUtils.create(context, msgPath, "message.db",
                    3, new DbUtils.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            SingleDB.updateDb(db, BeTalkChatTag.class);
                        }
                    });
            // Debug mode makes xUtils log the SQL it runs; allowing transactions lets it wrap its
            // writes in transactions.
            dbUtils.configDebug(true);
            dbUtils.configAllowTransaction(true);
        }
    }

    public static BeTalkChatTagDao getInstance(Context ctx) {
        if (instance == null) {
            synchronized (BeTalkChatTagDao.class) {
                if (instance == null) {
                    instance = new BeTalkChatTagDao(ctx);
                }
            }
        }

        return instance;
    }

    public void close() {
        if (instance != null) {
            if (dbUtils != null) {
                dbUtils.close("message.db");
                dbUtils = null;
            }
            // Clearing the singleton forces the next getInstance call to construct a new DAO and
            // reopen message.db.
            instance = null;
        }
    }

    public void saveOrUpdate(BeTalkChatTag chatTagTime) {
        try {
            // The row is inserted, or replaced when a row with the same chatId key already exists.
            dbUtils.saveOrUpdate(chatTagTime);
        } catch (DbException e) {
            e.printStackTrace();
            NSMeapLogger.e(e.getMessage());
        }
    }

    /**
     * Returns null both when no row exists for the id and when the query fails.
     */
    public BeTalkChatTag getBeTalkChatTagById(String id) {
        BeTalkChatTag chatTagTime = null;
        try {
            chatTagTime = dbUtils.findById(BeTalkChatTag.class, id);
        } catch (DbException e) {
            e.printStackTrace();
            NSMeapLogger.e(e.getMessage());
        }
        return chatTagTime;
    }

    public void deleteById(String id) {
        try {
            // The delete filters on the chatId column; an id with no row deletes nothing.
            dbUtils.delete(BeTalkChatTag.class, WhereBuilder.b("chatId", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
            NSMeapLogger.e(e.getMessage());
        }
    }
}
