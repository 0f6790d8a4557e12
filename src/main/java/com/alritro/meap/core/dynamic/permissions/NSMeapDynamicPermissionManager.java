package com.alritro.meap.core.dynamic.permissions;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.dynamic.permissions.exception.NSMeapDyPermissionException;

import java.util.List;

/**
 * 
 * <p>
 * 类说明
 * <p>
 * 动态权理管理类，用于隔离所有API
 * 
 */
public class NSMeapDynamicPermissionManager {
	/** 同步对象 */
	private static String obj = "";
	/** 动态权限接口对象 */
	private NSMeapDyPermissionInterface dyPermission;
	/** 动态权限管理对象 */
	private static NSMeapDynamicPermissionManager manager;
	/** 用户ID */
	private String userID = "";

	/**
	 * 构造私有对象，控制对象单例
	 * 
	 * @param context
	 *            上下文对象
	 */
	private NSMeapDynamicPermissionManager(Context context) {
		dyPermission = new NSMeapDyPermissionImpl(context);
	}

	/**
	 * 获取动态管理对象，控制单例
	 * 
	 * @param context
	 *            上下文对象
	 * @return 动态权限管理对象
	 */
	public static NSMeapDynamicPermissionManager getIntance(Context context) {
		// Only the first context passed in is kept. Later calls return the same manager and ignore
		// their argument.
		synchronized (obj) {
			if (manager == null) {
				manager = new NSMeapDynamicPermissionManager(context);
			}
		}
		return manager;
	}

	/**
	 * 同步方法获取服务端动态权限
	 * 
	 * @return
	 */
	public boolean requestSyncDPermission() throws NSMeapDyPermissionException {
		return dyPermission.requestSyncDPermission();
	}
	
	/**
	 * 同步服池通讯方法，采用回调取结果
	 * @throws NSMeapDyPermissionException userId为null情况下抛出的异常
	 */
	public void requestSyncDPermission(InterfaceSyncPermission interfaceSyncPermission) throws NSMeapDyPermissionException {
		dyPermission.requestSyncDPermission(interfaceSyncPermission);
	}

	/**
	 * 执行登录方法获取动态权限信息
	 * 
	 * @param userId
	 *            给定一个用户id
	 * @return 如果登录成功，则返回true，否则返回false
	 */
	public boolean login(String userId) {
		// The manager keeps its own copy of the id, separate from the implementation's copy.
		// logout checks only this copy.
		this.userID = userId;
		return dyPermission.login(userId);
	}

	/**
	 * 执行退出登录方法，销毁动态权限对象
	 * 
	 * @return 如果退出成功，则返回true，否则返回false
	 * @throws NSMeapDyPermissionException
	 *             如果userId为空，则抛出异常
	 */
	public boolean logout() throws NSMeapDyPermissionException {
		// Calling logout before login, or twice, throws instead of returning false.
		if (TextUtils.isEmpty(userID)) {
			throw new NSMeapDyPermissionException();
		}
		return dyPermission.logout();
	}

	/**
	 * 销毁动态权限信息
	 * 
	 * @return 如果执行成功，则返回true，否则返回false
	 * @throws NSMeapDyPermissionException
	 */
	public boolean destroyDPermission() throws NSMeapDyPermissionException {
		// This checks the implementation's user id, which can differ from the manager's copy only
		// if they are set by different paths.
		return dyPermission.destroyDPermission();
	}

	/**
	 * 判断角色、元素、操作 申明权限
	 * 
	 * @param classKey
	 *            *角色、元素、操作 申明权限
	 * @param parameter
	 *            判断的key
	 * @return 如果禁止返回true,否则返回false
	 * @throws NSMeapDyPermissionException
	 *             如果userId为空，则抛出异常
	 */
	public boolean isOpForbidden(String classKey, String... parameter)
			throws NSMeapDyPermissionException {
		return dyPermission.isOpForbidden(classKey, parameter);
	}

	/**
	 * 判断角色、元素、操作 申明权限 类型
	 * 
	 * @param classKey
	 *            集合Key
	 * @param key
	 *            Key
	 * @return 如果存在返回true,否则返回false
	 * @throws NSMeapDyPermissionException
	 */
	public boolean containsKey(String classKey, String key)
			throws NSMeapDyPermissionException {
		return dyPermission.containsKey(classKey, key);
	}

	/**
	 * 获取角色、元素、操作 申明权限集合
	 * 
	 * @param classKey
	 *            *角色、元素、操作 申明权限
	 * @return 权限集合
	 * @throws NSMeapDyPermissionException
	 */
	public List<NSMeapPermissionData> getElement(String classKey)
			throws NSMeapDyPermissionException {
		return dyPermission.getElement(classKey);
	}

	/**
	 * 动态权限服务端访问接口
	 * 
	 */
	public interface InterfaceSyncPermission {
		/** 访问成功的回调方法 */
		boolean isSuccess();
		
		/** 访问失败的回调方法 */
		boolean isFail();
	}
}
