/*
 * Names the remote service interface and its three method names, which BindRequest writes into
 * each request head to pick the server operation.
 */
package com.alritro.nest.bind.net;

public class ConstantInterface {

	/**
	 * 接口名称
	 */
	public static final String INTERFACE_NAME_REG = "com.alritro.meap.api.basic.service.IReg";
	
	/**
	 * 接口方法名称
	 */
	public static class Method {

		/**
		 * 获取指定租户的信息
		 */
		public static final String METHOD_GET_TENANT = "getTenant";
		
		/**
		 * 注册
		 */
		public static final String METHOD_BIND_TENANT_DEVICE = "bindTenantDevice";
		
		/**
		 * 解绑设备
		 */
		public static final String METHOD_UNBIND_TENANT_DEVICE = "unbindTenantDevice";
	}
}
