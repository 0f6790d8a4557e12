package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A class represents the entry url of a light app, stored in table RMADLightAppMainUrlModel.
 *
 */
@Table(name = "RMADLightAppMainUrlModel")
public class NSMeapMainUrl implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 应用标识
	 */
	@Id
	public String appID;
	/**
	 * 应用入口地址
	 */
	public String mainUrl;

	public NSMeapMainUrl() {
	}

	public NSMeapMainUrl(String appID, String mainUrl) {
		this.appID = appID;
		this.mainUrl = mainUrl;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}
}
