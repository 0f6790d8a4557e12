/*
 * Stores MessageItem rows in message.db through one shared xUtils DbUtils handle. getInstance
 * lazily builds the single instance, whose constructor opens the database, and every data method
 * uses that handle until close() releases it and clears the singleton, so the next getInstance
 * reopens it. Rows are keyed by the string topic + module. Each data method catches and prints the
 * database exception, so a failure shows up only as a null or unchanged result.
 */
package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.MessageItem;

import java.util.List;

public class MessageItemDao {

	/**
	 * Shared instance; reset to null by close().
	 */
	private static MessageItemDao instance = null;

	private DbUtils dbUtils;

	private MessageItemDao(Context context) {
		if(dbUtils == null){
			String dbPath = UcManager.getInstance(context).getMessageDatabasePath();
			// Schema version 2; when an older file is opened, the upgrade listener passes the
			// MessageItem table to SingleDB.updateDb.
			dbUtils = DbUtils.create(context, dbPath, "message.db", 2, new DbUtils.DbUpgradeListener() {

				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					SingleDB.updateDb(db, MessageItem.class);
				}
			});
			dbUtils.configDebug(true);
			dbUtils.configAllowTransaction(true);
		}
	}

	/**
	 * Only the first call's Context is used to open the database; later calls return the existing
	 * instance whatever Context they pass.
	 */
	public static MessageItemDao getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageItemDao.class) {
				if (instance == null) {
					instance = new MessageItemDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// After this, a caller still holding the old instance has a null dbUtils, so it must call
		// getInstance again before using the DAO.
		if (instance != null) {
			if (dbUtils != null) {
				dbUtils.close("message.db");
				dbUtils = null;
			}
			instance = null;
		}
	}

	/**
	 * 获取DbUtils
	 * 
	 * @return
	 */
	public DbUtils getDbUtils() {
		return dbUtils;
	}

	/**
	 * 保存messageItem列表
	 */
	public void saveAll(List<MessageItem> messageItemList) {
		try {
			dbUtils.saveAll(messageItemList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或更新一条messageItem
	 * 
	 * @param item
	 */
	public void saveOrUpdate(MessageItem item) {
		try {
			dbUtils.saveOrUpdate(item);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除item
	 */
	public void delete(MessageItem item) {
		try {
			// Matches the messageId column against item.getId(), so the item needs its id set; its
			// other fields play no part.
			dbUtils.delete(MessageItem.class, WhereBuilder.b("messageId", "=", item.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找所有的messageItem，按置顶时间和创建时间排序
	 * 
	 * @return
	 */
	public List<MessageItem> getMessageItemList() {
		List<MessageItem> messageItemList = null;
		try {
		    // Sorts by setTopTime, then by createTime among equal top times, passing true for both
		    // columns; returns null, not an empty list, if the query throws.
		    messageItemList = dbUtils.findAll(Selector.from(MessageItem.class).
		    		orderBy(new String[]{"setTopTime","createTime"}, new boolean[]{true, true}));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageItemList;
	}
	
	/**
     * 根据module和topic查找messgeItem，id为topic + module
     * @param module
     * @param topic
     * @return
     */
    public MessageItem getMessageItemById(String module, String topic) {
        MessageItem messageItem = null;
        try {
            // The key is topic followed by module with no separator, e.g. topic "N/A" and module
            // "sysNotice" give "N/AsysNotice"; note the parameters arrive here as (module, topic).
            messageItem = dbUtils.findById(MessageItem.class, topic + module);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messageItem;
    }

	/**
     * 将指定topic和module的消息设置为已读
     */
	public void setReaded(String topic, String module) {
		try {
			dbUtils.execNonQuery(new SqlInfo(
					"update RMADMessageModuleModel set notReadCount = 0 where messageId = ?",
					topic + module));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新指定topic和module的未读数
	 */
	public void updateUnreadCount(int count, String topic, String module) {
		try {
			dbUtils.execNonQuery(new SqlInfo(
					"update RMADMessageModuleModel set notReadCount = ? where messageId = ?",
					count, topic + module));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除全部应用消息项(系统通知 topic "N/A" / module "sysNotice" 与聊天会话除外)
	 */
	public void deleteAllAppMessageItem() {
		try {
			// The exclusion needs both columns to match together, so a type 1 row with topic "N/A"
			// but another module is still deleted.
			dbUtils.execNonQuery(new SqlInfo(
					"delete from RMADMessageModuleModel where type = 1 and not (topic = ? and module = ?)",
					"N/A", "sysNotice"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
