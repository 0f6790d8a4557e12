/*
 * One message in the local message box, keyed by messageId through the NSMeapId annotation. Time
 * and the plain-text flag are held as strings, not typed values. Status is an int that the field
 * note defines as 0 for unread and 1 for read. The two link arrays are passed by reference in both
 * directions, with no copy, so a caller changing a returned array changes this message.
 */
package com.alritro.meap.core.message;

import com.alritro.meap.core.util.db.annotation.NSMeapId;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 本地消息盒子中的一条消息，对应 meap_message_box.db 的 PortMessage 表（以 messageId 为主键）
 */
public class PortMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息ID */
	@NSMeapId
	private String messageId;
	/** 所属应用标识 */
	private String appFlag;
	/** 消息分组类型 */
	private String messageType;
	/** 消息分组名称 */
	private String messageTypeName;
	/** 标题 */
	private String messageTitle;
	/** 内容 */
	private String messageContent;
	/** 接收时间 */
	private String time;
	/** 是否纯文本 */
	private String isText;
	/** 0 未读，1 已读 */
	private int status;
	/** html 概要图地址（不入库） */
	private String[] htmlLinks;
	/** 原图地址（不入库） */
	private String[] imageUrls;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getAppFlag() {
		return appFlag;
	}

	public void setAppFlag(String appFlag) {
		this.appFlag = appFlag;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageTypeName() {
		return messageTypeName;
	}

	public void setMessageTypeName(String messageTypeName) {
		this.messageTypeName = messageTypeName;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsText() {
		return isText;
	}

	public void setIsText(String isText) {
		this.isText = isText;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * No range check: any int is stored as given, not just 0 or 1.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String[] getHtmlLinks() {
		return htmlLinks;
	}

	public void setHtmlLinks(String[] htmlLinks) {
		this.htmlLinks = htmlLinks;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the array contents, or null for a missing array, instead of the
		// identity text that plain concatenation of an array would give.
		return "PortMessage [messageId=" + messageId + ", appFlag=" + appFlag + ", messageType=" + messageType
				+ ", messageTypeName=" + messageTypeName + ", messageTitle=" + messageTitle + ", messageContent="
				+ messageContent + ", time=" + time + ", isText=" + isText + ", status=" + status + ", htmlLinks="
				+ Arrays.toString(htmlLinks) + ", imageUrls=" + Arrays.toString(imageUrls) + "]";
	}
}
