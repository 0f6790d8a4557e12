/*
 * Holds the user center service interface name, the Intent extra key for the security strategy and
 * the remote method name that UserSecurityStrategyRequest calls.
 */
package com.alritro.nest.login.net;

public class ConstantUserCenter {

	public static final String INTERFACE_NAME_USER_CENTRE = "com.alritro.meap.api.user.service.IUserCenterAPIService";
	
	
	/**
	 * Intent参数常量类
	 */
	public static class ExtraKey {
		/** 安全策略 */
		public static final String KEY_USER_SECURITY_STRATEGY = "securityStrategy";
		
	}
	
	/**
	 * 方法名常量
	 */
	public static class Method {
		/** 获取用户安全策略 */
		public static final String METHOD_GET_USER_SECURITY_STRATEGY = "getUserSecurityStrategy";
	}

}
