package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.alritro.meap.core.common.UUIDTools;

import java.io.Serializable;

/**
 * A class represents a permission of a light app, stored in table RMADAppPermissionModel.
 *
 */
@Table(name = "RMADAppPermissionModel")
public class NSMeapPermission implements Serializable {
	private String ext1;
	private String ext2;
	@Id
	private String meap_id = "" + UUIDTools.getUUIDRANDOM();
	/**
	 * Rows are deleted and queried by appID. findLightAppPermission keys its result by permission.
	 */
	public String appID;
	public String permission;
	
	/**
	 * @return the ext1
	 */
	public String getExt1() {
		return ext1;
	}



	/**
	 * @param ext1 the ext1 to set
	 */
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}



	/**
	 * @return the ext2
	 */
	public String getExt2() {
		return ext2;
	}



	/**
	 * @param ext2 the ext2 to set
	 */
	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}






	/**
	 * @return the meap_id
	 */
	public String getMeap_id() {
		return meap_id;
	}



	/**
	 * @param meap_id the meap_id to set
	 */
	public void setMeap_id(String meap_id) {
		this.meap_id = meap_id;
	}






	public NSMeapPermission() {
		
	}
	public NSMeapPermission(String appId, String permission){
		this.appID = appId;
		this.permission = permission;
	}
	
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

}
