/*
 * Describes one cached row of the "MenuItem" table for the xUtils database layer, which maps this
 * class by its annotations. The key column is the String id; xUtils generates values only for
 * integer keys, so callers set id before saving. Fields without an annotation are stored under
 * their own names. Every field is a String with a plain getter and setter, and no value is checked
 * or parsed here.
 */
package com.alritro.nest.login.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 门户配置的菜单项/工作台应用(本地缓存)
 */
@Table(name = "MenuItem")
public class MenuItem {

	/** 主键 */
	@Id(column = "id")
	private String id;
	/** 应用key(appKey) */
	private String key;
	/** 所属位置: "main" 工作台应用, "menu" 门户客户端菜单 */
	private String belong;
	/** 名称 */
	private String name;
	/** 图标地址 */
	private String iconurl;
	/** 应用地址 */
	private String url;
	/** 应用技术类型 */
	private String technologyType;
	/** 应用版本 */
	private String appVersion;
	/** 应用分类名称 */
	private String appTypeName;
	/** 显示模式 */
	private String showMode;
	/** 轻应用主配置 */
	private String mainXml;
	/** 首页预览图 */
	private String homePreviewAppFile;
	/** 应用标签 */
	private String appTagWord;
	/** 保留字段1(菜单: clientAction, "1" 为打开应用) */
	private String reserve1;
	/** 保留字段2(菜单: entrancePos 入口地址) */
	private String reserve2;

	/**
	 * The fields below have no annotation or note and are stored under their field names like the
	 * others.
	 */
	private String appVersionId;

	private String appDesc;

	/**
	 * Kept as a plain string; this class does no date parsing or format check.
	 */
	private String createTime;

	private String versionUpdateTime;

	private String versionDesc;

	/**
	 * Accessors only read or write the field; any rule on values lies with the code that fills the
	 * row.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(String technologyType) {
		this.technologyType = technologyType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppTypeName() {
		return appTypeName;
	}

	public void setAppTypeName(String appTypeName) {
		this.appTypeName = appTypeName;
	}

	public String getShowMode() {
		return showMode;
	}

	public void setShowMode(String showMode) {
		this.showMode = showMode;
	}

	public String getMainXml() {
		return mainXml;
	}

	public void setMainXml(String mainXml) {
		this.mainXml = mainXml;
	}

	public String getHomePreviewAppFile() {
		return homePreviewAppFile;
	}

	public void setHomePreviewAppFile(String homePreviewAppFile) {
		this.homePreviewAppFile = homePreviewAppFile;
	}

	public String getAppTagWord() {
		return appTagWord;
	}

	public void setAppTagWord(String appTagWord) {
		this.appTagWord = appTagWord;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public String getAppVersionId() {
		return appVersionId;
	}

	public void setAppVersionId(String appVersionId) {
		this.appVersionId = appVersionId;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVersionUpdateTime() {
		return versionUpdateTime;
	}

	public void setVersionUpdateTime(String versionUpdateTime) {
		this.versionUpdateTime = versionUpdateTime;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}
}
