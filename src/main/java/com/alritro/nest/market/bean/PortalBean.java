/*
 * Carries one home-page layout block as plain Serializable data: images, per-platform download
 * URLs and version numbers, a target page URL, area and share strings, display texts and three
 * integer flags. It has no persistence annotations and no logic, and each getter returns its field
 * exactly as set.
 */
package com.alritro.nest.market.bean;

import java.io.Serializable;

/**
 * 首页布局实体
 */
public class PortalBean implements Serializable {
	/**logo，hybridapp中的应用logo**/
	private String logo;
	/**背景图**/
	private String bg;
	/**ios版本的下载url**/
	private String ios;
	/**android版本的下载url**/
	private String android;
	/**跳转的url**/
	private String pageUrl;
	/**占比**/
	private String percentArea;
	/**位置区域**/
	private String area;
	/**强制版本的android版本号**/
	private String androidVersion;
	/**强制版本的ios版本号**/
	private String iosVersion;
	/**强制版本的更新说明**/
	private String versionInfo;
	/**可操版本的版本更新说明**/
	private String updateInfo;
	/**hybridapp中的应用名称**/
	private String portalName;
	/**hybridapp中的应用描述**/
	private String portalDesc;
	/**显示的类型，0显示可操作板，>1显示强制版板块**/
	private int isEdit;
	/**是否是隐藏版本，0显示隐藏版块，>1隐藏版块**/
	private int isHidden;
	/**是否需要强制更新，0可操作，>1强制更新**/
	private int isEnforce;

	/**
	 * isEnforce starts at 0, which its doc comment reads as the operable rather than the forced
	 * case.
	 */
	public int getIsEnforce() {
		return isEnforce;
	}
	public void setIsEnforce(int isEnforce) {
		this.isEnforce = isEnforce;
	}
	public String getPortalName() {
		return portalName;
	}
	public void setPortalName(String portalName) {
		this.portalName = portalName;
	}
	public String getPortalDesc() {
		return portalDesc;
	}
	public void setPortalDesc(String portalDesc) {
		this.portalDesc = portalDesc;
	}
	public String getVersionInfo() {
		return versionInfo;
	}
	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	/**
	 * isEdit starts at 0, which its doc comment reads as showing the operable panel.
	 */
	public int getIsEdit() {
		return isEdit;
	}
	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}
	/**
	 * isHidden starts at 0, which its doc comment reads as showing the hidden block.
	 */
	public int getIsHidden() {
		return isHidden;
	}
	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}
	public String getAndroidVersion() {
		return androidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public String getIosVersion() {
		return iosVersion;
	}
	public void setIosVersion(String iosVersion) {
		this.iosVersion = iosVersion;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getBg() {
		return bg;
	}
	public void setBg(String bg) {
		this.bg = bg;
	}
	public String getIos() {
		return ios;
	}
	public void setIos(String ios) {
		this.ios = ios;
	}
	public String getAndroid() {
		return android;
	}
	public void setAndroid(String android) {
		this.android = android;
	}
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	/**
	 * percentArea is kept as a String and is never parsed here, so any numeric share must be
	 * parsed by the caller.
	 */
	public String getPercentArea() {
		return percentArea;
	}
	public void setPercentArea(String percentArea) {
		this.percentArea = percentArea;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
