/*
 * Serializable request holder with three strings for an app install. Each getter returns what its
 * setter stored, unchanged, and null until it is set.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * app安装
 *
 */
public class AppInstallBean implements Serializable {

	/**
	 * 应用的id
	 */
	private String appKey;
	/**
	 * 应用的技术分类
	 */
	private String technologyType;
	/**
	 * 应用类型
	 */
	private String appType;

	public String getAppKey() {
		return appKey;
	}

	/**
	 * Stores the key as given, so null or empty values are kept.
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(String technologyType) {
		this.technologyType = technologyType;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

}
