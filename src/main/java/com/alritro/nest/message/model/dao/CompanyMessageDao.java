/*
 * Stores cloud messages the way ApplicationMessageDao stores application messages: it opens
 * meap_cms_message_box.db in UcManager's message directory, creates the CompanyMessage table, and
 * offers lookup by messageId, per-type paging, keyword search, save, read updates, unread counts
 * overall or per cmsTypeId, and delete. One lazily created instance owns the DbUtils handle until
 * close clears both, after which getInstance builds a new one. Failures are printed and turned
 * into null, an empty list, false or 0.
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
import com.alritro.nest.message.model.CompanyMessage;

import java.util.ArrayList;
import java.util.List;

public class CompanyMessageDao {

    /**
     * 库名称
     */
    public static final String DBNAME = "meap_cms_message_box.db";

    /**
     * 实例
     */
    private static CompanyMessageDao instance = null;

    /**
     * 数据库工具
     */
    private DbUtils dbUtils;

    /**
     * Errors from table creation or from the SQL run after it are printed and swallowed, so they
     * do not stop construction; later queries surface the problem.
     */
    private CompanyMessageDao(Context context) {

        if (dbUtils == null) {
            //由UCM统一管理数据库文件的路径
            String dbPath = UcManager.getInstance(context)
                    .getMessageDatabasePath();
            dbUtils = DbUtils.create(context, dbPath, DBNAME);
            dbUtils.configDebug(true);
            dbUtils.configAllowTransaction(true);
            try {
                //创建表
                SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(dbUtils, CompanyMessage.class);
                dbUtils.execNonQuery(sqlInfo);
                String objString = TableUtils.getExecAfterTableCreated(CompanyMessage.class);
                // 执行建表后的附加sql
                if (!TextUtils.isEmpty(objString)) {
                    dbUtils.execNonQuery(objString);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取实例
     */
    public static CompanyMessageDao getInstance(Context context) {
        // The Context matters only for the call that creates the instance.
        if (CompanyMessageDao.instance == null) {
            synchronized (CompanyMessageDao.class) {
                if (CompanyMessageDao.instance == null) {
                    CompanyMessageDao.instance = new CompanyMessageDao(context);
                }
            }
        }
        return CompanyMessageDao.instance;
    }

    /**
     * 通过MessageId, 返回云消息
     */
    public CompanyMessage findMessageById(String id) {

        CompanyMessage message = null;
        try {
            message = dbUtils.findFirst(
                    Selector.from(CompanyMessage.class).where("messageId", "=", id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 根据消息类型ID加载前 pageNo * 10 条云消息
     *
     * @param cmsTypeId 消息类型 id
     */
    public List<CompanyMessage> findAllMessageByType(String cmsTypeId, int pageNo) {

        List<CompanyMessage> messages = null;

        try {

            // Filters by cmsTypeId with the newest cmsCreateTime first and always starts at offset
            // 0, so pageNo 2 returns up to the first 20 messages of that type and repeats page 1;
            // any Exception yields null.
            messages = dbUtils.findAll(Selector.from(CompanyMessage.class)
                    .where("cmsTypeId", "=", cmsTypeId)
                    .orderBy("cmsCreateTime", true).limit(pageNo * 10).offset(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 按关键字检索结果
     */
    public List<CompanyMessage> findAllMessageSearchByKeyword(
            String keyword) {

        List<CompanyMessage> messages = new ArrayList<CompanyMessage>();
        try {

            // like receives the keyword as given, so the caller supplies % wildcards; a match in
            // title or summary is enough. A failure returns the empty list made above.
            messages = dbUtils.findAll(
                    Selector.from(CompanyMessage.class)
                            .where("cmsTitle", "like", keyword)
                            .or("cmsSummary", "like", keyword)
                            .orderBy("cmsCreateTime", true));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 保存消息
     */
    public void saveOrUpdate(CompanyMessage meapMessageBoxModel) {
        try {
            dbUtils.saveOrUpdate(meapMessageBoxModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新云消息
     */
    public void updateRead(CompanyMessage companyMessage) {

        try {
            // Updates only the isRead column of the row whose primary key equals the object's
            // messageId; other changed fields on the object are not written.
            dbUtils.update(companyMessage, "isRead");

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 返回指定类型消息的未读消息数量
     *
     * @param cmsTypeId 消息类型 id
     */
    public int findUnReadCountByType(String cmsTypeId) {

        List<CompanyMessage> messages = null;
        try {
            //根据cmsTypeId，isRead消息是否已读查询未读信息
            messages = dbUtils.findAll(Selector.from(CompanyMessage.class)
                    .where("cmsTypeId", "=", cmsTypeId).and("isRead", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages != null ? messages.size() : 0;
    }

    /**
     * 返回全部未读消息数量
     */
    public int findUnReadCount() {

        List<CompanyMessage> messages = null;
        try {
            //根据isRead消息是否已读查询未读信息
            messages = dbUtils.findAll(Selector.from(CompanyMessage.class)
                    .where("isRead", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages != null ? messages.size() : 0;
    }

    /**
     * 删除云消息
     */
    public boolean delete(CompanyMessage companyMessage) {

        try {
            // Returns true only when no DbException is raised.
            dbUtils.delete(companyMessage);

            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // References kept from before hold a null dbUtils afterwards and must not be used again;
        // getInstance reopens the database.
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

}
