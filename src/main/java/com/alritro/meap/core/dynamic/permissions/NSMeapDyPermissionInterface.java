package com.alritro.meap.core.dynamic.permissions;

import com.alritro.meap.core.dynamic.permissions.exception.NSMeapDyPermissionException;

import java.util.List;

/**
 * The contract behind NSMeapDynamicPermissionManager. Methods that throw
 * NSMeapDyPermissionException do so when the implementation has no user id set. Lookups accept the
 * classKey values "role", "element" and "oper".
 */
interface NSMeapDyPermissionInterface {
	/**
	 * 同步获取服务端动态权限
	 */
	public boolean requestSyncDPermission() throws NSMeapDyPermissionException;
	
	/**
	 * 同步获取服务端动态权限  回调方式
	 * @param interfaceSyncPermission
	 * @throws NSMeapDyPermissionException
	 */
	public void requestSyncDPermission(NSMeapDynamicPermissionManager.InterfaceSyncPermission interfaceSyncPermission) throws NSMeapDyPermissionException;
	
	/**
	 * 动态权限用户登陆
	 * @param userId
	 * @return
	 */
	public boolean login(String userId);
	
	/**
	 * 动态权限退出方法
	 * @return
	 */
	public boolean logout();
	
	/**
	 * 清除本地缓存的动态权限
	 * @return
	 * @throws NSMeapDyPermissionException
	 */
	public boolean destroyDPermission() throws NSMeapDyPermissionException;
	

	/**
	 * 判断是否禁用
	 * @param classKey   类型
	 * @param parameter  具体的归属类KEY 以及值
	 * @return
	 * @throws NSMeapDyPermissionException
	 */
	public boolean isOpForbidden(String classKey, String... parameter) throws NSMeapDyPermissionException;
	
	/**
	 * 判断集合key是否存在
	 * @param classKey 类型
	 * @param key 对象的Key
	 * @return
	 * @throws NSMeapDyPermissionException
	 */
	public boolean containsKey(String classKey,String key) throws NSMeapDyPermissionException;
	
	/**
	 * 获取元素对象
	 * @param classKey
	 * @return
	 */
	public List<NSMeapPermissionData> getElement(String classKey) throws NSMeapDyPermissionException;
	/**
	 * 获取用户Id
	 * @return
	 */
	public String getUserID() throws NSMeapDyPermissionException;
}
