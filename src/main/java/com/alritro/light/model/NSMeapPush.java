package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.alritro.meap.core.common.UUIDTools;

import java.io.Serializable;

/**
 * A class represents a push entry of a light app, stored in table RMADLightAppPushModel.
 *
 */
@Table(name = "RMADLightAppPushModel")
public class NSMeapPush implements Serializable {
	private String ext1;
	private String ext2;
	@Id
	private String meap_id = "" + UUIDTools.getUUIDRANDOM();
	/**
	 * The DAO deletes and looks up push rows by this appID column.
	 */
	public String appID;
	public String push;
	/**
	 * Pushes built without a pushID, through the no-arg or two-argument constructor, keep
	 * "default".
	 */
	public String pushID = "default";
	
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






	public NSMeapPush() {
		
	}
	public NSMeapPush(String appId, String push){
		this.appID 	= appId;
		this.push 	= push;
	}

	public NSMeapPush(String appId, String push, String pushID){
		this.appID 		= appId;
		this.push 		= push;
		this.pushID 	= pushID;
	}

	
	public String getPushID(){
		return this.pushID;
	}
	public void setPushID(String pushID) {
		this.pushID = pushID;
	}
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

}
