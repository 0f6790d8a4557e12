/*
 * Describes one cloud message category, stored by xUtils in table RMADCMSTypeModel with cmsTypeId
 * as the primary key. The unread count is @Transient, so it is neither saved nor loaded and reads
 * 0 on a queried object until set; CompanyMessageDao.findUnReadCountByType computes such a count
 * for one cmsTypeId.
 */
package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 云消息类型实体
 */
@Table(name = "RMADCMSTypeModel")
public class MessageType implements Serializable {
	
	/**
	 *云消息类型名称
	 */
	private String cmsType;
	
	/**
	 *云消息类型id
	 */
	@Id(column = "cmsTypeId")
	private String cmsTypeId;
	
	/**
	 * 未读消息个数
	 */
	@Transient
	public int count;
	

	public String getCmsType() {
		return cmsType;
	}

	public void setCmsType(String cmsType) {
		this.cmsType = cmsType;
	}

	public String getCmsTypeId() {
		return cmsTypeId;
	}

	public void setCmsTypeId(String cmsTypeId) {
		this.cmsTypeId = cmsTypeId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
