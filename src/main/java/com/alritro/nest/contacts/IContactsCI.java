package com.alritro.nest.contacts;

import android.content.Context;

import com.alritro.nest.BaseFragment;

import java.util.Map;

/**
 * 通讯录功能对外接口
 * 
 */
public interface IContactsCI {

	/**
	 * 设置桌面入口通讯录页签
	 * 
	 * @return
	 */
	public BaseFragment launcher();

	/**
	 * 请求联系人
	 * 
	 * @param type
	 */
	public void requestContact(String type);

	/**
	 * 跳转到用户详情页面
	 * 
	 * @param mContext
	 *            上下文
	 * @param userId
	 *            用户ID
	 * @param title
	 *            标题
	 */
	void startUserDetailActivity(Context mContext, String userId, String title);

	/**
	 * 根据用户id获取用户详细信息
	 * 
	 * @param context
	 *            上下文
	 * @param userId
	 *            用户id
	 * @return
	 */
	Map<String, Object> getUserInfoById(Context context, String userId);

	/**
	 * 根据机构部门id获取部门详细信息
	 * 
	 * @param context
	 *            上下文
	 * @param agencyId
	 *            部门id
	 * @return
	 */
	Map<String, Object> getDepartmentInfoById(Context context, String agencyId);

	/**
	 * 获取单个部门信息,回调在Activity中onActivityResult方法中处理
	 * 
	 * @param context
	 *            上下文
	 * @param requestCode
	 *            指定请求码
	 * @param moduleName
	 *            模块名称
	 */
	void getDeptInfoByStartSingleSelectDeptActivity(Context context, int requestCode, String moduleName);

}
