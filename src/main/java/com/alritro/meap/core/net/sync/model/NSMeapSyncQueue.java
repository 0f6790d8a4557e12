/*
 * Stores one queued offline request as a flat record so it can be saved and sent again later. The
 * request's head and body are held as strings, and the true/false settings zip, https and sign are
 * also strings, so converting in both directions is up to the code that builds and reads these
 * records. id carries the NSMeapId annotation and the class is mapped to the NS_QUEUE_TABLE table
 * by NSMeapTable.
 */
package com.alritro.meap.core.net.sync.model;

import com.alritro.meap.core.util.db.annotation.NSMeapId;
import com.alritro.meap.core.util.db.annotation.NSMeapTable;

/**
 * 持久化的离线请求：请求头、体与各项设置，任务编号、剩余重试次数(size)与权重
 */
@NSMeapTable(name = "NS_QUEUE_TABLE")
public class NSMeapSyncQueue {

	@NSMeapId
	private String id;
	/**
	 * Number of the task that owns this request, kept apart from the row's string id.
	 */
	private int taskID;
	/**
	 * Weight given to this request among other queued requests.
	 */
	private int weight;
	private int size;
	private String url;
	private String head;
	private String body;
	private String zip;
	private String https;
	private String sign;
	private String encyptType;
	private String format;
	/**
	 * One key path and one password per record, while NSMeapHttpRequest holds lists of key files
	 * and passwords; the same applies to trustPath and trustPass.
	 */
	private String keyPath;
	private String keyPass;
	private String trustPath;
	private String trustPass;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getHttps() {
		return https;
	}

	public void setHttps(String https) {
		this.https = https;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getEncyptType() {
		return encyptType;
	}

	public void setEncyptType(String encyptType) {
		this.encyptType = encyptType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getKeyPath() {
		return keyPath;
	}

	public void setKeyPath(String keyPath) {
		this.keyPath = keyPath;
	}

	public String getKeyPass() {
		return keyPass;
	}

	public void setKeyPass(String keyPass) {
		this.keyPass = keyPass;
	}

	public String getTrustPath() {
		return trustPath;
	}

	public void setTrustPath(String trustPath) {
		this.trustPath = trustPath;
	}

	public String getTrustPass() {
		return trustPass;
	}

	public void setTrustPass(String trustPass) {
		this.trustPass = trustPass;
	}
}
