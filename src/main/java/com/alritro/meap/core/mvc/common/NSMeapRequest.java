/*
 * Mutable holder for a command's input: a fixed Context plus optional data, a data type that
 * defaults to NOM, a message id and an activity resource id.
 */
package com.alritro.meap.core.mvc.common;

import android.content.Context;

/**
 * 命令的请求：发起的 Context、数据及其类型、消息编号，启动界面时为界面的资源id
 */
public class NSMeapRequest {

	/**
	 * 请求数据的类型，getValue 为其名称(可由 valueOf 还原)
	 */
	public enum RequestDataType {
		/**
		 * getValue returns name(), so RequestDataType.valueOf(t.getValue()) gives back t for each
		 * constant.
		 */
		STR, URL, DATABEAN, NOM;

		public String getValue() {
			return name();
		}
	}

	private final Context context;
	private Object data;
	private RequestDataType type = RequestDataType.NOM;
	private String messageID;
	/**
	 * Stays 0 until set; NSMeapIdentityCommand reads it as a string resource id.
	 */
	private int activityKeyResID;

	public NSMeapRequest(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public RequestDataType getType() {
		return type;
	}

	public void setType(RequestDataType type) {
		this.type = type;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public int getActivityKeyResID() {
		return activityKeyResID;
	}

	public void setActivityKeyResID(int activityKeyResID) {
		this.activityKeyResID = activityKeyResID;
	}
}
