/*
 * Keeps one shared message manager tied to the current activity and a MessageDao for the current
 * user. getIntance creates it on the first call and swaps in the given activity on later ones, and
 * setUserId rebuilds the DAO for a new user. optMessage turns a URL-style string into a
 * PortMessage, stores it once per primary key and then tells the activity and the optional
 * listener. set() drops the instance so the next getIntance builds a fresh one.
 */
package com.alritro.meap.core.message;

import android.text.TextUtils;
import android.util.Log;

import com.alritro.meap.core.NSMeapInterfaceActivity;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.message.dao.MessageDao;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.List;

/**
 *com.alritro.meap.core.message->NSMeapMessageManager.java
 */
public class NSMeapMessageManager {

	private IMessageNotifyListener listener;
	public void setIMessageNotifyListener(IMessageNotifyListener mlistener){
		listener = mlistener;
	}
		
	public interface IMessageNotifyListener {
		public void notifiy();
	}

	private static NSMeapMessageManager messageManager;
	
	/**
	 * Static, so it outlives set(); the next instance's constructor builds its DAO for this user.
	 */
	private static String USERID ;

	private NSMeapInterfaceActivity activity;
	
	/**
	 * The activity is reassigned on every call, so receiveMessage goes to the activity passed in
	 * most recently.
	 */
	public static NSMeapMessageManager  getIntance(NSMeapInterfaceActivity activity){
		if (messageManager == null) {
			messageManager = new NSMeapMessageManager(activity);
		}
		messageManager.activity = activity;
		return messageManager;
	}
	
	/**
	 * The DAO is recreated with the current activity, so this must follow getIntance for the
	 * activity to be set.
	 */
	public void setUserId(String  userId){
		USERID = userId;
		dao = new MessageDao(activity,USERID);
	}
	
	public MessageDao getMessageDao(){
		return dao;
	}
	
	public static NSMeapMessageManager  get(){
		return messageManager;
	}
	
	public static void  set(){
		messageManager = null;
	}
	
	private MessageDao dao;

	private NSMeapMessageManager(NSMeapInterfaceActivity activity) {
		// An unset or empty user id falls back to the DAO constructor that takes no user.
		if (USERID != null && !USERID.equals("")) {
			dao = new MessageDao(activity,USERID);
		}else {
			dao = new MessageDao(activity);
		}
		this.activity = activity;
	}

	// 提交一个消息到本地
	public void optMessage(String paramUrl) {
		NSMeapLogger.i("----paramUrl-------" + paramUrl);
		URL url = URL.valueOf(paramUrl);
		String appFlag = url.getParameter("appFlag");
		String messageId_ = url.getParameter("messageId");
		
		// Without a messageId, the current time in milliseconds becomes the id, so two such
		// messages in the same millisecond share one id.
		if (TextUtils.isEmpty(messageId_) == true) {
			messageId_ = System.currentTimeMillis() + "";
		}
		
		String messageType = url.getParameter("msgType");
		String messageTypeName = url.getParameter("msgTypeName");
		String title = url.getParameter("msgTitle");
		String content = url.getParameter("msgContent");
		String time = url.getParameter("receiveTime");
		String isText = url.getParameter("isText");
		String[] htmlLinks = url.getParameter("htmlLinks", new String[0]);
		String[] imageUrls = url.getParameter("imageUrls", new String[0]);
		
		PortMessage message = new PortMessage();//生成消息对象
		message.setAppFlag(appFlag);
		message.setMessageId(messageId_);
		message.setMessageType(messageType);
		message.setMessageTypeName(messageTypeName);
		message.setMessageTitle(title);
		message.setMessageContent(content);
		message.setTime(time);
		message.setIsText(isText);		
		// Every new message starts with status 0, which the code marks as unread.
		message.setStatus(0);//默认未读
		message.setHtmlLinks(htmlLinks); //设置 html概要图
		message.setImageUrls(imageUrls);//设置 原图 + 原图URLs
		
		// 本地不存在该消息时才插入
		if(dao.getByPk(message) == null){
			if (dao.insert(message)) {
				// 消息插入成功
				this.activity.receiveMessage(message);
				if(listener!=null){
					listener.notifiy();
				}
				Log.e("~~~~~~inser~~~~~~~~", "success");
			} else {
				Log.e("~~~~~~inser~~~~~~~~", "false");
			}
		}
	}

	public List<PortMessage> getPortMessage(String[] keys) {
		return dao.query(PortMessage.class, "type", keys);
	}

}
