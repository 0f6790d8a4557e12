/*
 * Exception for a failed fetch of dynamic permissions; its only constructor fixes the message to
 * say the user is not logged in.
 */
package com.alritro.meap.core.dynamic.permissions.exception;

import com.alritro.meap.core.exception.NSMeapException;

public class NSMeapDyPermissionException extends NSMeapException{
	private static final long serialVersionUID = 1L;

	public NSMeapDyPermissionException() {
		super("获取动态权限失败，用户未登陆");
	}
	
	
}
