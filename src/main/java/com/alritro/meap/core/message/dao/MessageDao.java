/*
 * Stores PortMessage rows in the "meap_message_box.db" database through the inherited
 * NSMeapSqlBaseDao helpers. Each query method builds a SQL string and hands it to query, getCount
 * or exec. A messageType that parses as an int is written into the SQL bare; any other value is
 * single-quoted after escapeSql doubles its quotes. Rows with a null time are picked only by
 * queryTpye, and the list methods and two of the counts require a non-null time.
 */
package com.alritro.meap.core.message.dao;

import com.alritro.meap.core.NSMeapInterfaceActivity;
import com.alritro.meap.core.message.PortMessage;
import com.alritro.meap.core.util.db.NSMeapSqlBaseDao;

import java.util.List;

/**
 * 
 * 提供 Message 消息的增删改查功能. <BR>
 */
public class MessageDao extends NSMeapSqlBaseDao {

    /**
     * <有参构造函数>
     * @param context
     */
    public MessageDao(NSMeapInterfaceActivity context) {
        // Maps PortMessage to the database file at schema version 1; the other constructor uses
        // the same file and version and also passes userId to the base DAO.
        super(context.getActivity(), "meap_message_box.db", 1, PortMessage.class);

    }
    
    /**
     * <有参构造函数>
     * @param context
     * @param userId
     */
    public MessageDao(NSMeapInterfaceActivity context, String userId) {
        super(context.getActivity(), userId, "meap_message_box.db", 1, PortMessage.class);
        
    }
    
    /**
     * 
     * 查询messagetype
     * @return
     */
    public List<PortMessage> queryTpye(){
    	
    	// Selects the complement of the list methods: rows that have a type but no time.
    	String sql = "SELECT * FROM PortMessage WHERE messageType is not null and time is null";
    	return query(PortMessage.class, sql);
    }
    
    
    /**
     * 
     * 查询数据库中最后一条数据，并根据时间降序排列，获取第一个元素
     * @return PortMessage
     */
    public PortMessage queryMessageLast() {
        // When the table is empty, an empty PortMessage is returned rather than null, unlike
        // queryMessageLastByGroup.
        PortMessage portMessage = new PortMessage();
        String sql = "SELECT * FROM PortMessage ORDER BY time DESC";
        List<PortMessage> messageList = query(PortMessage.class, sql);
        if (messageList != null && messageList.size() > 0) {
            portMessage = messageList.get(0);
        }
        return portMessage;
    }
    
    
    /**
     * 判断是否为整型数字
     * @param str
     * @return
     */
    private boolean isInteger(String str) {
        // Integer.valueOf throws for null, "", "12a" or out-of-range text such as "3000000000", so
        // all of these give false; "-5" gives true.
        boolean isInteger = true;
        try {
            Integer.valueOf(str);
        } catch(Exception e) {
            isInteger = false;
        }
        
        return isInteger;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     * @param value
     * @return
     */
    private String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil so the quote stays inside the literal; null is
        // returned as null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * 
     * 指定messageType查询数据库中最后一条数据，并根据时间降序排列，获取第一个元素
     * @return PortMessage
     * 
     */
    public PortMessage queryMessageLastByGroup(String messageType) {
        String sql;
        // For example, "7" yields messageType = 7, while "news" yields messageType = 'news'.
        if(isInteger(messageType)) {
            sql = "SELECT * FROM PortMessage WHERE messageType = " + messageType + " ORDER BY time DESC";
        } else {
            sql = "SELECT * FROM PortMessage WHERE messageType = '" + escapeSql(messageType) + "' ORDER BY time DESC";
        }
        List<PortMessage> messageList = query(PortMessage.class, sql);
        if (messageList != null && messageList.size() > 0) {
            return messageList.get(0);
        }
        // Returns null when no row matches the type.
        return null;
        
    }
    
    /**
     * 
     * 获取数据库中消息未读条数
     * @return int
     * 
     */
    public int getCountOfMessageUnread() {
        // Counts unread rows (status 0) that have both a time and a type, leaving out one fixed
        // type literal.
        String sql = "SELECT count(*) FROM PortMessage WHERE status = 0 and time is not null and messageType is not null and messageType <> 'abcd'";
        return getCount(sql, null);
    }
    
    
    /**
     * 获取数据库中消息未读条数
     * @return int
     */
    public int getCountOfAllMessageUnread() {
    	// Counts unread rows with a time, whatever their type.
    	String sql = "SELECT count(*) FROM PortMessage WHERE status = 0 and time is not null ";
    	return getCount(sql, null);
    }
    /**
     * 
     * 获取数据库中消息未读条数
     * @return int
     * 
     */
    public int getCountOfMessageUnread(String messageType) {
        String sql = null;
        if(isInteger(messageType)) {
            // No time condition here, so rows with a null time are counted too.
            sql = "SELECT count(*) FROM PortMessage WHERE messageType = " + messageType + " AND status = 0";
        } else {
            sql = "SELECT count(*) FROM PortMessage WHERE messageType = '" + escapeSql(messageType) + "' AND status = 0";
        }
        return getCount(sql, null);
    }
    
    
    /**
     * 查询messageType对应的消息列表
     * @param messageType
     * @return
     */
    public List<PortMessage> getMessageListByType(String messageType) {
        String sql = "SELECT * FROM PortMessage WHERE ";
        if(isInteger(messageType)) {
            sql += "messageType = " + messageType;
        } else {
            sql += "messageType = '" + escapeSql(messageType) + "'";
        }
        // Ascending time order puts the oldest message first.
        sql += " and time is not null order by time asc";
        List<PortMessage> messageList = query(PortMessage.class, sql);
        return messageList;
    }
    
    /**
     * 
     * 查询messageId对应的消息
     * @param id
     * @return
     */
    public PortMessage getMessageById(String id) {
    	// The id is always quoted, even when it is numeric.
    	String sql = "select * from PortMessage where messageId = '" + escapeSql(id) + "'";
    	List<PortMessage> messageList = query(PortMessage.class, sql);
    	if(messageList != null && messageList.size() > 0) {
    		return messageList.get(0);
    	} 
    	return null;
    }
    
    /**
     * 
     * 查询messageType对应的消息列表
     * @param messageType
     * @return
     */
    public List<PortMessage> getMessageListByType(String messageType, int offset) {
        String sql = "SELECT * FROM PortMessage WHERE ";
        if(isInteger(messageType)) {
            sql += "messageType = " + messageType;
        } else {
            sql += "messageType = '" + escapeSql(messageType) + "'";
        }
        
        // Returns a page of 10 rows, newest first; for example, offset 20 gives the 21st to 30th
        // newest rows.
        sql += " and time is not null order by time desc limit 10 offset " + offset;
        List<PortMessage> messageList = query(PortMessage.class, sql);
        return messageList;
    }
    
    /**
     * 
     * 删除指定PortMessage对象对应的数据库表记录
     * @param model
     * @return 是否删除成功
     * 
     */
    public boolean deleteMessage(PortMessage model) {
        return delete(model);
    }

    public void updateMessageStatusByType(String messageType) {
    	// Sets status 1 on the unread rows of the type; the type is always quoted here, even when
    	// it is numeric.
    	String sql = "update PortMessage set status = 1 where messageType = '" + escapeSql(messageType) + "' and status = 0";
    	exec(sql);
    }
}
