/*
 * Holds the three user security strategy values (password, device binding and authentication) as
 * strings. UserSecurityStrategyJson fills them from a server response, and any field whose
 * response value is absent stays null.
 */
package com.alritro.nest.login.model;

/**
 * 用户安全策略
 * 
 */
public class UserSecurityStrategyBean {

	/** 密码策略 */
	private String passwordStrategy;

	/** 绑定设备策略 */
	private String bindDeviceStrategy;

	/** 认证策略 */
	private String authStrategy;

	public String getPasswordStrategy() {
		return passwordStrategy;
	}

	public void setPasswordStrategy(String passwordStrategy) {
		this.passwordStrategy = passwordStrategy;
	}

	public String getBindDeviceStrategy() {
		return bindDeviceStrategy;
	}

	public void setBindDeviceStrategy(String bindDeviceStrategy) {
		this.bindDeviceStrategy = bindDeviceStrategy;
	}

	public String getAuthStrategy() {
		return authStrategy;
	}

	public void setAuthStrategy(String authStrategy) {
		this.authStrategy = authStrategy;
	}

}
