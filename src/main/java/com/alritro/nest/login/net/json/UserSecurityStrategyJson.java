/*
 * Converts a server DataBean into a UserSecurityStrategyBean. It reads the UserSecurityStrategy
 * child bean and copies its three string values.
 */
package com.alritro.nest.login.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.login.model.UserSecurityStrategyBean;

/**
 * 用户安全策略json解析
 * 
 */
public class UserSecurityStrategyJson {

	/**
	 * 用户安全策略解析
	 * 
	 * @param context
	 * @param bean
	 * @return
	 */
	public static UserSecurityStrategyBean getUserSecurityStrategy(
			Context context, DataBean bean) {

		UserSecurityStrategyBean us = new UserSecurityStrategyBean();

		DataBean db = bean.getDataBean("UserSecurityStrategy");
		
		// Each value is copied only when present, so a missing key leaves that field null; any
		// non-null value is cast to String.
		if (db.getEndpointValue("passwordStrategy") != null) {
			// 密码策略
			String passwordStrategy = (String) db.getEndpointValue("passwordStrategy");
			us.setPasswordStrategy(passwordStrategy);
		}
		
		if (db.getEndpointValue("bindDeviceStrategy") != null) {
			// 绑定设备策略
			String bindDeviceStrategy = (String) db.getEndpointValue("bindDeviceStrategy");
			us.setBindDeviceStrategy(bindDeviceStrategy);
		}

		if (db.getEndpointValue("authStrategy") != null) {
			// 认证策略
			String authStartegy = (String) db.getEndpointValue("authStrategy");
			us.setAuthStrategy(authStartegy);
		}

		return us;
	}
	
}
