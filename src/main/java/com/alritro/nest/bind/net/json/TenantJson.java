/*
 * Builds a new TenantBean from a generic DataBean by reading each tenant field by its endpoint key
 * and passing it to the matching setter. The single static method keeps no state, so each call
 * returns a separate bean. Each value is cast straight to the field's type rather than converted
 * from another form.
 */
package com.alritro.nest.bind.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.bind.TenantBean;

import java.util.Date;

/**
 * 
 * 租户信息的Json数据对接处理
 * 
 */
public class TenantJson {


	/**
	 * 
	 * @description 把meap的DataBean类转换为本模块的TenantBean类
	 *
	 */
	public static TenantBean getTenantBean(Context context, DataBean databean){
		
		TenantBean tenantBean= new TenantBean();
		// Each field is copied only when its endpoint value is non-null, so a missing key leaves
		// that field at the TenantBean's default. The cast expects a String, and a value of
		// another type throws ClassCastException. Each guarded block reads the key twice, once to
		// test and once to cast.
		if(databean.getEndpointValue("tenantId") != null){
			String tenantId = (String)databean.getEndpointValue("tenantId");
			tenantBean.setTenantId(tenantId);
		}
		if(databean.getEndpointValue("tenantName") != null){
			String tenantName = (String)databean.getEndpointValue("tenantName");
			tenantBean.setTenantName(tenantName);
		}
		if(databean.getEndpointValue("tenantAlias") != null){
			String tenantAlias = (String)databean.getEndpointValue("tenantAlias");
			tenantBean.setTenantAlias(tenantAlias);
		}
		if(databean.getEndpointValue("tenantContact") != null){
			String tenantContact = (String)databean.getEndpointValue("tenantContact");
			tenantBean.setTenantContact(tenantContact);
		}
		if(databean.getEndpointValue("tenantPhone") != null){
			String tenantPhone = (String)databean.getEndpointValue("tenantPhone");
			tenantBean.setTenantPhone(tenantPhone);
		}
		if(databean.getEndpointValue("tenantEmail") != null){
			String tenantEmail = (String)databean.getEndpointValue("tenantEmail");
			tenantBean.setTenantEmail(tenantEmail);
		}
		if(databean.getEndpointValue("tenantAddress") != null){
			String tenantAddress = (String)databean.getEndpointValue("tenantAddress");
			tenantBean.setTenantAddress(tenantAddress);
		}
		if(databean.getEndpointValue("tenantIdentity") != null){
			String tenantIdentity = (String)databean.getEndpointValue("tenantIdentity");
			tenantBean.setTenantIdentity(tenantIdentity);
		}
		// Date fields are cast, not parsed, so the DataBean must already hold java.util.Date
		// objects under these keys; a date stored as text would throw ClassCastException.
		if(databean.getEndpointValue("tenantExpirationDate") != null){
			Date tenantExpirationDate = (Date)databean.getEndpointValue("tenantExpirationDate");
			tenantBean.setTenantExpirationDate(tenantExpirationDate);
		}
		if(databean.getEndpointValue("sysTenantType") != null){
			String sysTenantType = (String)databean.getEndpointValue("sysTenantType");
			tenantBean.setSysTenantType(sysTenantType);
		}
		if(databean.getEndpointValue("status") != null){
			String status = (String)databean.getEndpointValue("status");
			tenantBean.setStatus(status);
		}
		if(databean.getEndpointValue("createTime") != null){
			Date createTime = (Date)databean.getEndpointValue("createTime");
			tenantBean.setCreateTime(createTime);
		}

		// A bean is returned even when none of the keys were present, so callers get an object
		// whose fields may all be unset.
		return tenantBean;
		
	}
}
