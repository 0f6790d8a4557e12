/*
 * Describes one light app as an xUtils row keyed by appID, with version, SDK levels, name, icon,
 * theme, orientation and entry page as columns. Its permissions, pushes and pages are transient
 * collections held in memory only and stored in their own tables. Identity for equals and
 * hashCode, and so for sets and map keys, rests on appID alone.
 */
package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class represents a light app parsed from its main.xml, stored in table RMADLightAppModel.
 *
 */
@Table(name = "RMADLightAppModel")
public class NSMeapLightApp implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 应用标识（mainAPP的id），主键
	 */
	@Id
	public String appID;
	/**
	 * An Integer rather than int, so it can be null when no version code is given, while the SDK
	 * levels default to 0.
	 */
	public Integer versionCode;
	public String versionName;
	public int minSdkVersion;
	public int targetSdkVersion;
	public String name;
	public String icon;
	public String themeName;
	public String screenOrientation;
	/**
	 * 应用入口（main的name）
	 */
	public String mainUrl;

	/**
	 * 应用申请的权限，以权限名为键；单独存于权限表
	 */
	@Transient
	private Map<String, NSMeapPermission> persmissionMap = new HashMap<String, NSMeapPermission>();
	/**
	 * 应用的推送项；单独存于推送表
	 */
	@Transient
	private List<NSMeapPush> pushMap = new ArrayList<NSMeapPush>();
	/**
	 * 应用的页面及其action；单独存于html表
	 */
	@Transient
	private List<NSMeapHtml> htmls;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getMinSdkVersion() {
		return minSdkVersion;
	}

	public void setMinSdkVersion(int minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}

	public int getTargetSdkVersion() {
		return targetSdkVersion;
	}

	public void setTargetSdkVersion(int targetSdkVersion) {
		this.targetSdkVersion = targetSdkVersion;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(String screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	/**
	 * Returns the live map, so callers adding to it change this app; it starts empty, but the
	 * setter can replace it with null.
	 */
	public Map<String, NSMeapPermission> getPersmissionMap() {
		return persmissionMap;
	}

	public void setPersmissionMap(Map<String, NSMeapPermission> persmissionMap) {
		this.persmissionMap = persmissionMap;
	}

	/**
	 * Likewise the live list, empty at construction.
	 */
	public List<NSMeapPush> getPushMap() {
		return pushMap;
	}

	public void setPushMap(List<NSMeapPush> pushMap) {
		this.pushMap = pushMap;
	}

	/**
	 * Unlike the two collections above, this one is null until setHtmls is called.
	 */
	public List<NSMeapHtml> getHtmls() {
		return htmls;
	}

	public void setHtmls(List<NSMeapHtml> htmls) {
		this.htmls = htmls;
	}

	/**
	 * 同一应用标识即为同一应用
	 */
	@Override
	public boolean equals(Object o) {
		// Only appID is compared: two apps with different names or versions but the same id are
		// equal, and two with null ids are equal too.
		if (this == o) {
			return true;
		}
		if (!(o instanceof NSMeapLightApp)) {
			return false;
		}
		String other = ((NSMeapLightApp) o).appID;
		return appID == null ? other == null : appID.equals(other);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
		return appID == null ? 0 : appID.hashCode();
	}
}
