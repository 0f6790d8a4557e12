/*
 * Carries an app key and a value, both strings, filled only through the two setters.
 */
package com.alritro.nest.market.bean;

import java.io.Serializable;

/**
 * 卸载检查结果: 应用标识与服务端返回的值
 */
public class AppUninstallBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appKey;

	private String value;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
