/*
 * Carries one plugin's metadata as a serializable bean whose public fields can be read directly or
 * through accessors. The xUtils database layer stores it with appkey as the primary key. The two
 * @Transient flags are left out of the table, so rows loaded back have them false. Those flags are
 * still written by Java serialization, because the xUtils annotation does not affect it.
 */
package com.alritro.plugin.bridge.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 插件描述：来自插件列表接口(findAppLightPluginList)或插件包内的 bridge_pom.json，以插件标识为主键存库
 */
public class BridgePluginBean implements Serializable {
	/**
	 * A fixed serial version lets objects serialized earlier still load after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 插件标识（pluginKey，即插件包名） */
	@Id
	public String appkey;
	/**
	 * Only appkey is the key, so two plugins may share a pluginID without clashing in the table.
	 */
	public String pluginID;
	public String pluginName;
	public String version;
	public String desc;
	public String icon;
	/**
	 * Field names serve as column names here, so renaming a stored field such as creatTime changes
	 * the schema.
	 */
	public String creatTime;
	public String updateTime;
	/** 插件apk的下载地址，或插件包内apk的路径 */
	public String apk;
	/** 插件入口类名 */
	public String className;
	/** 下载后的本地保存路径 */
	public String savePath;
	/** 是否已安装 */
	@Transient
	public boolean intalling;
	/** 是否有新版本 */
	@Transient
	public boolean isUpdate;

	public String getAppkey() {
		return appkey;
	}

	/**
	 * The primary key: saving after changing it addresses another row.
	 */
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getPluginID() {
		return pluginID;
	}

	public void setPluginID(String pluginID) {
		this.pluginID = pluginID;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getApk() {
		return apk;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
