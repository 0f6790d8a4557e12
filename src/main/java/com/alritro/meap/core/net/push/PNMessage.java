/*
 * A serializable value object for a pushed message: timestamp, ID, callback flag, type, content
 * and description. The static get factories build instances, and get(DataBean) maps a parsed push
 * payload into the type and content fields. Setters return the instance, so fields can be set in
 * one chained expression.
 */
package com.alritro.meap.core.net.push;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.Serializable;

/**
 * PNMESSAGE持久保存的消息
 * 
 */
public class PNMessage implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long timeStamp;
	private String messID;
	private boolean isCallBack;
	private String type;
	private String content;
	private String describe;

	public PNMessage() {
		super();
	}

	public PNMessage(long timeStamp, String messID, boolean isCallBack,
			String type, String content, String describe) {
		super();
		this.timeStamp = timeStamp;
		this.messID = messID;
		this.isCallBack = isCallBack;
		this.type = type;
		this.content = content;
		this.describe = describe;
	}
	
	/**
	 * 创建新的消息
	 * 
	 * @return the new message bean.
	 */
	 public static PNMessage get() {
	    	return new PNMessage();  
	 }
	 
	 /**
	  * Takes the type from endpoint "t" and the content from endpoint "s", and stamps the current
	  * time. The ID and description stay null, and the callback flag is false. A bean with t="1"
	  * and s="hi" gives type "1" and content "hi".
	  */
	 public static PNMessage get( DataBean messBean) {
		 NSMeapLogger.d("NSMEAP","messBean"+messBean.toJson());
		 long time=System.currentTimeMillis();
		 // The casts require these endpoint values to be Strings, or be absent, in which case they
		 // give null.
		 String type=(String)messBean.getEndpointValue("t");
		 String content=(String)messBean.getEndpointValue("s");
	    	return new PNMessage(time, null, false, type, content, null);  
	 }


	/**
	 * 创建新消息
	 * 
	 * @param timeStamp
	 *            时间戳.
	 * @param messID
	 *            消息id.
	 * @param isCallBack
	 *            是否回调.
	 * @param type
	 *            类型.
	 * @param content
	 *            内容.
	 * @param describe
	 *            描述.
	 * @return the new message bean.
	 */
	public static PNMessage get(long timeStamp, String messID, boolean isCallBack,
			String type, String content, String describe) {
		return new PNMessage(timeStamp,  messID,  isCallBack,
				 type,  content,  describe);
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Returning this allows chaining, e.g. PNMessage.get().setType("1").setContent("hi").
	 */
	public PNMessage setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
		return this;
	}

	public String getMessID() {
		return messID;
	}

	public PNMessage setMessID(String messID) {
		this.messID = messID;
		return this;
	}

	public boolean isCallBack() {
		return isCallBack;
	}

	public PNMessage setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
		return this;
	}

	public String getType() {
		return type;
	}

	public PNMessage setType(String type) {
		this.type = type;
		return this;
	}

	public String getContent() {
		return content;
	}

	public PNMessage setContent(String content) {
		this.content = content;
		return this;
	}

	public String getDescribe() {
		return describe;
	}

	public PNMessage setDescribe(String describe) {
		this.describe = describe;
		return this;
	}

}
