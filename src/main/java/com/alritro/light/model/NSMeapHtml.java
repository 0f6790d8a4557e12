/*
 * Maps one light-app page to an xUtils table row. A random id made at construction is its key, and
 * appID ties the page to an app. The action list is transient: it is kept only in memory and saved
 * as separate action rows.
 */
package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.alritro.meap.core.common.UUIDTools;

import java.io.Serializable;
import java.util.List;

/**
 * A class represents an html page of a light app, stored in table RMADLightAppHtmlModel.
 *
 */
@Table(name = "RMADLightAppHtmlModel")
public class NSMeapHtml implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 创建时生成，action 以此关联所属页面
	 */
	@Id
	private String id = "" + UUIDTools.getUUIDRANDOM();
	/**
	 * 所属应用标识
	 */
	public String appID;
	/**
	 * 页面地址（html的name）
	 */
	public String name;

	/**
	 * 页面响应的action；单独存于action表
	 */
	@Transient
	private List<NSMeapAction> actions;

	public String getId() {
		return id;
	}

	/**
	 * Actions point at a page through this id, so changing it after they were saved leaves them on
	 * the old value.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null until set, since the field has no initializer.
	 */
	public List<NSMeapAction> getActions() {
		return actions;
	}

	public void setActions(List<NSMeapAction> actions) {
		this.actions = actions;
	}
}
