package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.alritro.meap.core.common.UUIDTools;

import java.io.Serializable;

/**
 * A class represents an action an html page of a light app answers to, stored in table
 * RMADLightAppActionModel.
 *
 */
@Table(name = "RMADLightAppActionModel")
public class NSMeapAction implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String meap_id = "" + UUIDTools.getUUIDRANDOM();
	/**
	 * 所属页面的id
	 */
	public String htmlID;
	/**
	 * action名称
	 */
	public String name;
	/**
	 * 接受的数据类型，多个以逗号分隔
	 */
	public String type;

	public String getMeap_id() {
		return meap_id;
	}

	public void setMeap_id(String meap_id) {
		this.meap_id = meap_id;
	}

	public String getHtmlID() {
		return htmlID;
	}

	public void setHtmlID(String htmlID) {
		this.htmlID = htmlID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
