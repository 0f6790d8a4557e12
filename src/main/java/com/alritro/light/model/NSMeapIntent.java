package com.alritro.light.model;

import java.io.Serializable;

/**
 * A class represents the request a light app is opened with: an action, the data type and the data.
 *
 */
public class NSMeapIntent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 要执行的action，对应轻应用main.xml中html的action
	 */
	private String action;
	/**
	 * 数据类型，对应action的data type
	 */
	private String type;
	/**
	 * 携带的数据
	 */
	private String data;

	public NSMeapIntent() {
	}

	public NSMeapIntent(String action, String type, String data) {
		this.action = action;
		this.type = type;
		this.data = data;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
