package com.alritro.nest.message.model.dao;

import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.MessageContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息的详细内容数据库操作类，单例
 */
public class MessageContentDao {

	/**
	 * Created once by getInstance and cleared by close, so the next getInstance call opens the
	 * database again.
	 */
	private static MessageContentDao instance = null;

	private DbUtils dbUtils;

	public static final String DBNAME = "message.db";
	public static final int VERSION = 2;

	private MessageContentDao(Context context) {
		if(dbUtils == null){
			String dbPath = UcManager.getInstance(context).getMessageDatabasePath();
			// MessageItemDao opens the same file name and version as literals, so change both
			// together. On a version change only the MessageContentBean table is passed to
			// SingleDB.updateDb.
			dbUtils = DbUtils.create(context, dbPath, DBNAME, VERSION,new DbUtils.DbUpgradeListener() {

				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					SingleDB.updateDb(db, MessageContentBean.class);
				}
			});
			dbUtils.configDebug(true);
			dbUtils.configAllowTransaction(true);
		}
	}

	/**
	 * The Context from the first call is used. Later calls return the existing instance and ignore
	 * their argument until close runs.
	 */
	public static MessageContentDao getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageContentDao.class) {
				if (instance == null) {
					instance = new MessageContentDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// After close, any reference still held to the old object has a null dbUtils, so it must
		// not be used again.
		if (instance != null) {
			if (dbUtils != null) {
				dbUtils.close(DBNAME);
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
	 * 根据id查找messageContent
	 * 
	 * @param id
	 * @return
	 */
	public MessageContentBean findMessageById(String id) {
		// Returns null both when no row matches and when the query throws.
		MessageContentBean messageContent = null;
		try {
			messageContent = dbUtils.findFirst(Selector.from(MessageContentBean.class)
					.where("messageId", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return messageContent;
	}

	/**
	 * 查找所有的信息
	 * 
	 * @return
	 */
	public List<MessageContentBean> findAllMessage() {

		List<MessageContentBean> messageContentList = null;
		try {
			// Sorted by createTime descending, newest first. Returns null when the query throws.
			messageContentList = dbUtils.findAll(Selector.from(MessageContentBean.class)
					.orderBy("createTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return messageContentList;
	}
	
	/**
	 * 按分页，查找所有的信息
	 * 
	 * @param  page 显示第几页数据
	 * @return
	 */
	public List<MessageContentBean> findAllMessage(int page) {
		List<MessageContentBean> messageContentList = null;
		try {
		    // Page counts from 1 and results are cumulative. Page 3 returns the newest 30 rows
		    // from offset 0, and page 0 returns none.
		    messageContentList = dbUtils.findAll(Selector.from(MessageContentBean.class).
		    		orderBy("createTime", true).limit(10 * page).offset(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageContentList;
	}
	
	/**
     * 按分页，查找所有的信息
     * @param topic
     * @param  module
     * @param  page 显示第几页数据
     * @return
     */
    public List<MessageContentBean> findAllMessageByTopicAndModule(String topic, String module, int page) {
        List<MessageContentBean> messageContentList = new ArrayList<MessageContentBean>();
        try {
            // Page counts from 1 with 10 rows each, so page 2 skips 10 and returns rows 11 to 20.
            // The empty list is kept only if the query throws; otherwise findAll's result is
            // returned as it is.
            messageContentList = dbUtils.findAll(Selector.from(MessageContentBean.class).
                    where("topic", "=", topic).and("module", "=", module).
                    orderBy("createTime", true).limit(10).offset((page - 1) * 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageContentList;
    }

	/**
	 * 根据一些关键字搜索相关的消息
	 * 
	 * @param keyWord
	 * @return
	 */
	public List<MessageContentBean> findAllMessageSearchByKeyword(String keyWord) {
		List<MessageContentBean> messageContentList = new ArrayList<MessageContentBean>();
		try {
			// keyWord goes to LIKE unchanged, so the caller must add % wildcards for a substring
			// match. This method never returns null.
			List<MessageContentBean> messageContentList2 = dbUtils
					.findAll(Selector.from(MessageContentBean.class).where("title", "like", keyWord)
							.or("summary", "like", keyWord).orderBy("createTime", true));
			if (messageContentList2 != null) {
				messageContentList = messageContentList2;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return messageContentList;
	}

	/**
	 * 根据messageContent的id删除其中一条messageContent
	 * 
	 * @param messageContent
	 * @return
	 */
	public boolean delete(MessageContentBean messageContent) {
		try {
			// Returns true even when no row matched, and false only on DbException.
			dbUtils.delete(MessageContentBean.class,
					WhereBuilder.b("messageId", "=", messageContent.getId()));
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
     * 根据message的topic和module删除messageContent
     * 
     * @param topic
     * @param module
     * @return
     */
    public boolean delete(String topic, String module) {
        try {
            dbUtils.delete(MessageContentBean.class,
                    WhereBuilder.b("topic", "=", topic).and("module", "=", module));
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * 保存或者更新messageContent
	 * 
	 * @param messageContent
	 */
	public void saveOrUpdate(MessageContentBean messageContent) {
		try {
			// Failures are only printed, so the caller gets no signal.
			dbUtils.saveOrUpdate(messageContent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 某模块的全部消息(不分主题), 新的在前
	 */
	public List<MessageContentBean> findAllMessageByModule(String module) {
		List<MessageContentBean> messageContentList = new ArrayList<MessageContentBean>();
		try {
			List<MessageContentBean> list = dbUtils.findAll(Selector.from(MessageContentBean.class)
					.where("module", "=", module).orderBy("createTime", true));
			if (list != null) {
				messageContentList = list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return messageContentList;
	}

	/**
	 * 某主题与模块的全部消息, 新的在前
	 */
	public List<MessageContentBean> findAllMessageByTopicAndModule(String topic, String module) {
		List<MessageContentBean> messageContentList = new ArrayList<MessageContentBean>();
		try {
			List<MessageContentBean> list = dbUtils.findAll(Selector.from(MessageContentBean.class)
					.where("topic", "=", topic).and("module", "=", module).orderBy("createTime", true));
			if (list != null) {
				messageContentList = list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return messageContentList;
	}

	/**
	 * 未读消息总数
	 */
	public long getUnreadCount() {
		return count(new SqlInfo("select count(*) as n from RMADMessageContentModel where isRead = 0"));
	}

	/**
	 * 某主题与模块的未读消息数
	 */
	public long getUnreadCount(String topic, String module) {
		return count(new SqlInfo("select count(*) as n from RMADMessageContentModel where isRead = 0 and topic = ? and module = ?",
				topic, module));
	}

	private long count(SqlInfo sqlInfo) {
		try {
			dbUtils.createTableIfNotExist(MessageContentBean.class);
			DbModel model = dbUtils.findDbModelFirst(sqlInfo);
			return model == null ? 0 : model.getInt("n");
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 把一条消息设为已读
	 */
	public void setRead(String id) {
		try {
			dbUtils.execNonQuery(new SqlInfo("update RMADMessageContentModel set isRead = 1 where messageId = ?", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除全部应用消息(系统通知 topic "N/A" / module "sysNotice" 除外)
	 */
	public void deleteAllAppMessage() {
		try {
			dbUtils.execNonQuery(new SqlInfo("delete from RMADMessageContentModel where not (topic = ? and module = ?)",
					"N/A", "sysNotice"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
