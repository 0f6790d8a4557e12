/*
 * Opens the SQLite database meap_app_message_box.db in the directory UcManager reports for
 * messages, creates the ApplicationMessage table, and serves lookups, newest-first lists, keyword
 * search, save, delete, read marking and unread counts. One lazily built instance holds the
 * DbUtils handle; close releases the handle and clears the instance, so the next getInstance opens
 * the database again. Methods catch the database exception, print it, and fall back to null, an
 * empty list, false or 0 instead of throwing.
 */
package com.alritro.nest.message.model.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.nest.message.model.ApplicationMessage;

import java.util.ArrayList;
import java.util.List;

public class ApplicationMessageDao {

    /**
     * 数据库名称
     */
    public static final String DBNAME = "meap_app_message_box.db";

    private static volatile ApplicationMessageDao instance = null;

    private DbUtils dbUtils;

    /**
     * Issues the entity's create-table SQL and then any extra SQL the entity declares to run after
     * table creation; a failure in either step is printed and swallowed, so the instance is still
     * built and errors show up later in queries.
     */
    private ApplicationMessageDao(Context context) {
        if (dbUtils == null) {
            //由UCM统一管理数据库文件的路径
            String dbPath = UcManager.getInstance(context).getMessageDatabasePath();
            dbUtils = DbUtils.create(context, dbPath, DBNAME);
            dbUtils.configDebug(true);
            dbUtils.configAllowTransaction(true);
            try {
                // 创建表
                SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(dbUtils, ApplicationMessage.class);
                dbUtils.execNonQuery(sqlInfo);
                String objString = TableUtils.getExecAfterTableCreated(ApplicationMessage.class);
                if (!TextUtils.isEmpty(objString)) {
                    dbUtils.execNonQuery(objString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Double-checked locking on the volatile field builds at most one instance between closes; the
     * Context is used only by the call that constructs it.
     */
    public static ApplicationMessageDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ApplicationMessageDao.class) {
                if (instance == null) {
                    instance = new ApplicationMessageDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // An object still held by a caller keeps a null dbUtils afterwards, and methods catching
        // only DbException would then throw NullPointerException, so callers must fetch a new
        // instance through getInstance.
        if (instance != null) {
            if (dbUtils != null) {
                dbUtils.close(DBNAME);
                dbUtils = null;
            }
            instance = null;
        }
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * 通过MessageId, 返回Meap消息
     */
    public ApplicationMessage findMessageById(String id) {

        ApplicationMessage message = null;
        try {
            message = dbUtils.findFirst(
                    Selector.from(ApplicationMessage.class).where("messageId", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 加载所有消息
     */
    public List<ApplicationMessage> findAllMessage() {
        List<ApplicationMessage> messages = null;

        try {

            messages = dbUtils.findAll(
                    Selector.from(ApplicationMessage.class).orderBy("receiveTime", true));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 加载前 pageNo * 10 条消息
     */
    public List<ApplicationMessage> findAllMessage(int pageNo) {
        List<ApplicationMessage> messages = null;

        try {

            // Always reads from offset 0 with a growing limit, so each page reloads the ones
            // before it: pageNo 3 yields up to the 30 newest messages. This query catches any
            // Exception.
            messages = dbUtils.findAll(Selector.from(ApplicationMessage.class)
                    .orderBy("receiveTime", true).limit(pageNo * 10).offset(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 按关键字检索结果
     */
    public List<ApplicationMessage> findAllMessageSearchByKeyword(
            String keyword) {

        List<ApplicationMessage> messages = new ArrayList<ApplicationMessage>();
        try {

            // The keyword reaches like unchanged, so callers add % wildcards themselves; without
            // them only a title or content equal to the keyword matches, ignoring ASCII case. A
            // failure returns the empty list made above.
            messages = dbUtils.findAll(
                    Selector.from(ApplicationMessage.class)
                            .where("msgTitle", "like", keyword)
                            .or("msgContent", "like", keyword)
                            .orderBy("receiveTime", true));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 删除Meap消息
     */
    public boolean delete(ApplicationMessage meapMessageBoxModel) {

        try {
            dbUtils.delete(meapMessageBoxModel);

            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存消息
     */
    public void saveOrUpdate(ApplicationMessage meapMessageBoxModel) {
        try {
            dbUtils.saveOrUpdate(meapMessageBoxModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新已读状态
     */
    public void updateReaded(ApplicationMessage meapMessageBoxModel) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Uses the literal table name NSMeapMessageBoxModel rather than the entity mapping, so
            // that name has to stay in step with ApplicationMessage's table; messageId is bound as
            // a parameter.
            sqlBuffer
                    .append("update NSMeapMessageBoxModel set isRead = 1 where messageId = ?");
            dbUtils.execNonQuery(new SqlInfo(sqlBuffer.toString(), meapMessageBoxModel.getMessageId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回未读消息数量
     */
    public int findUnReadCount() {
        List<ApplicationMessage> messages = null;
        try {
            // Loads every unread row only to count it: 4 rows with isRead 0 give 4, and a failed
            // query gives 0.
            messages = dbUtils.findAll(Selector.from(ApplicationMessage.class)
                    .where("isRead", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages != null ? messages.size() : 0;
    }

}
